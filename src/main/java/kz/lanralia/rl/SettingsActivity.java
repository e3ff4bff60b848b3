/*
 * Each control starts from the RELATIVES preferences, or from a Main static, and writes its change
 * straight back. A language change is applied through LocaleHelper, reloads Family.relTypes and
 * recreates the screen; Main notices the new language in onResume. Age fields update Main's
 * statics at once and the preferences for the next start. exit clears the login and the family,
 * then restarts Main in a new task.
 */
package kz.lanralia.rl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;

import kz.lanralia.rl.databinding.SettingsActivityBinding;
import kz.lanralia.rl.person.Person;

/**
 * The settings screen: language, what the card and the lists show, the age gaps the checks use,
 * exit (forget the login) and the app's version.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Spinner positions map to this list in both directions, so its order must match the spinner's
     * entries.
     */
    private static final List<String> LANGUAGES = Arrays.asList("kk", "ru", "en");
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.setLocale(this, LocaleHelper.getSavedLanguage(this));
        SettingsActivityBinding binding = SettingsActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(R.string.ttl_settings);
        pref = getSharedPreferences("RELATIVES", Context.MODE_PRIVATE);

        binding.spLanguage.setSelection(LANGUAGES.indexOf(LocaleHelper.getSavedLanguage(this)), false);
        binding.spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String language = LANGUAGES.get(position);
                // When recreate runs, the selection is restored and the listener can fire again
                // with the same language. Returning here stops an endless recreate.
                if (language.equals(LocaleHelper.getSavedLanguage(SettingsActivity.this))) return;
                LocaleHelper.setLocale(SettingsActivity.this, language);
                Family.relTypes = Family.loadRelTypes2(SettingsActivity.this);
                recreate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Each key keeps its stored boolean, with the given default used when nothing is stored
        // yet.
        bindSwitch(binding.swShowTribe, "ru", true);
        bindSwitch(binding.swShowDescr, "descr", false);
        bindSwitch(binding.swShowListHint, "SHOW_LIST_ITEM_DELETE_HINT", true);
        bindSwitch(binding.swShowPersonEditHint, "SHOW_PERSON_EDIT_HINT", true);
        bindAge(binding.etMinParentAge, "MIN_AGE", Main.minAge, age -> Main.minAge = age);
        bindAge(binding.etMaxParentAge, "MAX_AGE", Main.maxAge, age -> Main.maxAge = age);
        bindAge(binding.etSpouseAge, "SPOUSE_AGE", Main.spouseAge, age -> Main.spouseAge = age);

        Person person = Family.persons.get(Main.user);
        binding.tvMainPerson.setText(getString(R.string.lbl_main_person, person != null ? person.getFullAA() : Main.aa));
        binding.tvAbountDescr.setText(getString(R.string.lbl_about_descr, BuildConfig.VERSION_NAME));
        binding.tvExit.setOnClickListener(v -> exit());
    }

    private void bindSwitch(Switch sw, String key, boolean byDefault) {
        sw.setChecked(pref.getBoolean(key, byDefault));
        sw.setOnCheckedChangeListener((buttonView, isChecked) -> pref.edit().putBoolean(key, isChecked).apply());
    }

    private void bindAge(EditText et, String key, int value, IntConsumer setter) {
        et.setText(String.valueOf(value));
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // The value is skipped unless Utils.isInteger accepts it and it has at most three
                // characters. For example, "1000" is ignored and "45" is taken.
                if (!Utils.isInteger(text) || text.length() > 3) return;
                int age = Integer.parseInt(text);
                // The static changes at once for this process. The preference is what Main reads
                // on its next onCreate.
                setter.accept(age);
                pref.edit().putInt(key, age).apply();
            }
        });
    }

    /**
     * Forgets the login and the family and starts the app anew at its first start.
     */
    private void exit() {
        // Only the login keys are removed; the language, the switches and the ages stay.
        pref.edit().remove("GID").remove("USER").remove("DB_OWNER").remove("LOGIN").remove("BIRTHDAY").apply();
        Main.gid = 0;
        Main.user = 0;
        Main.dbOwner = 0;
        Main.aa = "";
        Main.birthday = "";
        Family.persons.clear();
        Family.mainPersons.clear();
        Family.spouses.clear();
        Family.mainSpouses.clear();
        Family.tribes.clear();
        Intent intent = new Intent(this, Main.class);
        // The task is cleared, so Main starts alone. With aa empty, it takes the privacy policy
        // path.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
