/*
 * Tests of the settings screen reached from Main's menu: each logs in, starts Main, opens
 * SettingsActivity from the intent Main starts, changes controls, then either returns to Main
 * through backToMain or destroys Main, resets TestSupport and starts it again to prove the value
 * was saved. While settings are open, Main's controller is paused and stopped, and on return it is
 * restarted and resumed, the way the system would move it between foreground and background. A
 * fresh server with the shipped family is started before each test, and any settings activity
 * still open is torn down after it. Helpers find fragments by type and TabIdx, collect views by
 * id, and lay out a dialog window so its list rows exist to be read.
 */
package kz.lanralia.rl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kz.lanralia.rl.person.PersonEditFragment;
import kz.lanralia.rl.personlist.PersonListFragment;
import kz.lanralia.rl.relativestype.RelativesType;

/** J23: the settings screen opened from Main's menu, and what each setting changes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends MainHost {
    /**
     * Null whenever no settings activity is open, so closeSettings and backToMain never destroy it
     * twice.
     */
    private ActivityController<SettingsActivity> settings;

    @Before
    public void serve() throws Exception {
        // Assigns the inherited server field, so each test begins from the unedited shipped
        // family.
        server = TestSupport.startServer(TestSupport.shippedFamily());
    }

    @After
    public void closeSettings() {
        if (settings != null) settings.pause().stop().destroy();
    }

    /** Main's menu item Settings (17) opens the settings screen; Main goes to the background. */
    private SettingsActivity openSettings() {
        Main main = controller.get();
        main.onOptionsItemSelected(TestSupport.menuItem(main, 17));
        // Robolectric records the started intent rather than launching it, so the settings
        // activity is built by hand from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Main is paused and stopped while settings cover it, as the system would do.
        controller.pause().stop();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        return settings.get();
    }

    /** Back from the settings screen to Main. */
    private Main backToMain() {
        settings.get().finish();
        settings.pause().stop().destroy();
        settings = null;
        // Restarting and resuming Main runs its restart path, where it can pick up the changed
        // settings; idling runs the work it posts.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Returns the first fragment of the type; a negative tab matches any, otherwise the fragment's
     * TabIdx argument must equal it, with -1 for a missing one. Throws AssertionError when none
     * matches.
     */
    private static <T extends Fragment> T fragment(Main main, Class<T> type, int tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && (tab < 0 || f.requireArguments().getInt("TabIdx", -1) == tab)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static int shown(Fragment f, int id) {
        return f.requireView().findViewById(id).getVisibility();
    }

    @Test
    public void languageIsShownAtOnceAndOnLaterStarts() {
        TestSupport.login(1, "Асан", "1980-05-10");
        startMain("Асан");
        SettingsActivity s = openSettings();
        Spinner spinner = s.findViewById(R.id.spLanguage);
        // The spinner starts at position 0; choosing 1 must change the settings screen's own title
        // at once.
        assertEquals(0, spinner.getSelectedItemPosition());
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Настройки", settings.get().getTitle().toString());
        // Read again through settings.get() rather than s, so the check holds on whichever
        // instance the controller now holds.
        assertEquals(1, ((Spinner) settings.get().findViewById(R.id.spLanguage)).getSelectedItemPosition());
        // the kinship types are read again, from reltypes_ru.json, not the Kazakh file
        RelativesType type1 = Family.relTypes.get(1);
        // Passes when type 1 is gone or its aa is no longer the Kazakh word.
        assertTrue(type1 == null || !type1.aa.equals("Әулет"));

        Main main = backToMain();
        // Tab 1 shows the Russian label after returning, and again after a full restart below, so
        // the choice is stored, not just held in memory.
        assertEquals("Отец", ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).getText().toString());
        controller.pause().stop().destroy();
        TestSupport.reset();
        main = startMain("Асан");
        assertEquals("Отец", ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).getText().toString());
    }

    @Test
    public void switchesChangeTheCardAndTheLists() {
        TestSupport.login(1, "Асан", "1980-05-10");
        Main main = startMain("Асан");
        PersonEditFragment card = fragment(main, PersonEditFragment.class, -1);
        assertEquals(View.VISIBLE, shown(card, R.id.acTribe));
        assertEquals(View.GONE, shown(card, R.id.etDescr));
        // Defaults: tribe field shown, description hidden, hint shown.
        assertEquals(View.VISIBLE, shown(card, R.id.tvHint));

        SettingsActivity s = openSettings();
        // Each switch is clicked once, flipping all four, so each default on the card and in the
        // list is inverted below.
        for (int id : new int[]{R.id.swShowTribe, R.id.swShowDescr, R.id.swShowListHint, R.id.swShowPersonEditHint}) {
            ((Switch) s.findViewById(id)).performClick();
        }
        main = backToMain();
        card = fragment(main, PersonEditFragment.class, -1);
        assertEquals(View.GONE, shown(card, R.id.acTribe));
        assertEquals(View.VISIBLE, shown(card, R.id.etDescr));
        assertEquals(View.GONE, shown(card, R.id.tvHint));
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        PersonListFragment fathers = fragment(main, PersonListFragment.class, 1);
        assertEquals(View.GONE, shown(fathers, R.id.tvTitle));
        List<TextView> tribes = new ArrayList<>();
        collect(fathers.requireView(), R.id.tvTribe, tribes);
        // Guards against passing vacuously on a list with no tribe views.
        assertFalse(tribes.isEmpty());
        for (TextView tv : tribes) assertEquals(View.GONE, tv.getVisibility());
    }

    /**
     * Walks the view tree depth first and adds every view with the id; each match must be a
     * TextView or the cast fails.
     */
    private static void collect(View view, int id, List<TextView> out) {
        if (view.getId() == id) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    /** The rows a PersonListDialog shows, laid out on a screen-sized window. */
    static List<View> rows(DialogFragment dialog) {
        // Measuring and laying out at 480 by 800 makes the list create its child views; only rows
        // that fit that window are returned.
        View decor = dialog.requireDialog().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        ViewGroup list = decor.findViewById(R.id.lvPersons);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.tvAA)).getText().toString();
    }

    /** The names the selector of the add-relative dialog offers on the given tab. */
    private static List<String> selector(Main main, int tab) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(tab);
        // Menu item 13 opens the dialog tagged PersonEditDialog, whose ibSelect button opens the
        // selector list tagged restore.
        main.onOptionsItemSelected(TestSupport.menuItem(main, 13));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment edit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PersonEditDialog");
        edit.requireDialog().findViewById(R.id.ibSelect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment list = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("restore");
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) names.add(name(row));
        // Both dialogs are dismissed and the looper idled, so the next call finds only its own
        // dialogs under those tags.
        list.dismiss();
        edit.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    @Test
    public void agesFilterTheSelectorsAndAreReadAtStart() {
        TestSupport.login(1, "Асан", "1980-05-10");
        startMain("Асан");
        SettingsActivity s = openSettings();
        ((EditText) s.findViewById(R.id.etMinParentAge)).setText("25");
        ((EditText) s.findViewById(R.id.etMaxParentAge)).setText("50");
        ((EditText) s.findViewById(R.id.etSpouseAge)).setText("5");
        backToMain();
        // Main is destroyed and TestSupport reset, so the new Main can only know the ages from
        // what settings stored.
        controller.pause().stop().destroy();
        TestSupport.reset();
        Main main = startMain("Асан");
        // fathers 25..50 years older: not Серік (23) nor Жақып (55); spouses within 5 years: not Сәуле (8)
        assertEquals(Collections.singletonList("Қайрат Жақыпов"), selector(main, 1));
        // On tab 3 the spouse age limit of 5 leaves a single candidate.
        assertEquals(Collections.singletonList("Айгүл Серікова"), selector(main, 3));
    }

    @Test
    public void exitForgetsTheLoginAndAboutShowsTheVersion() {
        TestSupport.login(1, "Асан", "1980-05-10");
        startMain("Асан");
        SettingsActivity s = openSettings();
        // The about text includes the build's version name.
        assertTrue(((TextView) s.findViewById(R.id.tvAbountDescr)).getText().toString().contains(BuildConfig.VERSION_NAME));
        // Exit must finish settings, start Main and remove all four login keys from the RELATIVES
        // preferences.
        s.findViewById(R.id.tvExit).performClick();
        assertTrue(s.isFinishing());
        Intent intent = shadowOf(s).getNextStartedActivity();
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        SharedPreferences pref = s.getSharedPreferences("RELATIVES", Context.MODE_PRIVATE);
        for (String key : new String[]{"GID", "USER", "LOGIN", "BIRTHDAY"}) assertFalse(key, pref.contains(key));
        controller.pause().stop().destroy();
        // Main is rebuilt from the exit intent; with the login gone it shows a dialog titled with
        // lbl_pp.
        controller = Robolectric.buildActivity(Main.class, intent).setup();
        TestSupport.waitFor("the privacy policy", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(s.getString(R.string.lbl_pp), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
