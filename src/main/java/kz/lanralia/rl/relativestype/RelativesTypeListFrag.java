/*
 * Shows the relation types that apply to one person, filtered by that person's sex, sorted, and
 * searchable, with a count of matching relatives for each type. The list is rebuilt in onResume
 * only while the static needUpdate flag is set, and each rebuild queues one counting task per row
 * on a single worker thread, whose results are posted back to the UI thread for the row and the
 * running total. A tap opens the relatives of that type through PersonEditInterface, and a long
 * press enters a selection mode that the edit and delete menu items act on. sendToBase compares
 * the current types with a bundled JSON asset and sends the ones that differ to a server URL.
 */
package kz.lanralia.rl.relativestype;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.Main;
import kz.lanralia.rl.R;
import kz.lanralia.rl.Utils;
import kz.lanralia.rl.internet.NetworkUtils;
import kz.lanralia.rl.person.Person;
import kz.lanralia.rl.person.PersonEditInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is given this fragment as its RelativesTypeInt, and onClickItem and onLongClickItem
 * are the overrides of that interface.
 */
public class RelativesTypeListFrag extends Fragment implements RelativesTypeInt {

    /**
     * The flag passed is true whenever the list is not in selection mode (onPrepareOptionsMenu, a
     * cancelling tap and delete) and false when a long press starts selection.
     */
    public interface RelativesTypeListMainInt {
        void relativesTypeListMenu(boolean b);
    }

    /**
     * Set in onAttach only when the host implements the interface, so every use checks it for
     * null.
     */
    private RelativesTypeListMainInt listener;
    private PersonEditInterface personEditInterface;
    private TextView tvInfo;


    /**
     * Sum of the counts from tasks that have finished so far; reset to 0 at the start of each
     * round of calculations.
     */
    private int totalCount=0;

    private int prsId;
    /**
     * Stays 0 when the person is not found, so the filter in onResume then keeps only types whose
     * kimge is 0.
     */
    private int sex=0;

    private ArrayList<RelativesType> list;
    private RelativesTypeAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Static, so it is shared by every instance; onCreateView sets it so that the first onResume
     * fills the list.
     */
    public static boolean needUpdate;

    /**
     * One thread, so the counting tasks run one after another in the order they were submitted.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.activity_relatives_type_list, container, false);

        Bundle bundle=this.getArguments();
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments Bundle; a missing PrsId gives 0.
        prsId=bundle.getInt("PrsId",0);
        String prsName=bundle.getString("PrsName");


        Person person=Family.persons.get(prsId);
        if(person==null){
            Log.d("myLogs","person is null!");
        }else{
            sex=person.sex;
        }

        // Only when the default language is kk does the name get the ending from Utils.getEndWord
        // before it goes into the title.
        if (Locale.getDefault().getLanguage().equals("kk")) {
            prsName+=Utils.getEndWord(prsName);
        }
        AppCompatActivity activity=(AppCompatActivity)requireActivity();
        ActionBar ab=activity.getSupportActionBar();
        if(ab!=null){
            String s=getString(R.string.lbl_relatives2, prsName);
            ab.setTitle(s);
        }


        // The same list object is handed to the adapter and refilled in place in onResume.
        list=new ArrayList<>();
        needUpdate=true;

        adapter=new RelativesTypeAdapter(getContext(),this,list,sex);

        layoutManager=new LinearLayoutManager(requireContext());

        RecyclerView recyclerView=v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        tvInfo=v.findViewById(R.id.tvInfo);

        EditText etSearch=v.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the adapter is refiltered on each keystroke.
                adapter.filterList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ImageButton ibClear=v.findViewById(R.id.ibClear);
        ibClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which calls filterList("") through the
                // watcher above.
                etSearch.setText("");
            }
        });

        return v;
    }

    /**
     * Submits one task per row; pos is copied so each lambda keeps its own index. The total in
     * tvInfo grows as tasks finish: counts of 2, 0 and 5 show 2, then 2, then 7.
     */
    private void startCalculations(ArrayList<RelativesType> list) {
        totalCount=0;
        for (int i = 0; i < list.size(); i++) {
            int pos=i;
            executorService.submit(() -> {
                int amount=calculateAmount(list.get(pos));
                totalCount+=amount;

                requireActivity().runOnUiThread(() -> {
                    // Обновляем адаптер на главном потоке
                    adapter.updateAmount(pos, amount);

                    tvInfo.setText(requireContext().getResources().getString(R.string.msg_total_mans, totalCount,""));
                });

            });
        }

    }

    private int calculateAmount(RelativesType relativesType) {
        // The starting set holds only the current person's id.
        HashSet<Integer> stIn = new HashSet<>(Collections.singleton(prsId));
        Relatives rel=new Relatives();

        // The count is the size of the collection that getRelatives returns.
        return rel.getRelatives(stIn, relativesType,0).size();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Each cast is guarded by instanceof, so a host that implements neither interface leaves
        // both fields null.
        try{
            if(context instanceof RelativesTypeListMainInt)
                this.listener=(RelativesTypeListMainInt) context;
            if(context instanceof PersonEditInterface)
                this.personEditInterface=(PersonEditInterface) context;
        }catch(ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's onPrepareOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The counting tasks still queued are dropped along with the worker thread.
        executorService.shutdownNow();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(adapter!=null && listener!=null){
            listener.relativesTypeListMenu(!adapter.selectedMode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Invalidating the menu leads to onPrepareOptionsMenu, which tells the host whether
        // selection mode is on.
        requireActivity().invalidateOptionsMenu();

        // The flag is cleared first, so returning to this screen keeps the current list and counts
        // unless something sets needUpdate again.
        if(needUpdate){
            needUpdate=false;
            list.clear();
            for(RelativesType rt:Family.relTypes.values()){
                // With sex 1, types with kimge 0 or 1 are kept and all others are left out.
                if(rt.kimge==0 || rt.kimge==sex){
                    list.add(rt);
                }
            }

            Collator collator = Collator.getInstance(new Locale("kk", "KZ"));
            // Types whose id lies from RELTYPE_AEULET to RELTYPE_GIRL come first in ascending id
            // order; all others follow, ordered by name aa under the Kazakh collator.
            list.sort((rt1, rt2) -> {
                boolean isCore1 = rt1.id >= Relatives.RELTYPE_AEULET && rt1.id <= Relatives.RELTYPE_GIRL;
                boolean isCore2 = rt2.id >= Relatives.RELTYPE_AEULET && rt2.id <= Relatives.RELTYPE_GIRL;

                if (isCore1 && !isCore2) {
                    return -1;
                }else if (!isCore1 && isCore2) {
                    return 1;
                }else if (isCore1) {
                    return Integer.compare(rt1.id, rt2.id);
                }else {
                    return collator.compare(rt1.aa, rt2.aa);
                }

            });

            adapter.updateList(list);

            // Recover the position of the RecyclerView
            if (Main.savedPosition >= 0) {
                // The saved View's top is the pixel offset of the first visible row; when no View
                // was saved the row is aligned to the top.
                int topOffset = (Main.savedOffset != null) ? Main.savedOffset.getTop() : 0;
                layoutManager.scrollToPositionWithOffset(Main.savedPosition, topOffset);
            }

            // Counts are recalculated after each rebuild, because positions in the sorted list may
            // have changed.
            startCalculations(list);
        }
    }

    /**
     * Обработка нажатия на элемент списка
     * @param id
     */
    @Override
    public void onClickItem(int id) {
        // Outside selection mode a tap opens the tapped type; in selection mode any tap only
        // cancels the selection.
        if(!adapter.selectedMode){
            for(int i=0;i< list.size();i++){
                RelativesType rt= list.get(i);
                if(rt.id==id){
                    // Save the position of the RecyclerView
                    Main.savedPosition = layoutManager.findFirstVisibleItemPosition();
                    Main.savedOffset = layoutManager.findViewByPosition(Main.savedPosition);

                    InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    // Passes the type's name aa; personEditInterface is used without a null check,
                    // so the host must implement it.
                    personEditInterface.showList(333, prsId, rt.aa, Main.ViewType.RELATIVE_TYPE_LIST);
                    return;
                }
            }


        }else{
            adapter.selectedMode=false;
            if(listener!=null)
                listener.relativesTypeListMenu(true);
            adapter.selectedPos=-1;
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onLongClickItem(int position) {
        if(listener!=null)
            listener.relativesTypeListMenu(false);
        // The stored position is what edit and delete later use as an index into list.
        adapter.selectedMode=true;
        adapter.selectedPos=position;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Add and edit start at once; delete runs only after the user confirms in the dialog.
        switch(item.getItemId()){
            case 1: // Menu add
                add();
                break;
            case 2: // Menu edit
                edit();
                break;
            case 3: // Menu delete
                new AlertDialog.Builder(requireContext())
                        .setTitle(R.string.ttl_delete)
                        .setMessage(R.string.msg_ask_delete)
                        .setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                delete();
                            }
                        })
                        .setNegativeButton(R.string.lbl_no,null)
                        .show();

                break;
        }

        // The superclass result is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Удаление выбранного типа родства
     */
    public void delete() {
        // Requires a valid selectedPos from a long press; with -1, list.get throws.
        int pos=adapter.selectedPos;
        int id=list.get(pos).id;
        // The type is removed from the shared Family.relTypes by id, as well as from this screen's
        // list.
        Family.relTypes.remove(id); // Remove from dictionary

        list.remove(pos);

        if(listener!=null)
            listener.relativesTypeListMenu(true);

        adapter.selectedPos=-1;
        adapter.selectedMode=false;
        adapter.notifyDataSetChanged();
    }

    public void edit() {
        // Like delete, this relies on a valid selectedPos set by a long press.
        int pos=adapter.selectedPos;
        Intent intent=new Intent(requireContext(), RelativesTypeEdit.class);
        intent.putExtra("id",list.get(pos).id);
        startActivity(intent);
    }

    /**
     * Добавление нового элемента
     */
    public void add() {
        Intent intent=new Intent(requireContext(),RelativesTypeEdit.class);
        // Id 0 with an empty name and descr is passed here, where edit passes the selected type's
        // real id.
        intent.putExtra("id",0);
        intent.putExtra("name","");
        intent.putExtra("descr","");
        startActivity(intent);
    }

    public void sendToBase() {
        // A local executor separate from the field one; shutdown at the end still lets this single
        // task finish.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Taken here: the screen is being left, so the fragment may be detached when the task runs.
        android.content.res.AssetManager assets = requireActivity().getAssets();
        executorService.execute(() -> {
            try {
                // Read JSON array from asset
                InputStream inputStream = assets.open("reltypes_kk.json");
                // The buffer size is taken from available(), and the asset is read with one read
                // call.
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                String json = new String(buffer, StandardCharsets.UTF_8);

                // Parse JSON text into JSONObject
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("items");

                // Convert RelativesType list to JSONArray
                JSONArray jsonArray2 = new JSONArray();
                for (RelativesType rt : Family.relTypes.values()) {
                    // kimge 0 maps to "all" and 1 to "man"; every other value maps to "woman".
                    String kimge = (rt.kimge == 0) ? "all" : (rt.kimge == 1) ? "man" : "woman";

                    JSONObject object = new JSONObject();
                    object.put("id", rt.id);
                    object.put("for-whom", kimge);
                    object.put("name", rt.aa);
                    object.put("descr", rt.description);


                    JSONArray rules = new JSONArray();
                    for (RelativesRule rule : rt.rules) {
                        JSONObject jsonRule = new JSONObject();
                        jsonRule.put("id", rule.ruleNum);
                        jsonRule.put("name", rule.ruleName);
                        jsonRule.put("kimning", rule.kimning);
                        jsonRule.put("kimnen", rule.kimnen);
                        jsonRule.put("age", rule.age);
                        jsonRule.put("kimi", rule.kimi);
                        jsonRule.put("kimdi", rule.kimdi);
                        jsonRule.put("action", rule.action);
                        rules.put(jsonRule);
                    }
                    object.put("subItems", rules);

                    jsonArray2.put(object);
                }


                // Only current types that match no asset item are collected; asset items missing
                // from the current set are not reported.
                List<JSONObject> diffItems = findMismatchedItems(jsonArray, jsonArray2);
                if(diffItems.size()>0){
                    JSONArray jsonArray3 = new JSONArray();
                    for(int i=0;i<diffItems.size();i++){
                        jsonArray3.put(diffItems.get(i));
                    }

                    JSONObject jsonObject2=new JSONObject();
                    // The differing items are wrapped under "items", the same key the asset uses.
                    jsonObject2.put("items",jsonArray3);

                    // The JSON goes URL-encoded as the value of txt.
                    String url=Main.mainURL+"rl/rl_set_reltype.php?gid="+Main.gid
                            +"&txt="+Uri.encode(jsonObject2.toString());
                    Log.d("myLogs","url="+url);

                    NetworkUtils.fetchData(url);
                }else{
                    // Logged when every current type matches an asset item, and nothing is sent.
                    Log.d("myLogs","екеуі бірдей");
                }


            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        });
        // Rejects new tasks but lets the one already submitted run to completion.
        executorService.shutdown();
    }

    /**
     * Linear search of jsonArray1 for each item of jsonArray2. Example: asset [A, B] and current
     * [A, C] return [C].
     */
    public  List<JSONObject> findMismatchedItems(JSONArray jsonArray1, JSONArray jsonArray2) throws JSONException {
        List<JSONObject> mismatchedItems = new ArrayList<>();

        for (int i = 0; i < jsonArray2.length(); i++) {
            JSONObject item2 = jsonArray2.getJSONObject(i);
            boolean itemMatchFound = false;
            for (int j = 0; j < jsonArray1.length(); j++) {
                JSONObject item1 = jsonArray1.getJSONObject(j);
                if (areItemsEqual(item1, item2)) {
                    itemMatchFound = true;
                    break;
                }
            }
            if (!itemMatchFound) {
                mismatchedItems.add(item2);
            }
        }

        return mismatchedItems;
    }


    private boolean areItemsEqual(JSONObject item1, JSONObject item2) throws JSONException {
        // The id field is not compared, so a renumbered type with the same content still counts as
        // equal; a missing key throws JSONException, which ends sendToBase's task.
        if (!item1.getString("name").equals(item2.getString("name")) ||
                !item1.getString("for-whom").equals(item2.getString("for-whom")) ||
                !item1.getString("descr").equals(item2.getString("descr"))) {
            return false;
        }

        JSONArray subItems1 = item1.getJSONArray("subItems");
        JSONArray subItems2 = item2.getJSONArray("subItems");

        // After the lengths match, each sub-item of the first array must equal some sub-item of
        // the second, in any order.
        if (subItems1.length() != subItems2.length()) {
            return false;
        }

        for (int i = 0; i < subItems1.length(); i++) {
            JSONObject subItem1 = subItems1.getJSONObject(i);
            boolean subItemMatchFound = false;
            for (int j = 0; j < subItems2.length(); j++) {
                JSONObject subItem2 = subItems2.getJSONObject(j);
                if (areSubItemsEqual(subItem1, subItem2)) {
                    subItemMatchFound = true;
                    break;
                }
            }
            if (!subItemMatchFound) {
                return false;
            }
        }

        return true;
    }

    private boolean areSubItemsEqual(JSONObject subItem1, JSONObject subItem2) throws JSONException {
        // The rule id is not compared; the numeric fields are read with getInt and compared as
        // ints.
        return subItem1.getString("name").equals(subItem2.getString("name")) &&
                subItem1.getInt("kimning") == subItem2.getInt("kimning") &&
                subItem1.getInt("kimnen") == subItem2.getInt("kimnen") &&
                subItem1.getInt("age") == subItem2.getInt("age") &&
                subItem1.getInt("kimi") == subItem2.getInt("kimi") &&
                subItem1.getInt("kimdi") == subItem2.getInt("kimdi") &&
                subItem1.getInt("action") == subItem2.getInt("action");
    }

}
