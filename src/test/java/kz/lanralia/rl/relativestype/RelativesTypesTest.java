/*
 * Drives the kinship types screen and the type editor through Main against a local RlServer
 * serving RelativesTest's family. Main starts logged in as person 1, the card's button opens the
 * type list, and rows are found by typing into the search field and waiting until their counts
 * appear. The editor activity is built from the intent Main records, with Main paused and stopped
 * before it and restarted after saving. Results are checked in Family.relTypes, on screen, and in
 * the server's data file read from disk.
 */
package kz.lanralia.rl.relativestype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.Main;
import kz.lanralia.rl.MainHost;
import kz.lanralia.rl.R;
import kz.lanralia.rl.TestSupport;
import kz.lanralia.rl.server.RlServer;

/**
 * The kinship types screen (J13) and the type editor (J14) through Main, on RelativesTest's family.
 */
@RunWith(RobolectricTestRunner.class)
public class RelativesTypesTest extends MainHost {
    /**
     * The server's JSON file, read directly to see what a send stored.
     */
    private File data;
    /**
     * Set only while an editor is running, so teardown can close one left open by a failed test.
     */
    private ActivityController<RelativesTypeEdit> editor;

    @Before
    public void serve() throws Exception {
        // as TestSupport.startServer, keeping the data file to read what the server stored
        data = new File(Files.createTempDirectory("rl-server").toFile(), "family.json");
        Files.write(data.toPath(), RelativesTest.family().getBytes(StandardCharsets.UTF_8));
        // Port 0 gives a free port, and mainURL is set before Main starts so every request goes to
        // this server.
        server = RlServer.start(0, data);
        Main.mainURL = server.url();
    }

    @After
    public void closeEditor() {
        // Pauses, stops and destroys an editor that a failing assertion left running.
        if (editor != null) editor.pause().stop().destroy();
    }

    private static void idle() {
        // Runs the main-thread work that clicks and fragment changes posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts Main as Асан and opens his kinship types from the card's button. */
    private void openTypes() {
        // Main is started only once per test; a later call just reopens the list from the card.
        if (controller == null) {
            // The login is saved before start, so Main downloads gid 1 as it does for a returning
            // user.
            TestSupport.login(1, "Асан", "1980-05-10");
            startMain("Асан");
        }
        main.findViewById(R.id.btRelatives).performClick();
        idle();
        // The card button must have put the type list into the fragment container.
        assertTrue(screen() instanceof RelativesTypeListFrag);
    }

    private Object screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private <T extends View> T shown(int id) {
        // The lookup stays inside the fragment container, so only the screen now shown is
        // searched.
        return main.findViewById(R.id.fragment_container).findViewById(id);
    }

    /** Searches the types for name and returns its row once its count is computed. */
    private View typeRow(String name) {
        ((EditText) shown(R.id.etSearch)).setText(name);
        // A one-element holder lets the lambda hand the row found back out.
        View[] row = new View[1];
        TestSupport.waitFor("the count of " + name, () -> {
            // Cleared on each pass because the recycler rebinds its children, so a view found
            // before filtering must not count.
            row[0] = null;
            RecyclerView rv = shown(R.id.recycler_view);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View v = rv.getChildAt(i);
                if (name.contentEquals(((TextView) v.findViewById(R.id.tvAA)).getText())) row[0] = v;
            }
            // A count appears after its row does, so a row with an empty count keeps the wait
            // going.
            return row[0] != null && ((TextView) row[0].findViewById(R.id.tvCount)).length() > 0;
        });
        return row[0];
    }

    private String count(String name) {
        return ((TextView) typeRow(name).findViewById(R.id.tvCount)).getText().toString();
    }

    /** Taps the type's row, reads the first names of the relatives listed, and goes back. */
    private Set<String> listed(String name) {
        typeRow(name).performClick();
        idle();
        // Tapping a type replaces the list with the persons of that type.
        RecyclerView rv = shown(R.id.lvPersons);
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Only the first word of each row is kept, so a row reading "X Y" counts as "X".
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvAA)).getText().toString().split(" ")[0]);
        }
        // Back must return to the type list; the assertion below checks it.
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(screen() instanceof RelativesTypeListFrag);
        return names;
    }

    private Menu menu() {
        // The toolbar serves as the action bar, so its menu shows the items as Main prepared them.
        return ((Toolbar) main.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private static Set<String> set(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    @Test
    public void typesScreenCountsAndListsRelatives() {
        openTypes();
        // Counts are for person 1, born 1980: person 7 (1975) is the one elder brother and person
        // 6 (1985) the one younger.
        assertEquals("1", count("Аға"));
        assertEquals(set("Бақыт"), listed("Аға"));
        assertEquals("1", count("Іні"));
        assertEquals(set("Ерлан"), listed("Іні"));
        assertEquals("2", count("Немере"));
        assertEquals(set("Әли", "Аружан"), listed("Немере"));
        // Of the wife's siblings 22, 23 and 24, children of 20 and 21 like her, only 23 and 24 are
        // born after her 1983, so the count is 2.
        assertEquals("2", count("Балдыз"));
        assertEquals(set("Ақмарал", "Данияр"), listed("Балдыз"));
        assertEquals("2", count("Жиен"));
        assertEquals("1", count("Қайын ата"));
        assertEquals("1", count("Жеңге"));
        // types for the person's sex only: a man's younger sister, not a woman's
        assertEquals("1", count("Қарындас"));
        ((EditText) shown(R.id.etSearch)).setText("Сіңлі");
        idle();
        // The filter leaves no row, because a type meant for the other sex is not offered to a
        // man.
        assertEquals(0, ((RecyclerView) shown(R.id.recycler_view)).getAdapter().getItemCount());
    }

    private static void choose(Spinner spinner, String item) {
        Adapter a = spinner.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Items are matched by their shown text, since the dialog's spinners hold names rather
            // than ids.
            if (item.equals(a.getItem(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        // A choice the spinner does not offer fails the test here instead of leaving a wrong
        // selection.
        throw new AssertionError(item + " not offered");
    }

    /** Answers the rule dialog: kimning, kimi, kimnen, age, kimdi, action by their names. */
    private static void answerRule(String... items) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The spinners are filled in the same order as the arguments.
        int[] ids = {R.id.spKimning, R.id.spKimi, R.id.spKimnen, R.id.spAge, R.id.spKimdi, R.id.spAction};
        for (int i = 0; i < ids.length; i++) choose(d.findViewById(ids[i]), items[i]);
        // The positive button confirms the dialog and adds the rule to the editor's list.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs the type editor that the menu item started, as Main leaves and comes back to it. */
    private RelativesTypeEdit editor(int item) {
        // The item must be visible before it runs: 1 adds a new type and 2 edits the selected one.
        assertTrue(menu().findItem(item).isVisible());
        menu().performIdentifierAction(item, 0);
        // Robolectric only records the started activity, so the test builds the editor from that
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RelativesTypeEdit.class.getName(), intent.getComponent().getClassName());
        // Main is paused and stopped first, as it is when another activity covers it.
        controller.pause().stop();
        editor = Robolectric.buildActivity(RelativesTypeEdit.class, intent).setup();
        return editor.get();
    }

    private void save(RelativesTypeEdit edit) {
        edit.findViewById(R.id.btSave).performClick();
        // Saving must finish the editor, and Main is then restarted and resumed, as it is when the
        // editor closes.
        assertTrue(edit.isFinishing());
        editor.pause().stop().destroy();
        editor = null;
        controller.restart().resume();
        idle();
    }

    @Test
    public void typeAddedEditedAndDeleted() throws Exception {
        openTypes();
        // The new type is expected to get the next id above the highest one in use.
        int last = Collections.max(Family.relTypes.keySet());
        RelativesTypeEdit edit = editor(1);
        ((EditText) edit.findViewById(R.id.etName)).setText("Ер бауыр");
        ((Spinner) edit.findViewById(R.id.spForWhom)).setSelection(1);
        edit.findViewById(R.id.btAddRule).performClick();
        // These choices match the first shipped rule of type 14, which the next assertion relies
        // on.
        answerRule("Әке", "Ұл", "Өзі", "Үлкені", "Таңдалмаған", "Қосу");
        ListView rules = edit.findViewById(R.id.lvRules);
        // the rule is named as the shipped rule of the same choices (Аға), which sendToBase compares
        assertEquals(Family.relTypes.get(14).rules.get(0).ruleName, rules.getAdapter().getItem(0));
        save(edit);
        RelativesType added = Family.relTypes.get(last + 1);
        assertEquals("Ер бауыр", added.aa);
        // kimge 1 comes from the second entry of the for-whom spinner chosen above.
        assertEquals(1, added.kimge);
        // Sons of person 3 older than person 1 are only person 7, so the count is 1.
        assertEquals("1", count("Ер бауыр"));

        // A long click selects the row, and select mode hides the add item.
        typeRow("Ер бауыр").performLongClick();
        idle();
        assertFalse(menu().findItem(1).isVisible());
        edit = editor(2);
        EditText name = edit.findViewById(R.id.etName);
        assertEquals("Ер бауыр", name.getText().toString());
        name.setText("Ер бауырлар");
        rules = edit.findViewById(R.id.lvRules);
        // Clicking a rule reopens its dialog with the stored choices preselected, as the age
        // assertion shows.
        rules.performItemClick(rules.getAdapter().getView(0, null, rules), 0, 0);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Үлкені", ((Spinner) d.findViewById(R.id.spAge)).getSelectedItem());
        answerRule("Әке", "Ұл", "Өзі", "Кез келген", "Таңдалмаған", "Қосу");
        edit.findViewById(R.id.btAddRule).performClick();
        // The second rule removes a whole type, the one chosen in the kimdi spinner and stored as
        // id 2.
        answerRule("Таңдалмаған", "Таңдалмаған", "Таңдалмаған", "Кез келген", "Өзі", "Алып тастау");
        save(edit);
        RelativesType edited = Family.relTypes.get(last + 1);
        assertEquals("Ер бауырлар", edited.aa);
        assertEquals(2, edited.rules.size());
        assertEquals(2, edited.rules.get(1).kimdi);
        // With the age filter gone, the sons of person 3 are 1, 6 and 7; removing type 2 leaves 6
        // and 7, the two names listed below.
        assertEquals(1, edited.rules.get(1).action);
        // the rebuilt list has left select mode
        assertTrue(menu().findItem(1).isVisible());
        assertEquals(set("Бақыт", "Ерлан"), listed("Ер бауырлар"));

        // leaving the screen sends the types that differ from the shipped ones
        main.getOnBackPressedDispatcher().onBackPressed();
        // Leaving the screen sends the types, and the file is polled because the send runs in the
        // background; a read error counts as not yet.
        TestSupport.waitFor("the types on the server", () -> {
            try {
                return new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8).contains("Ер бауырлар");
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("bases").getJSONObject(0).getJSONObject("reltypes");
        // Only the one type that differs from the shipped ones is stored, with its two rules as
        // subItems.
        assertEquals(1, stored.getJSONArray("items").length());
        assertEquals(2, stored.getJSONArray("items").getJSONObject(0).getJSONArray("subItems").length());

        // Main is still running, so this only reopens the list from the card.
        openTypes();
        typeRow("Ер бауырлар").performLongClick();
        idle();
        // In select mode item 3 deletes the selected type after the confirmation dialog's positive
        // button.
        assertTrue(menu().findItem(3).isVisible());
        menu().performIdentifierAction(3, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(Family.relTypes.get(last + 1));
        // The deleted type is gone from Family.relTypes, and the search for its name finds no row.
        assertEquals(0, ((RecyclerView) shown(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(menu().findItem(1).isVisible());
    }

    @Test
    public void aTypeWithReservedCharactersReachesTheServerWhole() throws Exception {
        openTypes();
        // Changing shipped type 14 makes it differ, so leaving sends it. In a form or query, &
        // separates fields, + decodes as a space and # starts a fragment, so the text arrives
        // whole only if it is encoded.
        Family.relTypes.get(14).description = "Әкесі & шешесі бір + үлкен #1";
        main.getOnBackPressedDispatcher().onBackPressed();
        // The stored description must equal the edited text character for character.
        TestSupport.waitFor("the type on the server", () -> new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("bases").getJSONObject(0).getJSONObject("reltypes").getJSONArray("items").getJSONObject(0)
                .getString("descr").equals("Әкесі & шешесі бір + үлкен #1"));
    }
}
