/*
 * Shows the descendants of one chosen person as an indented text tree in a list, with connector
 * glyphs, colour by sex, pinch-to-zoom text and a Back history of earlier heads. onCreateView
 * copies Family.persons into the static persons2 map and wires up the list. onResume and every
 * change of head call refreshArray, which runs setLevels, makeTreeWithSpaces, shortening and
 * addSymbolToTree in that order, then copies the rows into the parallel arr/arri lists the adapter
 * reads. Tapping a row opens a menu built from the row text; its choices open an edit dialog, open
 * a profile tab through the host's OpenTabInterface, or re-root the tree at a spouse's family.
 * getList and getCount are static helpers that follow sons recursively but go only one level deep
 * for daughters.
 */
package kz.lanralia.rl.aeuletter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.LocaleHelper;
import kz.lanralia.rl.Main;
import kz.lanralia.rl.OpenTabInterface;
import kz.lanralia.rl.R;
import kz.lanralia.rl.person.Person;
import kz.lanralia.rl.person.PersonEditDialog;
import kz.lanralia.rl.personlist.PersonListDialog;

public class TreeFragment extends Fragment {
    /**
     * Bundle key read in onCreateView. With no arguments aeuletId stays 0, and a missing key gives
     * -1; in both cases onResume builds nothing, because it requires aeuletId above zero.
     */
    private static final String ARG_ID = "id";
    /**
     * Ids of daughters already visited by setLevels during the current rebuild. refreshArray
     * replaces the set each time, so the loop guard does not carry over between trees.
     */
    public static HashSet<Integer> temp = new HashSet<>();
    /**
     * Working copy of the family, rebuilt in onCreateView from Family.persons; lvl and flag are
     * written on these objects during a rebuild. The map is static, so every instance of this
     * fragment and getList share it.
     */
    public static final HashMap<Integer, Person> persons2 = new HashMap<>();
    public Main.ViewType from;
    public int aeuletId; // Личность, с которой идет обсчет
    private Person aeuletHead; // головной элемент дерева
    /**
     * Text size in sp applied to each row by getView; pinching changes it within 10..50.
     */
    private float fontSize = 16;
    private CustomListView lv;
    private TextView tvFooter;
    /**
     * Row texts shown by the adapter. arri holds the matching person id at the same position, and
     * refreshArray refills both lists together.
     */
    private ArrayList<String> arr;
    private ArrayList<Integer> arri;
    /**
     * Rows of the current tree in display order. addSymbolToTree, isLastChild and getParentIdx all
     * index into this list, so its order must match arr.
     */
    private ArrayList<TreeRow> treeRows;
    /**
     * Stack of earlier head ids. The tree menu pushes the current head before re-rooting, and
     * onBackPressed pops the last one.
     */
    private ArrayList<Integer> arHistory;
    /**
     * Stays null when the host does not implement OpenTabInterface; each use checks for null.
     */
    private OpenTabInterface openTabInterface;

    public TreeFragment() {
    }

    private ArrayAdapter<String> adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The instanceof test leaves openTabInterface null for any other host instead of
            // throwing.
            if (context instanceof OpenTabInterface) {
                openTabInterface = (OpenTabInterface) context;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bound to this fragment's lifecycle, so Back goes to tree history only while the fragment
        // is active; with no history left it goes on to the host, which leaves the tree.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Disabling the callback before re-dispatching stops the dispatcher from calling
                // this same callback again, so the press goes on to the next handler.
                if (arHistory.isEmpty()) {
                    setEnabled(false);
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    return;
                }
                TreeFragment.this.onBackPressed();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_aeuletter, container, false);

        lv = view.findViewById(R.id.tvList);
        tvFooter = view.findViewById(R.id.tvInfo);

        // Clearing first drops entries left by an earlier view or instance, since the map is
        // static. Each value is a new Person built from the Family entry.
        persons2.clear();
        for (Map.Entry<Integer, Person> entry : Family.persons.entrySet()) {
            persons2.put(entry.getKey(), new Person(entry.getValue()));
        }
        Bundle args = getArguments();
        if (args != null) {
            // The head is looked up only for positive ids; refreshArray looks it up again in any
            // case.
            aeuletId = args.getInt(ARG_ID, -1);

            if (aeuletId > 0) {
                aeuletHead = persons2.get(aeuletId);
            }
        }

        arr = new ArrayList<>();
        arri = new ArrayList<>();
        // The adapter is backed directly by arr, so refreshArray changes the list in place and
        // notifyDataSetChanged is enough to redraw.
        adapter = new ArrayAdapter<String>(requireContext(), R.layout.aeuletter_tree_item, arr) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);

                // Set custom text size here
                textView.setTextSize(fontSize);
                // arri is kept in step with arr, so the same position gives the id of the person
                // on this row.
                int pid = arri.get(position);

                Person pp = persons2.get(pid);
                if (pp != null) {
                    if (pp.sex == Person.SEX_MALE) {
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary)); // Мужчины
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.colorRed)); // Женщины
                    }
                } else {
                    textView.setTextColor(getResources().getColor(R.color.colorText)); // окрассить мужей(жен)
                }
                return view;
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View itemClicked, int pos,
                                    long id) {
                onTreeItemClick(pos);
            }
        });
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(requireContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at 16 with a scale factor of 1.25 the size becomes 20; at 48 with a
                // factor of 1.2 it would be 57.6 and is clamped to 50.
                fontSize *= detector.getScaleFactor();

                // Limit the font size range
                fontSize = Math.max(10, Math.min(fontSize, 50));
                // Redraws the visible rows so getView applies the new size.
                adapter.notifyDataSetChanged();

                return true;
            }
        });

        // Without this the list would not pass touches to the pinch detector.
        lv.setScaleGestureDetector(scaleGestureDetector);
        arHistory = new ArrayList<>();

        return view;
    }
    /**
     * Measures how much text fits in a row of the given width and logs when it meets the first row
     * text that is too wide. It only logs; no row is changed or removed.
     */
    private void filterAndShow(int width) {
        TextView tv = (TextView) LayoutInflater.from(requireContext()).inflate(R.layout.aeuletter_tree_item, lv, false);
        // Measuring with an exact width lets the inflated row apply its own padding, so listWidth
        // is the space left for text.
        tv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int listWidth = tv.getMeasuredWidth()- tv.getPaddingLeft()-tv.getPaddingRight();
        Paint myPaint = tv.getPaint();

        for (String s : arr) {
            float textWidth = myPaint.measureText(s);

            if (textWidth > listWidth) {
                Log.d("myLogs", "Сыймайды");
                break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (aeuletId > 0) {
            // The width is read in a posted task because lv may not be laid out yet. The task runs
            // after the synchronous refreshArray below, so arr is already filled when it is
            // checked.
            lv.post(new Runnable() {
                @Override
                public void run() {
                    int widthMeasureSpec = lv.getWidth() - lv.getPaddingLeft() - lv.getPaddingRight();
                    filterAndShow(widthMeasureSpec);
                }
            });

            refreshArray(false);
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshArray(boolean onlyRefresh) {
        temp = new HashSet<>();
        aeuletHead = persons2.get(aeuletId);

        if (aeuletHead == null) {
            return;
        }
        // Levels must be set first, because makeTreeWithSpaces copies each person's lvl into its
        // rows.
        setLevels(aeuletHead, 0);
        // makeTreeWithSpaces treats flag == 1 as a visited mark, so every mark is cleared before
        // the walk starts.
        for (Person person : persons2.values()) {
            person.flag = 0;
        }

        treeRows = makeTreeWithSpaces(aeuletHead, false);
        // shortening changes only lvl. It runs before addSymbolToTree because the connectors are
        // drawn from the final levels.
        shortening();

        // With onlyRefresh the rows and levels are rebuilt, but arr, arri and the footer keep
        // their old content.
        if (onlyRefresh) {
            return;
        }

        addSymbolToTree();

        arr.clear();
        arri.clear();
        for (TreeRow tr : treeRows) {
            arr.add(tr.name);
            arri.add(tr.id);
        }

        int count = getCount(aeuletId, false); // просто мужчины? жены...
        int countWithInLaws = getCount(aeuletId, true); // мужчины с зятьями, невестками
        // Both counts read Family.persons, not persons2. Example: count 10 and countWithInLaws 13
        // append the label followed by 3; equal counts leave the suffix empty.
        String inLaws = countWithInLaws > count ? (getString(R.string.lbl_and_son_in_law) + (countWithInLaws - count)) : "";
        tvFooter.setText(getString(R.string.msg_total_mans, count, inLaws));
    }

    /**
     * товарищ заходит слишком глубоко и много остается пустых. Если так убрать N пустых рядов
     */
    private void shortening() {
        // n counts the links down a chain of single children from the head, starting at -1.
        // Example: for head→A→B→C where C has two children, the loop runs three times, n ends at 2
        // and every row's lvl drops by 1. For head→A→B where B has two children, n is 1 and
        // nothing moves.
        int n = -1;

        Person[] childs = persons2.get(aeuletHead.id).getChildren();
        while (childs.length == 1) {
            childs = persons2.get(childs[0].id).getChildren();
            n += 1;
        }

        Log.d("myLogs", "n=" + n);
        if (n > 0) {
            // Rows can end at lvl 0 or below; addSymbolToTree gives such rows no prefix.
            for (TreeRow tr : treeRows) {
                Log.d("myLogs", tr.name + ": " + tr.lvl);
                tr.lvl -= (n - 1);
            }
        }
    }



    /**
     * Проставляет каждому человеку его уровень (lvl)
     *
     * @param person текущий человек (можно указать и 1 мужчину, это не важно)
     * @param lvl    его уровень (передавать 0)
     */
    public void setLevels(Person person, int lvl) {
        if (person == null) {
            return;
        }
        // Each generation adds one, through sons and daughters alike, so lvl is the depth below
        // the person first passed in.
        person.lvl = lvl;
        // Sons are followed without the temp check; ids missing from persons2 are skipped.
        for (int id : person.boys) {
            Person current = persons2.get(id);
            if (current != null) {
                setLevels(current, lvl + 1);
            }
        }

        for (int id : person.girls) {
            Person current = persons2.get(id);
            if (current == null) {
                continue;
            }
            // дублирование вечный цикл
            if (temp.contains(current.id)) {
                Log.d("myLogs", getString(R.string.recurrence) + current.getFullAA());
                // break also skips the remaining daughters of this person, not only the repeated
                // one.
                break;
            } else {
                // Each daughter id is recorded before descending, so meeting her again on another
                // path stops the recursion there.
                temp.add(current.id);
            }

            setLevels(current, lvl + 1);
        }
    }

    /**
     * Составляет список строк дерева с их уровнями
     *
     * @param person    текущий
     * @param fromChild был ли переход с ребенка на родителя или сразу
     * @return дерево с пробелами
     */
    public ArrayList<TreeRow> makeTreeWithSpaces(Person person, boolean fromChild) {
        ArrayList<TreeRow> tree = new ArrayList<>();

        // A person already emitted returns an empty list, so someone reachable along two paths
        // appears once, at the first place met.
        if (person.flag == 1) {
            return tree;
        }
        person.flag = 1;

        // A man with spouses gets one "name+spouse" row per spouse, each followed only by children
        // whose mother is that spouse. Children whose mother matches none of his listed spouses
        // are not shown. If none of his spouses is in persons2, he gets no row at all.
        if (person.sex == Person.SEX_MALE) { // мужчина
            if (!person.spouses.isEmpty()) {
                for (int sp : person.spouses) {
                    Person spouse = persons2.get(sp);
                    if (spouse == null) {
                        continue;
                    }

                    tree.add(new TreeRow(person.id, person.lvl, person.aa + "+" + spouse.aa));
                    for (Integer id : person.getChilds()) {
                        Person child = persons2.get(id);
                        if ((child == null) || (child.mother != spouse.id)) {
                            continue;
                        }

                        tree.addAll(makeTreeWithSpaces(child, false));
                    }
                }
            } else {
                // A man without spouses gets a single row followed by all of his children found in
                // persons2.
                tree.add(new TreeRow(person.id, person.lvl, person.aa));
                for (int sp : person.getChilds()) {
                    Person child = persons2.get(sp);

                    if (child == null) {
                        continue;
                    }
                    tree.addAll(makeTreeWithSpaces(child, false));
                }
            }
        } else { //FEMALE
            // A woman gets one row: her name, plus her spouses' names in braces separated by
            // commas when she has spouses. Only her children whose father is 0 follow; children
            // with a father id set are skipped here.
            if (person.spouses.isEmpty()) {
                tree.add(new TreeRow(person.id, person.lvl, person.aa));
            } else {
                StringBuilder buf = new StringBuilder();
                for (int sp : person.spouses) {
                    Person spouse = persons2.get(sp);
                    if (spouse == null) {
                        continue;
                    }
                    buf.append(spouse.aa).append(",");
                }
                if (buf.length() > 0) {
                    // Drops the trailing comma. If no spouse was found in persons2 the braces stay
                    // empty, as in "X{}".
                    buf.deleteCharAt(buf.length() - 1);
                }
                tree.add(new TreeRow(person.id, person.lvl, person.aa + "{" + buf + "}"));
            }

            for (int sp : person.getChilds()) {
                Person child = persons2.get(sp);

                if ((child == null) || (child.father != 0)) {
                    continue;
                }
                tree.addAll(makeTreeWithSpaces(child, false));
            }
        }
        return tree;

    }

    /**
     * Задача сделать «дерево» - ├└│ символы для пробелов
     *
     */
    public void addSymbolToTree() {
        // i follows the row's index in treeRows, so the index-based helpers inspect the same row.
        int i = 0;

        for (TreeRow row : treeRows) {
            StringBuilder sb = new StringBuilder();

            // Each column below the row's level is three characters wide. The column next to the
            // name gets a connector glyph plus two dashes; any other column gets a glyph or space
            // plus two spaces.
            for (int j = 0; j < row.lvl; j++) {
                // c starts as a space (32), so a column with no earlier row at that level stays
                // blank.
                int c = 32;
                // When found, this row's lvl always equals j, so the test below asks whether j is
                // the column just left of the name.
                int parentIdx = getParentIdx(i, j);
                if (parentIdx >= 0) {
                    int parentLvl = treeRows.get(parentIdx).lvl;
                    // In the parent column the glyph depends on whether this row is the parent's
                    // last child, so the last child closes the branch.
                    if (row.lvl == parentLvl + 1) {
                        if (isLastChild(i)) {
                            c = 9492;
                        } else {
                            c = 9500;
                        }
                    } else {

                        // For a column further left, the nearest earlier row at level j+1 is the
                        // ancestor on this row's path. A vertical bar is drawn only while that
                        // ancestor still has later siblings below.
                        int lastChildIndex = getParentIdx(i, j + 1);
                        boolean isLast = isLastChild(lastChildIndex);
                        if (!isLast) {
                            c = 9474;
                        }
                    }
                }

                if (c==9500||c==9492){
                    sb.append((char) c).append('─').append('─');
                }else {
                    sb.append((char) c).append("  ");
                }
            }

            // After this, arr holds the drawn text; onTreeItemClick strips the prefix again.
            row.name = sb + row.name;
            i++;
        }
    }

    /**
     * меню действий для выбранной строки дерева
     */
    private void onTreeItemClick(int position) {
        int id = arri.get(position);
        String name = arr.get(position);

        // The prefix ends with a connector and two dashes, so skipping two characters from the
        // first dash leaves the bare row text. A row without dashes is left as it is.
        if (name.indexOf('─') > 0) {
            name = name.substring(name.indexOf('─') + 2);
        }

        StringBuilder ss = new StringBuilder();
        // The shape of the row text decides the menu. "X+Y" is a man with a wife and offers
        // children; "X{Y,Z}" is a woman with spouses and offers a spouse; a bare name offers a
        // spouse, a son and a daughter.
        if (name.contains("+")) {
            ss.append(getString(R.string.lbl_add_son)).append(";");
            ss.append(getString(R.string.lbl_add_girl)).append(";");
        } else if (name.contains("{")) {
            ss.append(getString(R.string.lbl_add_spouse)).append(";");
        } else {
            ss.append(getString(R.string.lbl_add_spouse)).append(";");
            ss.append(getString(R.string.lbl_add_son)).append(";");
            ss.append(getString(R.string.lbl_add_girl)).append(";");
        }

        String husband;
        String spouse;
        // For "X{Y,Z}", husband holds the woman's own name X and spouse holds "Y,Z}", which the
        // loop below splits.
        if (name.contains("+")) {
            husband = name.substring(0, name.indexOf("+"));
            spouse = name.substring(name.indexOf("+") + 1);
        } else if (name.contains("{")) {
            husband = name.substring(0, name.indexOf("{"));
            spouse = name.substring(name.indexOf("{") + 1);
        } else {
            husband = name;
            spouse = "";
        }

        ss.append(getString(R.string.lbl_go_to_profile, husband)).append(";");
        if (!spouse.isEmpty()) {
            // Example: "Y,Z}" gives options for Y inside the loop and leaves "Z}"; the brace is
            // then cut off to give Z.
            while (spouse.contains(",")) {
                String tmp = spouse.substring(0, spouse.indexOf(","));
                ss.append(getString(R.string.lbl_go_to_profile, tmp)).append(";");
                ss.append(getString(R.string.lbl_show_aeulet_tree, tmp)).append(";");

                spouse = spouse.substring(spouse.indexOf(",") + 1);
            }
            if (spouse.contains("}")) {
                spouse = spouse.substring(0, spouse.length() - 1);
            }
            ss.append(getString(R.string.lbl_go_to_profile, spouse)).append(";");
            ss.append(getString(R.string.lbl_show_aeulet_tree, spouse)).append(";");

        }

        // The labels were joined with ';', so splitting gives one dialog item per label, in the
        // order added.
        String[] options = ss.toString().split(";");

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.lbl_select_action)
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String lang = LocaleHelper.getSavedLanguage(requireContext());
                        // The chosen label is upper-cased here, and the add labels it is tested
                        // against are upper-cased too.
                        String activ = options[which].toUpperCase(Locale.getDefault());
                        String profile = getString(R.string.lbl_word_profile);
                        String tree = getString(R.string.lbl_word_tree);

                        if (activ.contains(getString(R.string.ttl_add).toUpperCase(Locale.getDefault()))) {
                            PersonEditDialog pe = new PersonEditDialog();
                            Bundle bun = new Bundle();
                            bun.putInt("CurrentPerson", id);
                            // The mode is picked by whichever add label the chosen text contains.
                            if (activ.contains(getString(R.string.lbl_add_spouse).toUpperCase(Locale.getDefault()))) {
                                bun.putInt("Mode", PersonListDialog.PLDM_ADD_SPOUSE);
                            } else if (activ.contains(getString(R.string.lbl_add_son).toUpperCase(Locale.getDefault()))) {
                                bun.putInt("Mode", PersonListDialog.PLDM_ADD_SON);
                            } else if (activ.contains(getString(R.string.lbl_add_girl).toUpperCase(Locale.getDefault()))) {
                                bun.putInt("Mode", PersonListDialog.PLDM_ADD_DAUGHTER);
                            }
                            pe.setArguments(bun);
                            pe.show(getParentFragmentManager(), "ddd");
                        } else if (activ.contains(profile)) {
                            String s;
                            // The name sits at a different word of the localized label: the first
                            // word for "kk", the last for "ru", otherwise the third word cut at
                            // the ’ mark.
                            String[] words = activ.trim().split("\\s+");
                            if (lang.equals("kk")) {
                                s = words[0];
                            } else if (lang.equals("ru")) {
                                s = words[words.length - 1];
                            } else {
                                s = words[2];
                                s = s.substring(0, s.indexOf("’"));
                            }

                            // A name equal to the row's own person opens that person; any other
                            // name is resolved to a spouse id by getSpouseId on the row's person.
                            if (s.equals(husband.toUpperCase(Locale.getDefault()))) {
                                if (openTabInterface != null) {
                                    openTabInterface.openTab(id, true, 1);
                                }
                            } else {
                                Person pp = persons2.get(id);
                                if (pp != null) {
                                    int spouseId = pp.getSpouseId(s);
                                    if (openTabInterface != null) {
                                        openTabInterface.openTab(spouseId, true, 1);
                                    }
                                }
                            }
                        } else if (activ.contains(tree)) {
                            String s;
                            // Same word picking as for profiles, except that the non-kk, non-ru
                            // case takes the second word as it is.
                            String[] words = activ.trim().split("\\s+");

                            if (lang.equals("kk")) {
                                s = words[0];
                            } else if (lang.equals("ru")) {
                                s = words[words.length - 1];
                            } else {
                                s = words[1];
                            }

                            Person pp = persons2.get(id);
                            // Stays 0 when the row's person is missing, and that 0 is then passed
                            // to getMainParent.
                            int spouseId = 0;
                            if (pp != null) {
                                spouseId = pp.getSpouseId(s);
                            }

                            // перейти к роду этого человека
                            arHistory.add(aeuletId);
                            // The current head was pushed just above, before these checks, so it
                            // stays in history even when the tree is not switched.
                            int mp = Person.getMainParent(spouseId);
                            // The new head is the id Person.getMainParent returns for the spouse.
                            // It is accepted only when positive and when Person.getAA gives a
                            // non-empty name for it.
                            if ((mp > 0) && !Person.getAA(mp).isEmpty()) {
                                aeuletId = mp;
                                aeuletHead = persons2.get(mp);
                                if (aeuletHead != null) {
                                    AppCompatActivity activity = (AppCompatActivity) requireActivity();
                                    ActionBar actionBar = activity.getSupportActionBar();
                                    if (actionBar != null) {
                                        actionBar.setTitle(getString(R.string.lbl_aeuleti, aeuletHead.aa));
                                        // Shows the Up arrow, which onOptionsItemSelected routes
                                        // to onBackPressed.
                                        actionBar.setDisplayHomeAsUpEnabled(true);
                                        actionBar.setDisplayShowHomeEnabled(true);
                                    }

                                    // Rebuilds the rows and footer for the new head;
                                    // notifyDataSetChanged then redraws the list from the refilled
                                    // arr.
                                    refreshArray(false);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.ttl_cancel, null)
                .show();
    }

    /**
     * Steps back to the previous head on the history stack. An empty stack does nothing, and a
     * popped id that fails the same checks as in the menu is dropped without changing the view.
     */
    public void onBackPressed() {

        if ((arHistory!=null)&&(arHistory.size()>0)) {
            int pos = arHistory.size() - 1;
            int lastId = arHistory.get(pos);
            arHistory.remove(pos);

            if ((lastId>0)&&(!Person.getAA(lastId).isEmpty())) {
                aeuletId = lastId;
                aeuletHead = persons2.get(lastId);
                if (aeuletHead != null) {
                    AppCompatActivity activity = (AppCompatActivity) requireActivity();
                    ActionBar actionBar = activity.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(getString(R.string.lbl_aeuleti, aeuletHead.aa));
                    }
                    refreshArray(false);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void treeView() {
    }

    private void openTab(int id, String frag) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("name", frag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Item 2 calls treeView, and the Up button goes back one tree. Every case still reaches
        // super, so the result is whatever the base class returns.
        switch (item.getItemId()) {
            case 2:
                treeView();
                break;
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Функция, которая возвращает всех потомков человека с определенным id
     *
     * @param id id человека, чьих потомков нужно вернуть
     * @return строка, состоящая из всех id потомков разделенная ','
     */
    public static String getList(int id, boolean withSpouseGirl) {
        // Builds a comma-separated list of ids: the person, the spouses, each son's full list
        // recursively, each daughter's id, and with withSpouseGirl also the daughters' spouses.
        // Daughters' own children are not followed. Example: person 1 with spouse 2, son 3 with no
        // family and daughter 4 married to 5 gives "1,2,3,4,5" with the flag and "1,2,3,4"
        // without.
        Person p = persons2.get(id);

        if (p == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(id).append(",");
        for (int sp : p.spouses) {
            sb.append(sp).append(",");
        }

        if (p.boys != null) {
            for (Integer sp : p.boys) {
                sb.append(getList(sp, withSpouseGirl)).append(",");
            }
        }

        if (p.girls != null) {
            for (Integer sp : p.girls) {
                sb.append(sp).append(",");
                if (withSpouseGirl) {
                    Person spouse = persons2.get(sp);
                    if ((spouse != null) && (spouse.spouses != null)) {
                        for (Integer ss : spouse.spouses) {
                            sb.append(ss).append(",");
                        }
                    }
                }
            }
        }

        // Every piece ends with a comma, so dropping the last character removes the final one.
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Функция которая возвращает количество потомков определенного человека
     *
     * @param id id человека, чьих потомков нужно посчитать
     * @return количество потомков
     */
    public static int getCount(int id, boolean withSpouseGirl) {
        // Reads Family.persons rather than persons2 and counts in the same shape as getList: self,
        // spouses, sons recursively, daughters, and optionally the daughters' spouses. Example:
        // the family from getList gives 4, or 5 with withSpouseGirl.
        Person p = Family.persons.get(id);
        if (p == null) {
            return 0;
        }

        int count = 1; // для входящего человека
        if (p.spouses != null) {
            count += p.spouses.size(); // для жены
        }

        if (p.boys != null) {
            for (Integer sp : p.boys) {
                count += getCount(sp, withSpouseGirl);
            }
        }
        if (p.girls != null) {
            count += p.girls.size();
            if (withSpouseGirl) {
                for (Integer sp : p.girls) {
                    Person spouse = Family.persons.get(sp);
                    if ((spouse != null) && (spouse.spouses != null)) {
                        count += spouse.spouses.size();
                    }
                }
            }
        }
        return count;
    }


    /**
     * определяет, был ли это последний потомок
     *
     * @param currentIndex текущий индекс
     * @return true/false
     */
    private boolean isLastChild(int currentIndex) {
        // Finds the nearest earlier row one level up, then scans forward from it until a row at or
        // above that level ends the branch, remembering the last row at this row's level. Example:
        // with levels [0,1,2,1], row 1 is not last because row 3 follows at level 1, while row 3
        // is last.
        int currentLvl = treeRows.get(currentIndex).lvl;
        int parentIndex = getParentIdx(currentIndex, currentLvl - 1);
        int parentLvl = treeRows.get(parentIndex).lvl;

        if (parentIndex < 0) {
            return false;
        }
        int maxIndex = currentIndex;
        for (int i = parentIndex + 1; i < treeRows.size(); i++) {
            TreeRow item = treeRows.get(i);
            if (item.lvl <= parentLvl) { // Если дошли до родителя родителя
                break;
            }
            if (item.lvl == currentLvl) {
                maxIndex = i;
            }
        }
        return maxIndex == currentIndex;
    }

    /**
     * Return текущий родительский индекс
     *
     * @param startIndex стартовый индекс
     * @param lvl        его уровень
     * @return должен равен -1 в конце
     */
    public int getParentIdx(int startIndex, int lvl) {
        // Walks back from the row before startIndex to the nearest row whose lvl equals lvl
        // exactly; returns -1 when there is none.
        int i = startIndex - 1;
        while ((i >= 0) && (treeRows.get(i).lvl != lvl)) {
            i--;
        }
        return i;
    }

    /**
     * A ListView that passes every touch to the pinch detector first and then handles it normally,
     * so scrolling and taps keep working while pinching resizes the text.
     */
    public static class CustomListView extends ListView {
        private ScaleGestureDetector scaleGestureDetector;

        public CustomListView(Context context) {
            super(context);
        }

        /**
         * The constructor used when the view is inflated from a layout.
         */
        public CustomListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setScaleGestureDetector(ScaleGestureDetector detector) {
            this.scaleGestureDetector = detector;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (scaleGestureDetector != null) {
                // The detector's result is ignored; the event always goes on to the ListView.
                scaleGestureDetector.onTouchEvent(ev);
            }
            return super.onTouchEvent(ev);
        }
    }
}
