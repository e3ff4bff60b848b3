/*
 * Shows a searchable, pull-to-refresh list of people from the shared Family.persons map, and picks
 * which people by a mode that comes from the arguments, the tab index or the parent
 * PersonListDialog. refreshList rebuilds plist from either a comma-separated id list or getList,
 * sorts it for the mode and passes it to the PersonListAdapter, which calls back into this
 * fragment for clicks, menu state and spouse confirmation. On the four relation tabs, selected
 * rows can be unlinked: the changed Person records are written, the rows leave plist, and
 * Family.sendMsg reports each removal. Records with tmp set to 1 are compared with their copies in
 * Family.mainPersons to give each row an info label. A pull-to-refresh downloads the group's
 * persons, and onTaskCompleted then refreshes the list.
 */
package kz.lanralia.rl.personlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.Main;
import kz.lanralia.rl.OpenTabInterface;
import kz.lanralia.rl.R;
import kz.lanralia.rl.Utils;
import kz.lanralia.rl.internet.DownloadPersons;
import kz.lanralia.rl.internet.TaskCallback;
import kz.lanralia.rl.internet.WebDB;
import kz.lanralia.rl.person.AddDateDialog;
import kz.lanralia.rl.person.Person;
import kz.lanralia.rl.person.Spouse;

/**
 * Serves as the adapter's callback through PersonListAdapterInterface and as the DownloadPersons
 * completion callback through TaskCallback, so both the list rows and the network refresh report
 * back here.
 */
public class PersonListFragment extends Fragment implements PersonListAdapterInterface, TaskCallback {
    /**
     * The person whose relatives are listed, looked up from Family.persons; it stays null when
     * personId is 0 or has no map entry, and every relation mode then yields an empty list.
     */
    public Person person;
    public int personId;
    /**
     * Values 1 to 4 select the father, mother, spouse and child tabs; acceptSpouse and
     * cancelSpouse act only when it is 3.
     */
    private int tabIndex;
    public Main.ViewType from;
    private RecyclerView lvPersons;
    private PersonListAdapter paPersons;
    private TextView tvTitle;
    private TextView tvTitleHide;
    private TextView tvFooter;
    private TextView tvHint;
    private EditText etSearch;
    private ImageButton ibClear;
    /**
     * Comma-separated person ids; when non-empty it replaces getList entirely as the source of
     * plist.
     */
    private String idList;
    /**
     * Owned by this fragment and edited in place: the same object goes to the adapter's
     * constructor and to every updateList call, so it is cleared rather than replaced.
     */
    private ArrayList<Person> plist = new ArrayList<>();
    PersonListInterface personListInterface;
    OpenTabInterface openTabInterface;
    PersonListAdapterInterface personListAdapterInterface;
    /**
     * One of the PersonListDialog.PLDM_* constants; it is set first from the "mode" argument, then
     * by the tab index in onCreate, and last by the parent dialog in onCreateView, so the last
     * source present wins.
     */
    public int mode;
    /**
     * Private "RELATIVES" preferences, read for the "ru" flag and the SHOW_LIST_ITEM_DELETE_HINT
     * flag.
     */
    SharedPreferences pref;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Each interface is kept only when the host implements it, so any of these three
            // fields may remain null; openTabInterface and personListInterface are null-checked in
            // later use.
            if (context instanceof PersonListInterface) personListInterface = (PersonListInterface) context;
            if (context instanceof OpenTabInterface) openTabInterface = (OpenTabInterface) context;
            if (context instanceof PersonListAdapterInterface) personListAdapterInterface = (PersonListAdapterInterface) context;
        } catch (ClassCastException ignored) {}
        // Fetched here so that onResume, showListHint and the hide dialog can read it without a
        // context lookup.
        pref = context.getSharedPreferences("RELATIVES", Context.MODE_PRIVATE);
    }

    /**
     * Only TabIdx and PrsId are stored, so onCreate reads an empty IdList and mode 0 for instances
     * made here, until the tab switch sets the mode.
     */
    public static PersonListFragment newInstance(int tabIndex, int personId, String param2) {
        PersonListFragment fragment = new PersonListFragment();
        Bundle args = new Bundle();
        args.putInt("TabIdx", tabIndex);
        args.putInt("PrsId", personId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The defaults apply when a key is absent: personId 0 means no person, tabIndex -1
            // means no relation tab.
            personId = getArguments().getInt("PrsId", 0);
            tabIndex = getArguments().getInt("TabIdx", -1);
            idList = getArguments().getString("IdList", "");
            mode = getArguments().getInt("mode", 0);

            // Passes the tab index and this fragment's tag to the host so it can find this tab
            // later; the host must implement PersonListInterface whenever tabIndex is positive,
            // since the call is not null-checked.
            if (tabIndex > 0) {
                this.personListInterface.setTagFromList(this.tabIndex, this.getTag());
            }

            if (personId > 0) {
                this.person = Family.persons.get(personId);
            }

            // Tabs 1 to 4 override any mode argument; other tab indexes keep the argument's mode.
            switch (tabIndex) {
                case 1: mode = PersonListDialog.PLDM_FATHERS; break; //отец
                case 2: mode = PersonListDialog.PLDM_MOTHERS; break; //мать
                case 3: mode = PersonListDialog.PLDM_SPOUSES; break; //партнеры
                case 4: mode = PersonListDialog.PLDM_CHILDREN; break; //дети
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.person_list2, container, false);
        lvPersons = v.findViewById(R.id.lvPersons);
        layoutManager = new LinearLayoutManager(requireContext());
        lvPersons.setLayoutManager(layoutManager);
        // Fixed size lets the RecyclerView skip relayout of itself when only the adapter contents
        // change.
        lvPersons.setHasFixedSize(true);

        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        // Starts the download; the spinner is turned off in onTaskCompleted, not here.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // When this list sits inside a PersonListDialog, the dialog's mode replaces the one chosen
        // in onCreate; a parent fragment of any other type would raise ClassCastException at this
        // cast.
        PersonListDialog parent = (PersonListDialog) this.getParentFragment();
        if (parent!=null) mode = parent.mode;

        // The adapter receives the mode after that override, and receives plist, which refreshList
        // later fills.
        paPersons = new PersonListAdapter(plist, mode, this, tabIndex, person);
        lvPersons.setAdapter(paPersons);
        tvTitle = v.findViewById(R.id.tvTitle);
        tvTitleHide = v.findViewById(R.id.tvTitleHide);
        tvFooter = v.findViewById(R.id.tvInfo);
        // Replaced with the real count at the end of each refreshList.
        tvFooter.setText("totaaal");
        tvHint = v.findViewById(R.id.tvHint);
        ibClear = v.findViewById(R.id.ibClear);
        etSearch = v.findViewById(R.id.etSearch);
        ibClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which resets the adapter filter to the
                // empty string.
                etSearch.setText("");
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering happens in the adapter on every keystroke; plist itself is left
                // untouched.
                getAdapter().filterList(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        tvTitleHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(requireContext()).setTitle(R.string.msg_attention)
                        .setMessage(R.string.msg_ask_hide)
                        .setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Hides the hint for now and stores false, so showListHint keeps
                                // it hidden on every later refresh.
                                tvTitle.setVisibility(View.GONE);
                                tvTitleHide.setVisibility(View.GONE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean("SHOW_LIST_ITEM_DELETE_HINT", false);
                                editor.apply();
                            }
                        })
                        .setNegativeButton(R.string.lbl_no, null)
                        .show();
            }
        });

        return v;
    }

    private void refreshData() {
        // The query string carries only the group id from Main.gid; this fragment is the callback
        // whose onTaskCompleted rebuilds the list.
        DownloadPersons dp = new DownloadPersons(null, this, true);
        String url = "?gid=" + Main.gid;
        dp.execute(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The "ru" flag defaults to true and controls whether the adapter shows the tribe field.
        boolean ru = pref.getBoolean("ru", true);
        paPersons.setTribeVisibility(ru);
        // The list is rebuilt on every resume, so changes made on other screens to the shared
        // Family maps appear here.
        refreshList();
    }

    private void showListHint() {
        // Absent flag means true, so the hint is shown until the user hides it through
        // tvTitleHide.
        boolean showListHint = pref.getBoolean("SHOW_LIST_ITEM_DELETE_HINT", true);
        if (showListHint) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitleHide.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
            tvTitleHide.setVisibility(View.GONE);
        }
    }

    public PersonListAdapter getAdapter() {
        return paPersons;
    }

    public void selectedModeOff() {
        // The null check covers calls that arrive before onCreateView has built the adapter.
        if (paPersons!=null) paPersons.selectedModeOff();
    }

    public void removePerson(final int relation) {
        new AlertDialog.Builder(requireContext()).setTitle(R.string.msg_attention)
                .setMessage(R.string.msg_ask_delete)
                .setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // relation is a code, not a list position. Codes 1 to 4 match the tab
                        // indexes (father, mother, spouses, children), and 9 clears deathdays. Any
                        // other value removes nothing.
                        if (relation==1)
                            removeFather();
                        else if (relation==2)
                            removeMother();
                        else if (relation==3)
                            divorce();
                        else if (relation==4)
                            removeChildren();
                        else if (relation==9)
                            removeDead();
                        // The remove methods trimmed plist in place, so the adapter gets the
                        // shortened list and the selection menu is hidden.
                        paPersons.updateList(plist);
                        menuVisibility(false);
                    }
                })
                .setNegativeButton(R.string.lbl_no, null)
                .show();
    }

    private void removeDead() {
        // The explicit iterator allows removal during the walk without a
        // ConcurrentModificationException.
        Iterator<Person> iterator = plist.iterator();
        while (iterator.hasNext()) {
            Person p = iterator.next();
            if (p.selected) {
                // Clearing deathday and writing the record takes the person off the dead list, so
                // the row is dropped from plist as well.
                p.deathday = "";
                p.write();
                iterator.remove();
            }
        }
    }

    private void removeChildren() {
        // Without an owner there is no parent link to clear, so nothing changes and the confirm
        // handler still refreshes the adapter.
        if (person==null) return;

        Iterator<Person> iterator = plist.iterator();
        while (iterator.hasNext()) {
            Person child = iterator.next();
            if (child.selected) {
                // Which link is cleared depends on the owner's sex: a male owner is the child's
                // father, any other value clears the mother link.
                if (person.sex==Person.SEX_MALE) {
                    child.father = 0;
                    child.write();
                } else {
                    child.mother = 0;
                    child.write();
                }
                iterator.remove();

                // The child's own sex picks which of the owner's child collections it leaves.
                if (child.sex == Person.SEX_MALE) {
                    person.boys.remove(child.id);
                } else {
                    person.girls.remove(child.id);
                }

                // Message code 4 matches the relation code of the children tab; the removal text
                // is built from lbl_del_person with the owner's name, a fixed word and the child's
                // aa.
                Family.sendMsg(person.id, 4, Utils.kimning(getString(R.string.lbl_del_person, person.getFullAA(), "баласын", child.aa)));
            }
        }
    }

    private void removeFather() {
        if (person==null) return;

        Iterator<Person> iterator = plist.iterator();
        while (iterator.hasNext()) {
            Person father = iterator.next();
            // Only a selected row whose id is the owner's current father is unlinked; any other
            // selected row is left in place.
            if (father.selected && father.id == person.father) {
                person.father = 0;
                person.write();
                iterator.remove();
                // Message code 1 matches the father tab.
                Family.sendMsg(person.id, 1, Utils.kimning(getString(R.string.lbl_del_person, person.getFullAA(), "әкесін", father.aa)));
            }
        }
    }

    private void removeMother() {
        if (person==null) return;

        Iterator<Person> iterator = plist.iterator();
        while (iterator.hasNext()) {
            Person mother = iterator.next();
            // Same rule as removeFather: the selected row must be the owner's current mother.
            if (mother.selected && mother.id == person.mother) {
                person.mother = 0;
                person.write();
                iterator.remove();
                // Message code 2 matches the mother tab.
                Family.sendMsg(person.id, 2, Utils.kimning(getString(R.string.lbl_del_person, person.getFullAA(), "шешесін", mother.aa)));
            }
        }
    }

    public void divorce() {
        if (person==null) return;
        Iterator<Person> iterator = plist.iterator();
        while (iterator.hasNext()) {
            Person spouse = iterator.next();
            if (spouse.selected) {
                // person.divorce handles the link for each selected spouse; this method only
                // removes the row and sends message code 3.
                person.divorce(spouse.id);
                iterator.remove();
                Family.sendMsg(person.id, 3, Utils.kimning(getString(R.string.lbl_del_person, person.getFullAA(), "жұбайын", spouse.aa)));
            }
        }
    }

    @Override
    public void menuVisibility(boolean visible) {
        // Does nothing when the host does not implement PersonListInterface.
        if (personListInterface!=null)
            personListInterface.updateMenu(visible);
    }

    @Override
    public void acceptSpouse(int personID, int user) {
        // Spouse confirmation makes sense only on the spouses tab; person must be non-null here,
        // since it is used unchecked once a record matches.
        if (tabIndex != 3) return;

        for (Spouse sp: Family.spouses)
            if (sp.tmp==1 && sp.usr==user && (sp.husband==personID || sp.wife==personID) && sp.arc == 1) {
                person.spouses.remove(personID);
                Person prs = Family.persons.get(personID);
                if (prs!=null)
                    prs.spouses.remove(person.id);
                sp.tmp = 0;
            }

        // The server is sent gid, pid and usr, and refreshList runs as soon as set_query returns,
        // using the local maps already updated above.
        WebDB webDB = new WebDB();
        String query = "?gid=" + Main.gid + "&pid=" + personID + "&usr=" + user;
        String file = "rl/rl_accept_spouse";
        webDB.set_query(file, query);
        refreshList();
    }

    @Override
    public void cancelSpouse(int personID, int user) {
        if (tabIndex != 3) return;

        for (Spouse sp: Family.spouses)
            if (sp.tmp==1 && sp.usr==user && (sp.husband==personID || sp.wife==personID) && sp.arc == 0) {
                person.spouses.remove(personID);
                Person prs = Family.persons.get(personID);
                if (prs!=null)
                    prs.spouses.remove(person.id);
            }

        WebDB webDB = new WebDB();
        String query = "?gid=" + Main.gid + "&pid=" + personID + "&usr=" + user;
        String file = "rl/rl_cancel_spouse";
        webDB.set_query(file, query);
        refreshList();
    }

    @Override
    public void onTaskCompleted() {
        // Rebuilds from the freshly downloaded data, then stops the pull-to-refresh spinner
        // started by refreshData.
        refreshList();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Only changes which person is listed; the rows change only when refreshList runs next.
     */
    public void setPersonId(int id, String from) {
        personId = id;
        person = Family.persons.get(personId);
    }

    public void refreshList() {
        // Returns early when the fragment is detached, since every step below needs resources or
        // views.
        if (getContext() == null) return;

        // rel_types must have at least four entries: indexes 0 to 3 name father, mother, spouse
        // and child in the empty-list hint. Other modes keep an empty hint.
        String[] rels = requireContext().getResources().getStringArray(R.array.rel_types);
        String hint = "";
        switch (mode) {
            case PersonListDialog.PLDM_FATHERS:
                hint = requireContext().getString(R.string.lbl_to_add_person, rels[0]);
                break;
            case PersonListDialog.PLDM_MOTHERS:
                hint = requireContext().getString(R.string.lbl_to_add_person, rels[1]);
                break;
            case PersonListDialog.PLDM_SPOUSES:
                hint = requireContext().getString(R.string.lbl_to_add_person, rels[2]);
                break;
            case PersonListDialog.PLDM_CHILDREN:
                hint = requireContext().getString(R.string.lbl_to_add_person, rels[3]);
                break;
        }

        // Cleared in place because the adapter holds this same list.
        plist.clear();

        // Example: idList "5,,7" gives ids 5 and 7, the empty piece skipped; ids missing from
        // Family.persons are dropped, and a non-numeric piece throws NumberFormatException.
        if (idList!=null && !idList.isEmpty()) {
            String[] ids = idList.split(",");
            for (String Id: ids) {
                if (Id.isEmpty()) continue;
                int id = Integer.parseInt(Id);
                Person prs = Family.persons.get(id);
                if (prs!=null)
                    plist.add(prs);
            }
        } else {
            ArrayList<Person> tmpList = getList(mode, person);
            plist.addAll(tmpList);
        }

        // The month and day are taken from the device clock in the default locale, once per
        // refresh.
        if (mode == PersonListDialog.PLDM_DATES) {
            GregorianCalendar now = new GregorianCalendar(Locale.getDefault());
            SimpleDateFormat smf = new SimpleDateFormat("MM", Locale.getDefault());
            String CurrentMonth = smf.format(now.getTime());
            smf.applyPattern("MM-dd");
            String today = smf.format(now.getTime());

            plist.sort(new Comparator<Person>() {
                @Override
                public int compare(Person t1, Person t2) {
                    // Each person is keyed by "MM-dd". The birthday is used when it falls in the
                    // current month, otherwise the deathday. For example, "1980-05-12" gives
                    // "05-12". A person with no such birthday is in this list through the deathday.
                    String birthday1 = t1.birthday != null && t1.birthday.length() > 6 && t1.birthday.charAt(5)==CurrentMonth.charAt(0) && t1.birthday.charAt(6)==CurrentMonth.charAt(1) ? t1.birthday.substring(5) : t1.deathday.substring(5);
                    String birthday2 = t2.birthday != null && t2.birthday.length() > 6 && t2.birthday.charAt(5)==CurrentMonth.charAt(0) && t2.birthday.charAt(6)==CurrentMonth.charAt(1) ? t2.birthday.substring(5) : t2.deathday.substring(5);
                    return birthday1.compareTo(birthday2);
                }
            });

            // scroll to the first birthday of this month that is today or later
            int position = -1;
            // People in the list only through their deathday are skipped. Example: today "05-14"
            // and sorted birthdays 05-03, 05-20 give the position of 05-20; when every birthday is
            // already past, position stays -1 and no scroll happens.
            for (int i=0;i<plist.size();i++) {
                Person prs = plist.get(i);
                if (prs.birthday != null
                        && prs.birthday.length() > 6
                        && prs.birthday.charAt(5) == CurrentMonth.charAt(0)
                        && prs.birthday.charAt(6) == CurrentMonth.charAt(1)
                ) {
                    String bDate = prs.birthday.substring(5);
                    if (bDate.compareTo(today)>=0) {
                        position = i;
                        break;
                    }
                }
            }
            if (position != -1) {
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        } else if (mode == PersonListDialog.PLDM_DEAD) {
            // Newest death first; string order matches date order for "yyyy-MM-dd" values.
            plist.sort(java.util.Comparator.comparing((Person o) -> o.deathday, Comparator.reverseOrder()));
        } else {
            // Every other mode sorts by birthday string ascending, so each listed person needs a
            // non-null birthday or the comparator throws NullPointerException.
            plist.sort(Comparator.comparing((Person o) -> o.birthday));
        }
        paPersons.updateList(plist);

        // An empty list swaps the RecyclerView for the mode's hint text and hides the delete hint
        // title.
        if (plist.isEmpty()) {
            lvPersons.setVisibility(View.GONE);
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText(hint);
            tvTitle.setVisibility(View.GONE);
            tvTitleHide.setVisibility(View.GONE);
        } else {
            lvPersons.setVisibility(View.VISIBLE);
            tvHint.setVisibility(View.GONE);
            // The delete hint only applies where rows can be removed: the four relation tabs and
            // the dead list.
            if (mode == PersonListDialog.PLDM_FATHERS || mode == PersonListDialog.PLDM_MOTHERS || mode == PersonListDialog.PLDM_SPOUSES
                    || mode == PersonListDialog.PLDM_CHILDREN || mode == PersonListDialog.PLDM_DEAD) {
                showListHint();
            }
        }

        if (tvFooter!=null) {
            try {
                int m = plist.size();
                // Any exception from formatting the total is swallowed, leaving the footer text
                // unchanged.
                tvFooter.setText(getString(R.string.msg_total_mans, m, ""));
            } catch (Exception ignored) {}
        }
    }

    /**
     * Returns a new list but also writes the info field of Person objects in the shared maps, so
     * labels persist across calls until a mode overwrites them. Relation modes return an empty
     * list when person is null.
     */
    public ArrayList<Person> getList(int mode, Person person) {
        ArrayList<Person> retPersons = new ArrayList<>();
        String byUser = "";
        LocalDate baseDate;
        String birthDay;
        switch (mode) {
            case PersonListDialog.PLDM_ALL: //все из списка
                retPersons.addAll(Family.persons.values());
                break;
            case PersonListDialog.PLDM_FIND_LINKS: //все из списка искать для
                if (person==null) break;
                retPersons.addAll(Family.persons.values());
                retPersons.remove(person);
                break;
            case PersonListDialog.PLDM_FATHERS: //отец
                if (person==null) break;
                // A pending record from another user: the confirmed copy in Family.mainPersons is
                // compared with it to label the father row.
                if (person.usr != Main.user && person.tmp !=0) {
                    Person prs = Family.persons.get(person.usr);
                    if (prs!=null) byUser = prs.getFullAA();

                    Person lastPerson = Family.mainPersons.get(person.id);

                    // Father present now: a different father in the confirmed copy gives
                    // "changed", the same father clears the label, and no confirmed father gives
                    // "added".
                    if (person.father > 0) {
                        Person father = Family.persons.get(person.father);
                        if (father!=null) {
                            retPersons.add(father);
                            if (lastPerson != null && lastPerson.father != 0) {
                                if (lastPerson.father != person.father) {
                                    father.info = byUser + getString(R.string.lbl_father_changed);
                                } else
                                    father.info = null;
                            } else {
                                father.info = byUser + getString(R.string.lbl_father_added);
                            }
                        }
                    } else if (lastPerson != null && lastPerson.father > 0) {
                        Person father = Family.mainPersons.get(lastPerson.father);
                        if (father!=null) {
                            father.info = byUser + getString(R.string.lbl_father_deleted);
                            retPersons.add(father);
                        }
                    }
                } else {
                    // Own or confirmed records list the current father, if he is found, without a
                    // label.
                    Person father = Family.persons.get(person.father);
                    if (father!=null) retPersons.add(father);
                }
                break;
            case PersonListDialog.PLDM_MOTHERS: //мать
                if (person==null) break;
                // Same three cases as the father tab, applied to the mother link.
                if (person.usr != Main.user && person.tmp !=0) {
                    Person prs = Family.persons.get(person.usr);
                    if (prs!=null) byUser = prs.getFullAA();
                    Person lastPerson = Family.mainPersons.get(person.id);
                    if (person.mother > 0) {
                        Person mother = Family.persons.get(person.mother);
                        if (mother!=null) {
                            retPersons.add(mother);
                            if (lastPerson != null && lastPerson.mother != 0) {
                                if (lastPerson.mother != person.mother) {
                                    mother.info = byUser + getString(R.string.lbl_mother_changed);
                                } else
                                    mother.info = null;
                            } else {
                                mother.info = byUser + getString(R.string.lbl_mother_added);
                            }
                        }
                    } else if (lastPerson != null && lastPerson.mother > 0) {
                        Person mother = Family.mainPersons.get(lastPerson.mother);
                        if (mother!=null) {
                            mother.info = byUser + getString(R.string.lbl_mother_deleted);
                            retPersons.add(mother);
                        }
                    }
                } else {
                    Person mother = Family.persons.get(person.mother);
                    if (mother!=null) retPersons.add(mother);
                }
                break;
            case PersonListDialog.PLDM_SPOUSES: //партнеры
                if (person==null) break;
                Person sp = null;
                // Scans every spouse record that names this person on either side and looks up the
                // other side.
                for (Spouse spouse : Family.spouses) {
                    if (spouse.husband != person.id && spouse.wife !=  person.id) continue;
                    if (spouse.husband==person.id) {
                        sp = Family.persons.get(spouse.wife);
                    } else {
                        sp = Family.persons.get(spouse.husband);
                    }
                    if (sp != null) {
                        // A spouse named by both the main pair and a pending record is listed
                        // once, with the pending record's label.
                        if (!retPersons.contains(sp)) {
                            retPersons.add(sp);
                            // The label is reset on first insertion so that a label from an
                            // earlier refresh does not stay when no pending record remains.
                            sp.info = null;
                        }
                        if (spouse.tmp == 1) {
                            Person prw = Family.persons.get(spouse.usr);
                            String usr = prw != null ? prw.getFullAA() : "";
                            // arc 0 marks a pending addition and any other arc a pending deletion;
                            // the user's name from usr goes first.
                            sp.info = usr + (spouse.arc == 0 ? getString(R.string.lbl_spouse_added) : getString(R.string.lbl_del));
                        }
                    }
                }
                break;
            case PersonListDialog.PLDM_CHILDREN: //дети
                if (person==null) break;
                for (Person prs: Family.persons.values()) {
                    if (prs==null) continue;
                    // Current children of either parent link; a pending one from another user is
                    // labelled added when the confirmed copy is missing or lacks either parent
                    // link.
                    if (prs.father == person.id || prs.mother == person.id) {
                        if (prs.tmp ==1 && prs.usr != Main.user) {
                            Person lastPerson = Family.mainPersons.get(prs.id);
                            if (lastPerson==null || lastPerson.father==0 || lastPerson.mother==0) {
                                Person prs1 = Family.persons.get(prs.usr);
                                prs.info = (prs1 != null ? prs1.getFullAA() : "") + getString(R.string.lbl_child_added);
                            }
                        }
                        if (!retPersons.contains(prs)) {
                            retPersons.add(prs);
                        }
                    } else if (prs.tmp ==1 && prs.usr != Main.user){
                        Person lastPerson = Family.mainPersons.get(prs.id);
                        if (lastPerson!=null && (lastPerson.father == person.id || lastPerson.mother == person.id)) {
                            Person prs1 = Family.persons.get(prs.usr);
                            prs.info = (prs1 != null ? prs1.getFullAA() : "") + getString(R.string.lbl_child_deleted);
                            if (!retPersons.contains(prs)) {
                                retPersons.add(prs);
                            }
                        }
                    }
                }
                break;

            case PersonListDialog.PLDM_DATES:
                GregorianCalendar now = new GregorianCalendar(Locale.getDefault());
                SimpleDateFormat smf = new SimpleDateFormat("MM", Locale.getDefault());
                String currentMonth = smf.format(now.getTime());

                for (Person pers: Family.persons.values()) {
                    // substring(5,7) is the month of a "yyyy-MM-dd" date, for example "1980-05-12"
                    // gives "05". A birthday match wins and continue keeps a person matching on
                    // both dates from being added twice.
                    if (pers.birthday != null && !pers.birthday.isEmpty() && pers.birthday.substring(5,7).equals(currentMonth)) {
                        retPersons.add(pers);
                        continue;
                    }
                    if (pers.deathday != null && !pers.deathday.isEmpty() && pers.deathday.substring(5,7).equals(currentMonth))
                        retPersons.add(pers);
                }

                // An empty month closes the parent dialog instead of showing an empty list.
                if (retPersons.size()==0) {
                    PersonListDialog parent = (PersonListDialog) this.getParentFragment();
                    if (parent!=null) {
                        parent.closePersonList(null);
                    }
                }
                break;

            case PersonListDialog.PLDM_BIRTHDAYS:
                retPersons.addAll(Person.bornList());
                retPersons.sort(Comparator.comparing((Person o) -> o.birthday));
                break;

            case PersonListDialog.PLDM_ADD_FATHER:
                if (person==null) break;
                // The owner's birthday must be a valid date, since it is parsed without the
                // "0000-00-00" check the candidates get.
                baseDate = LocalDate.parse(person.birthday, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                for (Person man: Family.persons.values()) {
                    if (man.sex != Person.SEX_MALE) continue;

                    //фильтруем по возрасту
                    if (!man.birthday.equals("0000-00-00")) {
                        birthDay = man.birthday;
                        // Years from the candidate's birth to the owner's: a candidate born
                        // 1950-03-01 and an owner born 1980-02-28 give 29. A candidate is kept
                        // when that value is between Main.minAge and Main.maxAge inclusive;
                        // candidates with "0000-00-00" are always kept.
                        int age = Period.between(LocalDate.parse(birthDay, DateTimeFormatter.ofPattern("yyyy-MM-dd")), baseDate).getYears();
                        if (age<Main.minAge || age>Main.maxAge) continue;
                    }

                    retPersons.add(man);
                }
                break;
            case PersonListDialog.PLDM_ADD_MOTHER:
                if (person==null) break;
                baseDate = LocalDate.parse(person.birthday, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                for (Person man: Family.persons.values()) {
                    if (man.sex != Person.SEX_FEMALE) continue;

                    //фильтруем по возрасту
                    if (!man.birthday.equals("0000-00-00")) {
                        birthDay = man.birthday;
                        // Same age window as the father case, for female candidates.
                        int age = Period.between(LocalDate.parse(birthDay, DateTimeFormatter.ofPattern("yyyy-MM-dd")), baseDate).getYears();
                        if (age<Main.minAge || age>Main.maxAge) continue;
                    }

                    retPersons.add(man);
                }
                break;

            case PersonListDialog.PLDM_ADD_SPOUSE:
                if (person==null) break;
                baseDate = LocalDate.parse(person.birthday, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                for (Person man: Family.persons.values()) {
                    if (man.sex == person.sex) continue;

                    //фильтруем по возрасту
                    if (!man.birthday.equals("0000-00-00")) {
                        birthDay = man.birthday;
                        int age = Period.between(LocalDate.parse(birthDay, DateTimeFormatter.ofPattern("yyyy-MM-dd")), baseDate).getYears();
                        // Opposite-sex candidates only, with the year gap taken in absolute value:
                        // born 1990-01-01 against an owner born 1980-06-01 gives -9, so 9, kept
                        // when at most Main.spouseAge.
                        if (Math.abs(age)>Main.spouseAge) continue;
                    }

                    retPersons.add(man);
                }
                break;

            case PersonListDialog.PLDM_ADD_SON:
                if (person==null) break;
                baseDate = LocalDate.parse(person.birthday, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                for (Person man: Family.persons.values()) {
                    if (man.sex != Person.SEX_MALE) continue;

                    //фильтруем по возрасту
                    if (!man.birthday.equals("0000-00-00")) {
                        birthDay = man.birthday;
                        // The order is reversed from the parent cases, giving the years from the
                        // owner's birth to the candidate's: owner 1950-05-10 and candidate
                        // 1975-05-09 give 24.
                        int age = Period.between(baseDate, LocalDate.parse(birthDay, DateTimeFormatter.ofPattern("yyyy-MM-dd"))).getYears();
                        if (age<Main.minAge || age>Main.maxAge) continue;
                    }

                    retPersons.add(man);
                }
                break;

            case PersonListDialog.PLDM_ADD_DAUGHTER:
                if (person==null) break;
                baseDate = LocalDate.parse(person.birthday, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                for (Person man: Family.persons.values()) {
                    if (man.sex != Person.SEX_FEMALE) continue;

                    //фильтруем по возрасту
                    if (!man.birthday.equals("0000-00-00")) {
                        birthDay = man.birthday;
                        // Same reversed age window as the son case, for female candidates.
                        int age = Period.between(baseDate, LocalDate.parse(birthDay, DateTimeFormatter.ofPattern("yyyy-MM-dd"))).getYears();
                        if (age<Main.minAge || age>Main.maxAge) continue;
                    }

                    retPersons.add(man);
                }
                break;
            case PersonListDialog.PLDM_CHANGED:
                // Every label is cleared first, because the loops below only set labels on people
                // with changes.
                for (Person p: Family.persons.values()) {
                    p.info = null;
                }

                for (Person prs : Family.persons.values()) {
                    if (prs.tmp == 1) {
                        // Each pending person gets a summary of what differs from its confirmed
                        // copy.
                        prs.info = getChanges(prs);
                        retPersons.add(prs);
                    }
                }

                for (Spouse spouse : Family.spouses) {
                    if (spouse.tmp == 1) {
                        Person prs = Family.persons.get(spouse.usr);
                        String usr = prs != null ? prs.getFullAA() : "";
                        // Spouse changes are reported on the husband's row, falling back to
                        // mainPersons when either side is missing from Family.persons; if both
                        // lookups fail, the record is skipped.
                        Person husband = Family.persons.get(spouse.husband);
                        if (husband==null)
                            husband = Family.mainPersons.get(spouse.husband);
                        if (husband != null) {
                            Person wife = Family.persons.get(spouse.wife);
                            if(wife==null)
                                wife = Family.mainPersons.get(spouse.wife);
                            if (wife != null) {
                                String spouses =  spouse.arc == 0 ? getString(R.string.lbl_add) : getString(R.string.lbl_del);
                                // The first change starts with the user's name; later ones are
                                // appended after a comma.
                                if (husband.info == null || husband.info.isEmpty()) {
                                    husband.info = usr + " " + husband.getFullAA() + " мен " + wife.getFullAA() + " " + spouses;
                                } else {
                                    husband.info += (", " + husband.getFullAA() + " мен " + wife.getFullAA() + " " + spouses);
                                }
                                boolean added = false;
                                // Compared by id because the husband may be the mainPersons copy,
                                // which is a different object from the one already in the list.
                                for (Person retPerson : retPersons) {
                                    if (retPerson.id == husband.id) added = true;
                                }
                                if (!added) retPersons.add(husband);
                            }
                        }
                    }
                }

                break;
            case PersonListDialog.PLDM_NOT_LINKED:
                for (Person prs: Family.persons.values()) {
                    // Someone with a father or mother link is linked, so the inner scans run only
                    // for people with no parents.
                    if (prs.father>0 || prs.mother>0) continue;
                    boolean hasSomeConnections = false;

                    // A person is also linked as anyone's parent, or by appearing in another
                    // person's spouses; each check is a full pass over Family.persons.
                    for (Person f: Family.persons.values()) {
                        if (f.id != prs.id && (f.father == prs.id || f.mother == prs.id)) {
                            hasSomeConnections = true;
                            break;
                        }
                    }
                    if (hasSomeConnections) continue;
                    for (Person f: Family.persons.values()) {
                        if (f.id == prs.id) continue;
                        if (f.spouses.contains(prs.id)) {
                            hasSomeConnections = true;
                            break;
                        }
                    }
                    if (hasSomeConnections) continue;
                    retPersons.add(prs);
                }
                break;
            case PersonListDialog.PLDM_DEAD:
                for (Person prs: Family.persons.values()) {
                    // The dead and living modes split Family.persons on whether deathday is
                    // non-empty.
                    if (prs.deathday != null && !prs.deathday.isEmpty()) {
                        retPersons.add(prs);
                    }
                }
                break;

            case PersonListDialog.PLDM_LIVING:
                for (Person prs: Family.persons.values()) {
                    if (prs.deathday == null || prs.deathday.isEmpty()) {
                        retPersons.add(prs);
                    }
                }
                break;
        }
        return retPersons;
    }

    private String getChanges(Person person){
        // The text starts with the name of the user in usr, or empty if that person is unknown.
        Person prs = Family.persons.get(person.usr);
        String usr = prs != null ? prs.getFullAA() : "";
        StringBuilder userInfo = new StringBuilder(usr);
        Person lastPerson = Family.mainPersons.get(person.id);
        // No confirmed copy means the whole person is new, so a fixed suffix follows the name and
        // no field is compared.
        if (lastPerson==null) return userInfo.append(" қосқан").toString();

        // Both aa and birthday of the confirmed copy must be non-null, since equals is called on
        // them.
        if (!lastPerson.aa.equals(person.aa)) {
            userInfo.append(getString(R.string.lbl_name_changed));
        }
        if (!lastPerson.birthday.equals(person.birthday)) {
            userInfo.append(getString(R.string.lbl_birthday_changed));
        }
        // A tribe label can appear twice, once for tegi and once for tribe, when both change.
        if ((lastPerson.tegi==null || lastPerson.tegi.isEmpty()) && person.tegi!=null && !person.tegi.isEmpty()) {
            userInfo.append(getString(R.string.lbl_tribe_added));
        } else if (lastPerson.tegi!=null && !lastPerson.tegi.isEmpty() && person.tegi!=null && person.tegi.isEmpty()) {
            userInfo.append(getString(R.string.lbl_tribe_deleted));
        }
        // An image set where none was gives "changed"; otherwise the value "DELETED" gives
        // "deleted". If the old image was empty and the new one is "DELETED", the first branch
        // wins and "changed" is shown.
        if ((lastPerson.image==null || lastPerson.image.isEmpty()) && person.image!=null && !person.image.isEmpty()) {
            userInfo.append(getString(R.string.lbl_photo_changed));
        } else if (person.image!=null && person.image.equals("DELETED")) {
            userInfo.append(getString(R.string.lbl_photo_deleted));
        }
        if ((lastPerson.deathday==null || lastPerson.deathday.isEmpty()) && person.deathday!=null && !person.deathday.isEmpty()) {
            userInfo.append(getString(R.string.lbl_deathday_added));
        } else if (lastPerson.deathday!=null && !lastPerson.deathday.isEmpty() && person.deathday!=null && person.deathday.isEmpty()) {
            userInfo.append(getString(R.string.lbl_deathday_deleted));
        }
        if (lastPerson.father==0 && person.father>0) {
            userInfo.append(getString(R.string.lbl_father_added));
        } else if (lastPerson.father>0 && person.father==0) {
            userInfo.append(getString(R.string.lbl_father_deleted));
        }

        if (lastPerson.mother==0 && person.mother>0) {
            userInfo.append(getString(R.string.lbl_mother_added));
        } else if (lastPerson.mother>0 && person.mother==0) {
            userInfo.append(getString(R.string.lbl_mother_deleted));
        }

        if (lastPerson.tribe==0 && person.tribe>0) {
            userInfo.append(getString(R.string.lbl_tribe_added));
        } else if (lastPerson.tribe>0 && person.tribe==0) {
            userInfo.append(getString(R.string.lbl_tribe_deleted));
        }

        if ((lastPerson.descr==null || lastPerson.descr.isEmpty()) && person.descr!=null && !person.descr.isEmpty()) {
            userInfo.append(getString(R.string.lbl_describe_added));
        } else if (lastPerson.descr!=null && !lastPerson.descr.isEmpty() && person.descr!=null && person.descr.isEmpty()) {
            userInfo.append(getString(R.string.lbl_describe_deleted));
        }

        String ret = userInfo.toString();
        // If the joined text ends with ", ", the last two characters are dropped; for example, "X,
        // " becomes "X".
        if (ret.endsWith(", ")) ret = ret.substring(0, ret.length()-2);
        return ret;
    }

    private void hideKeyboard(){
        View rootView = this.getView();
        if (rootView != null) {
            // Hides the keyboard through the root view's window token, so nothing happens before
            // the view exists.
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    @Override
    public void onItemClick(int id) {
        hideKeyboard();
        // The find-links mode shows how the clicked person relates to the person of personId in a
        // dialog, and the list stays open.
        if (mode == PersonListDialog.PLDM_FIND_LINKS) {
            Person prs = Family.persons.get(personId);
            if (prs!=null) {
                String link = prs.findLink(requireContext(), id);
                new AlertDialog.Builder(getActivity()).setTitle(R.string.ttl_links)
                        .setMessage(link)
                        .setNegativeButton("Ok", null).show();
            }
        } else if (mode == PersonListDialog.PLDM_ALL || mode == PersonListDialog.PLDM_BIRTHDAYS || mode == PersonListDialog.PLDM_NOT_LINKED
                || mode == PersonListDialog.PLDM_CHANGED) {
            // These modes open the person's tab and close the surrounding dialog; nothing happens
            // without openTabInterface.
            if (openTabInterface != null) {
                openTabInterface.openTab(id, true, mode);
                PersonListDialog parent = (PersonListDialog) this.getParentFragment();
                if (parent!=null) parent.dismiss();
            }
        } else if (mode == PersonListDialog.PLDM_DATES) {
            // Here the tab opens but the dialog is left open, so the user can go back to the list.
            if (openTabInterface!=null) {
                openTabInterface.openTab(id, true, mode);
            }
        } else if (mode == PersonListDialog.PLDM_TRIBE_PERSONS) {
            if (openTabInterface!=null) {
                openTabInterface.openTab(id, true, mode);
            }
        } else if (mode == PersonListDialog.PLDM_ADD_SPOUSE || mode == PersonListDialog.PLDM_ADD_FATHER || mode == PersonListDialog.PLDM_ADD_MOTHER
                || mode == PersonListDialog.PLDM_ADD_SON || mode == PersonListDialog.PLDM_ADD_DAUGHTER) {
            // The add modes hand the chosen id back to the parent dialog, which decides how to
            // link it.
            PersonListDialog parent = (PersonListDialog) this.getParentFragment();
            if (parent!=null) parent.onItemSelected(id);
        } else if (mode == PersonListDialog.PLDM_LIVING) {
            // Picking a living person opens a date dialog to record a deathday.
            addToDeadList(id);
        } else {
            if (openTabInterface!=null) {
                openTabInterface.openTab(id, true, mode);
            } else {
                // Without a tab host, the id goes out as a local broadcast, then the activity
                // finishes and a second broadcast is sent under the action name
                // ACTION_CLOSE_ACTIVITIES.
                Intent pr = new Intent("kz.aqan.DATA_FROM_PERSON_FRAGMENT");
                pr.setPackage("kz.lanralia.rl");
                pr.putExtra("PERSON_ID", id);
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(pr);
                requireActivity().finish();
                Intent ir = new Intent("ACTION_CLOSE_ACTIVITIES");
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(ir);
            }
        }
    }

    private void addToDeadList(int id) {
        // The dialog receives only the person id under "id", and it is shown through the parent
        // fragment manager.
        AddDateDialog addDateDialog = new AddDateDialog();
        Bundle args = new Bundle();
        args.putInt("id", id);
        addDateDialog.setArguments(args);
        addDateDialog.show(getParentFragmentManager(), "AddDate");
    }
}
