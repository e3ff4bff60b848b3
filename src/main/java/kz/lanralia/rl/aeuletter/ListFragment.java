/*
 * Shows a searchable list built from records of the form name:id:count, separated by semicolons.
 * In mode 111 the records come from getList, which lists male persons who have no father set. In
 * any other mode they come from Tribes.getTribesWithCount. onAttach keeps the host's callback
 * interfaces and the preferences store. onCreateView reads the mode, parses the records, sums the
 * counts and restores the saved scroll position. Typing in the search box narrows the list by name
 * prefix. Clicking an entry opens a person view through the host and saves the scroll position for
 * that mode.
 */
package kz.lanralia.rl.aeuletter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.Main;
import kz.lanralia.rl.OpenTabInterface;
import kz.lanralia.rl.R;
import kz.lanralia.rl.person.Person;
import kz.lanralia.rl.person.PersonEditInterface;
import kz.lanralia.rl.personlist.PersonListAdapterInterface;
import kz.lanralia.rl.personlist.PersonListDialog;
import kz.lanralia.rl.personlist.PersonListFragment;
import kz.lanralia.rl.personlist.PersonListInterface;

public class ListFragment extends Fragment {


    private EditText etSearch;
    private ImageButton ibClear;
    /**
     * Selects the data source and click behaviour: 111 means the root-person list, and any other
     * value means the tribe list. It is read from the "mode" argument.
     */
    public int mode = 0;
    private ArrayList<HashMap<String, String>> entries;
    /**
     * The adapter is bound to this exact list object, so filterList must change it in place rather
     * than replace it.
     */
    private ArrayList<HashMap<String, String>> filteredList;  // Для фильтрации
    /**
     * Keeps the full parsed list, so that clearing the search brings back every entry after
     * filtering has removed some.
     */
    private ArrayList<HashMap<String, String>> originalList;  // Сохранённый полный список
    private ListView lv;
    private SimpleAdapter sa;
    public Main.ViewType from;
    OpenTabInterface openTabInterface;
    PersonListAdapterInterface personListAdapterInterface;
    PersonListInterface personListInterface;
    PersonEditInterface personEditInterface;
    /**
     * Holds the separate scroll position and offset for each mode, written on click and read back
     * in onCreateView.
     */
    SharedPreferences pref;

    public ListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Each interface is stored only if the host implements it; otherwise the field stays
            // null.
            if (context instanceof PersonEditInterface) {
                personEditInterface = (PersonEditInterface) context;
            }
            if (context instanceof PersonListInterface) {
                personListInterface = (PersonListInterface) context;
            }
            if (context instanceof OpenTabInterface) {
                openTabInterface = (OpenTabInterface) context;
            }
            if (context instanceof PersonListAdapterInterface) {
                personListAdapterInterface = (PersonListAdapterInterface) context;
            }
        } catch (ClassCastException ignored) {
        }
        // The "RELATIVES" store is opened here, so it is ready before onCreateView restores the
        // scroll position.
        pref = context.getSharedPreferences("RELATIVES", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt("mode", 0);
        }
        Log.d("myLogs", "onCreate mode="+mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.activity_list, container, false);
        etSearch = fragmentView.findViewById(R.id.etSearch);

        String[] arr;
        Bundle extras = this.getArguments();
        if (extras != null) {
            mode = extras.getInt("mode", 0);
        }
        Log.d("myLogs", "onCreateView mode=" + mode);
        // Both branches set the same hint and differ only in where the records come from.
        if (mode == 111) { // aeulet - user list
            String list = getList();
            arr = list.split(";");
            etSearch.setHint(this.getResources().getString(R.string.lbl_enter_word));
        } else {
            arr = Tribes.getTribesWithCount(requireContext());
            etSearch.setHint(this.getResources().getString(R.string.lbl_enter_word));
        }
        entries = new ArrayList<>();
        int total = 0;
        // A record is kept only when it splits into exactly three parts. For example, "Abai:12:5"
        // becomes id "12", name "Abai" and cnt "5", and adds 5 to total. A count that is not a
        // number is still listed but is not added to total.
        for (String s : arr) {
            String[] values = s.split(":");
            if (values.length == 3) {
                String aa = values[0];
                String id = values[1];
                String cnt = values[2];
                try {
                    total += Integer.parseInt(cnt);
                } catch (NumberFormatException ignored) {}
                HashMap<String, String> m = new HashMap<>();
                m.put("id", id);
                m.put("name", aa);
                m.put("cnt", cnt);
                entries.add(m);
            }
        }
        TextView tvInfo = fragmentView.findViewById(R.id.tvInfo);
        String msg = getString(R.string.msg_total_mans, total, "");
        tvInfo.setText(msg);

        // Two separate copies are made, so that filtering filteredList never changes originalList.
        originalList = new ArrayList<>(entries);
        filteredList = new ArrayList<>(entries);
        sa = new SimpleAdapter(
                this.requireContext(),
                filteredList,
                R.layout.tribe_cnt, new String[]{"name", "cnt"},
                new int[]{R.id.tvAA, R.id.tvCnt});
        lv = fragmentView.findViewById(R.id.list_view);
        lv.setAdapter(sa);
        lv.setOnItemClickListener(oicListener);
        // Restores the position and pixel offset that the click handler saved the last time this
        // mode's list was left.
        if (mode == 111) { //aeulet
            int index1 = pref.getInt("aeulet_position", 0);
            int top1 = pref.getInt("aeulet_offset", 0);
            lv.setSelectionFromTop(index1, top1);
        } else { //set list to position and offset
            int index1 = pref.getInt("tribe_position", 0);
            int top1 = pref.getInt("tribe_offset", 0);
            lv.setSelectionFromTop(index1, top1);
        }
        ibClear = fragmentView.findViewById(R.id.ibClear);
        ibClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which calls filterList with an empty
                // string and so shows every entry again.
                etSearch.setText("");
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return fragmentView;
    }

    /**
     * Filters by a case-insensitive prefix match on the name. For example, "ab" keeps "Abai" but
     * not "Kabanbai". An empty search copies originalList back unchanged. Every entry map has a
     * "name" key, so item.get never returns null here.
     */
    private void filterList(String searchText) {
        filteredList.clear();
        if (searchText.isEmpty()) {
            filteredList.addAll(originalList);
        } else {
            for (HashMap<String, String> item : originalList) {
                if (item.get("name").toLowerCase().startsWith(searchText.toLowerCase())) {
                    filteredList.add(item);
                }
            }
        }
        sa.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener oicListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The position i refers to the filtered list the adapter is showing, not to
            // originalList.
            HashMap<String, String> obj = filteredList.get(i);
            if (mode == 111) { //aeulet list
                String sId = obj.get("id");
                int id = 0;
                // The id is used only if it is made entirely of digits; otherwise it stays 0 and
                // the click does nothing.
                if (sId != null && sId.matches("\\d+")) {
                    id = Integer.parseInt(sId);
                }
                if (id > 0) {
                    personEditInterface.showList(1111, id, "2", Main.ViewType.AEULTTER);
                    // Saves the first visible row and the top offset of its view; the offset is 0
                    // when no child view exists.
                    int index1 = lv.getFirstVisiblePosition();
                    View v = lv.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    pref.edit().putInt("aeulet_position", index1).putInt("aeulet_offset", top).apply();
                }
            } else { // tribe list
                String aa = obj.get("name");
                int tribeId = 0;
                try {
                    String strId = obj.get("id");
                    // An id that cannot be parsed leaves tribeId at 0, so the click is ignored.
                    if (strId != null) {
                        tribeId = Integer.parseInt(strId);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (tribeId > 0) {
                    Person[] people = Person.listByTribe(tribeId);
                    // An empty result opens nothing. This check also keeps the trailing-comma trim
                    // below from running on an empty builder.
                    if (people.length > 0) {
                        StringBuilder idList = new StringBuilder();
                        for (Person person : people) {
                            idList.append(person.id).append(",");
                        }
                        PersonListFragment fragment = new PersonListFragment();
                        fragment.from = Main.ViewType.TRIBES;
                        Bundle bundle = new Bundle();
                        bundle.putString("Title", aa);
                        bundle.putInt("mode", PersonListDialog.PLDM_TRIBE_PERSONS);
                        // Removes the trailing comma. For example, ids 3 and 7 build "3,7," and
                        // this passes "3,7".
                        bundle.putString("IdList", idList.toString().substring(0, idList.length() - 1));
                        fragment.setArguments(bundle);
                        personEditInterface.showFragment(fragment, aa);
                        int index1 = lv.getFirstVisiblePosition();
                        View v = lv.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();
                        pref.edit().putInt("tribe_position", index1).putInt("tribe_offset", top).apply();
                    }
                }
            }
        }
    };

    /**
     * Builds the semicolon-separated records that onCreateView parses. Each name part is the full
     * name, then " [tribe] " if a tribe is set, then " {spouse,spouse}" if any spouse is found.
     * The id and count follow after colons.
     */
    public String getList() {
        StringBuilder sb = new StringBuilder();
        ArrayList<Person> persons = new ArrayList<>(Family.persons.values());
        // Sorting by aa sets the order in which the list is displayed.
        persons.sort(Comparator.comparing(o -> o.aa));
        for (Person p : persons) {
            if (p.sex == Person.SEX_MALE) {
                // Keeps only males with no father recorded; females and males with a father are
                // skipped.
                if (p.father != 0) { // только мужчины без указанного отца
                    continue;
                }
                sb.append(p.getFullAA());
                String tribe = p.getTribeName();
                if (!tribe.isEmpty()) {
                    sb.append(" [").append(tribe).append("] ");
                }
                StringBuilder spList = new StringBuilder();
                for (int spouse : p.spouses) {
                    // Skips spouse ids that have no person in Family.persons.
                    Person pp = Family.persons.get(spouse);
                    if (pp != null) {
                        spList.append(pp.aa).append(",");
                    }
                }
                if (spList.length() > 0) {
                    // Drops the trailing comma from the spouse names before they are wrapped in
                    // braces.
                    String strSpList = spList.toString().substring(0, spList.length() - 1);
                    sb.append(" {").append(strSpList).append("}");
                }
                sb.append(":").append(p.id);
                sb.append(":");
                // The count comes from TreeFragment.getCount for this person. onCreateView adds it
                // to the total shown in tvInfo.
                int cnt = TreeFragment.getCount(p.id, false);
                sb.append(cnt).append(";");
            }
        }
        return sb.toString();
    }
}
