/*
 * Runs Main in ru and en against the shipped family and drives the tree's action dialog and the
 * link search through their translated labels. These texts are parsed by the code under test, so a
 * wrong translation would pick the wrong action or break the merged mother line. The last test
 * checks, for every language, that each added/deleted info text contains one of the words the
 * person list searches for.
 */
package kz.lanralia.rl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

/** The ru and en texts that the tree's action dialog and Person.findLink take apart (PROJECT.md §4). */
@RunWith(RobolectricTestRunner.class)
public class LanguagesTest extends MainHost {
    @Before
    public void serve() throws Exception {
        server = TestSupport.startServer(TestSupport.shippedFamily());
    }

    /** Main started in the given language, logged in as the owner and showing his card. */
    private Main startIn(String language) {
        // Destroys the Main of the previous language first, so only one Main is alive when the
        // next one starts.
        if (controller != null) controller.pause().stop().destroy();
        TestSupport.reset();
        // The locale is stored before Main is built, so its strings and the labels read from main
        // below are in that language.
        LocaleHelper.setLocale(ApplicationProvider.getApplicationContext(), language);
        TestSupport.login(1, "Асан", "1980-05-10");
        return startMain("Асан");
    }

    /** Taps the tree row containing rowText and picks the action option equal to option. */
    private static void treeAction(Main main, String rowText, String option) {
        // the tree as drawn on the screen (its first frame runs what onResume posts)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView tree = main.findViewById(R.id.tvList);
        int row = 0;
        while (!tree.getAdapter().getItem(row).toString().contains(rowText)) row++;
        tree.performItemClick(null, row, row);
        // The action dialog is an androidx AlertDialog, which ShadowAlertDialog does not track,
        // hence ShadowDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter options = dialog.getListView().getAdapter();
        int which = 0;
        while (!options.getItem(which).toString().equals(option)) which++;
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void treeActionsOpenTheRightProfileAndLineage() {
        for (String language : new String[]{"ru", "en"}) {
            Main main = startIn(language);
            main.findViewById(R.id.btAeuletTree).performClick();
            treeAction(main, "Асан+Айгүл", main.getString(R.string.lbl_add_son));
            DialogFragment add = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ddd");
            // The "add son" label has to reach the add dialog with mode 14, the same mode for both
            // languages.
            assertEquals(language, 14, add.requireArguments().getInt("Mode"));
            add.dismiss();

            treeAction(main, "Асан+Айгүл", main.getString(R.string.lbl_show_aeulet_tree, "Айгүл"));
            ListView tree = main.findViewById(R.id.tvList);
            // The lineage is loaded after the pick, so the test waits until the tree is redrawn
            // from the wife's father.
            TestSupport.waitFor("Серік's lineage", () -> tree.getAdapter().getItem(0).equals("Серік"));
            assertEquals(main.getString(R.string.lbl_aeuleti, "Серік"), main.getSupportActionBar().getTitle().toString());

            treeAction(main, "Айгүл{Асан}", main.getString(R.string.lbl_go_to_profile, "Асан"));
            waitForCard(main, "Асан");
            // The tree is opened again from the husband's card before the wife's profile is
            // picked.
            main.findViewById(R.id.btAeuletTree).performClick();
            treeAction(main, "Асан+Айгүл", main.getString(R.string.lbl_go_to_profile, "Айгүл"));
            waitForCard(main, "Айгүл");
        }
    }

    @Test
    public void findLinkMergesFatherAndHisWifeIntoMother() {
        for (String language : new String[]{"ru", "en"}) {
            Main main = startIn(language);
            main.findViewById(R.id.btLink).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment persons = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PersonListDialog");
            for (View row : SettingsActivityTest.rows(persons)) {
                // Picks the rows of that person in the person list; the link dialog then shows the
                // path to the owner.
                if (SettingsActivityTest.name(row).startsWith("Гүлнар")) row.performClick();
            }
            AlertDialog link = ShadowAlertDialog.getLatestAlertDialog();
            String text = shadowOf(link).getMessage().toString();
            // The path must end with the owner and then the translated "their mother" line, the
            // father and his wife having been merged into one step.
            assertTrue(text, text.endsWith("\nАсан\n" + main.getString(R.string.lbl_their_mother) + " Гүлнар\n"));
        }
    }

    /** PersonListAdapter offers accept / cancel where an info text holds one of its four words. */
    @Test
    public void addedAndDeletedInfoTextsHoldTheWordsTheListSearches() {
        Context app = ApplicationProvider.getApplicationContext();
        int[] infos = {R.string.lbl_add, R.string.lbl_del, R.string.lbl_father_added, R.string.lbl_father_deleted,
                R.string.lbl_mother_added, R.string.lbl_mother_deleted, R.string.lbl_spouse_added,
                R.string.lbl_child_added, R.string.lbl_child_deleted, R.string.lbl_tribe_added,
                R.string.lbl_tribe_deleted, R.string.lbl_photo_deleted, R.string.lbl_deathday_added,
                R.string.lbl_deathday_deleted, R.string.lbl_describe_added, R.string.lbl_describe_deleted};
        for (String language : new String[]{"kk", "ru", "en"}) {
            Configuration config = new Configuration(app.getResources().getConfiguration());
            config.setLocale(new Locale(language));
            // A configuration context reads each language's strings without changing the app's own
            // locale.
            Resources res = app.createConfigurationContext(config).getResources();
            for (int info : infos) {
                String text = " " + res.getString(info);
                assertTrue(language + ": " + text, text.contains(res.getString(R.string.lbl_added))
                        || text.contains(res.getString(R.string.lbl_deleted)));
            }
        }
    }
}
