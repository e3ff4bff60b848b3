/*
 * Loads the type named by the "id" extra and works on copies of its rules, so dialogs and
 * deletions leave Family.relTypes untouched until Save. onCreate also fills parallel id and name
 * lists that feed the rule spinners. editRule binds one rule to six spinners and, on confirm,
 * writes the chosen ids back and rebuilds the rule's name with ruleName. save checks the name,
 * picks an id for a new type, renumbers the rules from 1, puts the type in the shared map and
 * flags the list fragment to reload.
 */
package kz.lanralia.rl.relativestype;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.R;
import kz.lanralia.rl.databinding.ActivityRelativesRuleEditBinding;

/**
 * Edits a kinship type: its name, description, for whom it is and its rules. Started with the
 * extras "id" (0 for a new type), "name" and "descr"; Save puts the type in Family.relTypes.
 */
public class RelativesTypeEdit extends AppCompatActivity {
    private int id;
    private EditText etName, etDescr;
    private Spinner spForWhom;
    /**
     * rules and ruleNames are kept the same length and order; every add, set and remove below
     * touches both, since the ListView shows ruleNames.
     */
    private final ArrayList<RelativesRule> rules = new ArrayList<>();
    private final ArrayList<String> ruleNames = new ArrayList<>();
    private ArrayAdapter<String> rulesAdapter;
    // spinner entries over the types: index 0 is "none" (id 0); kimi also offers the sexes (-1, -2)
    private final ArrayList<Integer> typeIds = new ArrayList<>();
    private final ArrayList<String> typeNames = new ArrayList<>();
    /**
     * Position i of kimiIds pairs with position i of kimiNames, as typeIds does with typeNames;
     * spinner positions are turned into ids through these lists.
     */
    private final ArrayList<Integer> kimiIds = new ArrayList<>();
    private final ArrayList<String> kimiNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relatives_type_edit);
        etName = findViewById(R.id.etName);
        etDescr = findViewById(R.id.etDescr);
        spForWhom = findViewById(R.id.spForWhom);
        ListView lvRules = findViewById(R.id.lvRules);
        Button btAddRule = findViewById(R.id.btAddRule);
        Button btSave = findViewById(R.id.btSave);

        // With 0 or an id absent from the map, type is null and the form starts from the "name"
        // and "descr" extras instead.
        id = getIntent().getIntExtra("id", 0);
        RelativesType type = Family.relTypes.get(id);
        if (type != null) {
            etName.setText(type.aa);
            etDescr.setText(type.description);
            // kimge (0, 1 or 2) is used directly as the spinner position, and save reads it back
            // the same way.
            spForWhom.setSelection(type.kimge);
            for (RelativesRule r : type.rules) {
                // Copies, so editing or deleting a rule and then leaving without Save changes
                // nothing stored.
                rules.add(new RelativesRule(r.relType, r.ruleNum, r.ruleName, r.kimning, r.kimnen, r.age, r.kimi, r.kimdi, r.action));
            }
        } else {
            etName.setText(getIntent().getStringExtra("name"));
            etDescr.setText(getIntent().getStringExtra("descr"));
        }
        setTitle(type != null ? type.aa : getString(R.string.ttl_add));

        String[] sex = getResources().getStringArray(R.array.sex);
        ArrayList<Integer> ids = new ArrayList<>(Family.relTypes.keySet());
        // Sorted so the type spinners list types in id order; each type keeps its place after the
        // fixed leading entries.
        Collections.sort(ids);
        typeIds.add(0);
        typeNames.add(sex[0]);
        // The three fixed kimi ids are paired with R.array.sex in order, so the two lists stay
        // aligned only while that array has three entries.
        kimiIds.addAll(Arrays.asList(0, -1, -2));
        kimiNames.addAll(Arrays.asList(sex));
        for (int typeId : ids) {
            typeIds.add(typeId);
            typeNames.add(Family.relTypes.get(typeId).aa);
        }
        // Index 0 of typeIds is skipped here because kimi already begins with id 0 among its three
        // fixed entries.
        kimiIds.addAll(typeIds.subList(1, typeIds.size()));
        kimiNames.addAll(typeNames.subList(1, typeNames.size()));

        for (RelativesRule r : rules) ruleNames.add(r.ruleName);
        rulesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ruleNames);
        lvRules.setAdapter(rulesAdapter);
        lvRules.setOnItemClickListener((parent, view, position, rowId) -> editRule(position));
        lvRules.setOnItemLongClickListener((parent, view, position, rowId) -> {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.ttl_delete)
                    .setMessage(R.string.msg_ask_delete)
                    .setPositiveButton(R.string.lbl_yes, (dialog, which) -> {
                        // Positions of later rules shift down; their ruleNum values are not
                        // touched here but are renumbered in save.
                        rules.remove(position);
                        ruleNames.remove(position);
                        rulesAdapter.notifyDataSetChanged();
                    })
                    .setNegativeButton(R.string.lbl_no, null)
                    .show();
            return true;
        });
        btAddRule.setOnClickListener(v -> editRule(-1));
        btSave.setOnClickListener(v -> save());
    }

    /**
     * Edits rule pos (a new one when pos is -1) on the six spinners of activity_relatives_rule_edit.
     */
    private void editRule(int pos) {
        ActivityRelativesRuleEditBinding b = ActivityRelativesRuleEditBinding.inflate(getLayoutInflater());
        // A new rule gets the next number and zero for every field; it is added to rules only on
        // the dialog's Save, so Cancel discards it.
        RelativesRule rule = pos >= 0 ? rules.get(pos) : new RelativesRule(id, rules.size() + 1, "", 0, 0, 0, 0, 0, 0);
        // indexOf gives -1 for an id that is not offered, and setEntries falls back to position 0,
        // so saving then writes the "none" id 0 for that part.
        setEntries(b.spKimning, typeNames, typeIds.indexOf(rule.kimning));
        setEntries(b.spKimnen, typeNames, typeIds.indexOf(rule.kimnen));
        setEntries(b.spKimi, kimiNames, kimiIds.indexOf(rule.kimi));
        setEntries(b.spKimdi, typeNames, typeIds.indexOf(rule.kimdi));
        // Age and action are stored as positions in their string arrays, not as ids.
        setEntries(b.spAge, new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.rule_age))), rule.age);
        setEntries(b.spAction, new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.rule_action))), rule.action);

        new AlertDialog.Builder(this)
                .setTitle(R.string.lbl_rule)
                .setView(b.getRoot())
                .setPositiveButton(R.string.ttl_save, (dialog, which) -> {
                    // An existing rule is changed in place, but it is the copy held in rules; all
                    // reads happen inside the positive click, so Cancel leaves it as it was.
                    rule.kimning = typeIds.get(b.spKimning.getSelectedItemPosition());
                    rule.kimnen = typeIds.get(b.spKimnen.getSelectedItemPosition());
                    rule.kimi = kimiIds.get(b.spKimi.getSelectedItemPosition());
                    rule.kimdi = typeIds.get(b.spKimdi.getSelectedItemPosition());
                    rule.age = b.spAge.getSelectedItemPosition();
                    rule.action = b.spAction.getSelectedItemPosition();
                    // The name is rebuilt from the spinners on every save, so it always matches
                    // the chosen parts.
                    rule.ruleName = ruleName(b);
                    if (pos >= 0) {
                        ruleNames.set(pos, rule.ruleName);
                    } else {
                        rules.add(rule);
                        ruleNames.add(rule.ruleName);
                    }
                    rulesAdapter.notifyDataSetChanged();
                })
                .setNegativeButton(R.string.ttl_cancel, null)
                .show();
    }

    private void setEntries(Spinner spinner, ArrayList<String> names, int selected) {
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        // Turns a missing id (-1 from indexOf) into the first entry instead of passing a negative
        // position.
        spinner.setSelection(Math.max(selected, 0));
    }

    /**
     * A readable name of the rule made of its chosen parts, e.g. "Қосу: Әке Ұл (Өзі, Үлкені)", as
     * the shipped rules are named.
     */
    private String ruleName(ActivityRelativesRuleEditBinding b) {
        StringBuilder name = new StringBuilder(b.spAction.getSelectedItem().toString()).append(":");
        // With kimdi chosen, the name is the action and kimdi only. Otherwise kimning, kimi and
        // kimnen are each added only when not at position 0, and age is shown only inside kimnen's
        // brackets.
        if (b.spKimdi.getSelectedItemPosition() > 0) return name.append(" ").append(b.spKimdi.getSelectedItem()).toString();
        if (b.spKimning.getSelectedItemPosition() > 0) name.append(" ").append(b.spKimning.getSelectedItem());
        if (b.spKimi.getSelectedItemPosition() > 0) name.append(" ").append(b.spKimi.getSelectedItem());
        if (b.spKimnen.getSelectedItemPosition() > 0) {
            name.append(" (").append(b.spKimnen.getSelectedItem()).append(", ").append(b.spAge.getSelectedItem()).append(")");
        }
        return name.toString();
    }

    private void save() {
        String name = etName.getText().toString().trim();
        if (name.isEmpty()) {
            etName.setError(getString(R.string.err_name_empty));
            etName.requestFocus();
            return;
        }
        // A new type takes one above the largest existing id: with keys 1, 2 and 5 it gets 6; with
        // an empty map it gets 1.
        if (id == 0) id = Family.relTypes.isEmpty() ? 1 : Collections.max(Family.relTypes.keySet()) + 1;
        RelativesType type = new RelativesType(id, spForWhom.getSelectedItemPosition(), name, etDescr.getText().toString().trim());
        for (int i = 0; i < rules.size(); i++) {
            RelativesRule r = rules.get(i);
            // Rules are renumbered 1..n and bound to the final id, which a new type only gets at
            // this point.
            type.rules.add(new RelativesRule(id, i + 1, r.ruleName, r.kimning, r.kimnen, r.age, r.kimi, r.kimdi, r.action));
        }
        Family.relTypes.put(id, type);
        // Tells the list fragment to reload; this screen passes back no result.
        RelativesTypeListFrag.needUpdate = true;
        finish();
    }
}
