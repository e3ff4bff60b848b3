/*
 * Runs Main under Robolectric through its screens besides the card. These are the lineage trees,
 * the lineage and tribe lists, the person-list dialog in its link, dates, deceased and all-persons
 * modes, and the share and guide intents. It also calls Family, Person, PersonListFragment and
 * Tribes directly for tree layout, relationship paths, list filters and tribe counts. The UI tests
 * build a base with family() and start Main on it. They click, then run the main looper with
 * settle() before reading views. The helpers turn list rows into strings so a whole screen is
 * compared in one assert. load() fills Family from the test server's JSON without starting Main.
 */
package kz.lanralia.rl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.lanralia.rl.aeuletter.ListFragment;
import kz.lanralia.rl.aeuletter.Tribes;
import kz.lanralia.rl.person.Person;
import kz.lanralia.rl.person.PersonEditDialog;
import kz.lanralia.rl.personlist.PersonListFragment;

/** The screens Main hosts besides the card and its tabs: trees, lists and person-list dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends MainHost {
    /**
     * Base gid 1 owned by person 1, who logs in. Rows "id name sex father mother birthday
     * [deathday or - [tribe]]"; spouses "husband-wife,..."; tribes 1 ҚЫПШАҚ and 2 АРҒЫН.
     */
    static String family(String spouses, String... rows) {
        // p collects the person objects and s the spouse objects, each joined with commas.
        StringBuilder p = new StringBuilder(), s = new StringBuilder();
        for (String row : rows) {
            // Fields are split on single spaces, so two spaces in a row leave an empty token. "5
            // Жақып 1 0 0  1998-..." therefore gets an empty bd and takes the date as its
            // deathday.
            String[] f = row.split(" ");
            // f[0..5] fill id, n, sx, f, m and bd. f[6] becomes dd unless it is "-", and f[7] is
            // the tribe, defaulting to 0. For example, "1 Асан 1 3 4 1980-05-10 - 1" gives dd ""
            // and tr 1.
            p.append(p.length() > 0 ? "," : "").append(String.format("{\"id\":%s,\"n\":\"%s\",\"sx\":%s,\"f\":%s,"
                    + "\"m\":%s,\"arc\":0,\"bd\":\"%s\",\"dd\":\"%s\",\"tr\":%s}", f[0], f[1], f[2], f[3], f[4], f[5],
                    f.length > 6 && !f[6].equals("-") ? f[6] : "", f.length > 7 ? f[7] : "0"));
        }
        // An empty spouses string splits into one "" whose split("-") has length 1, so it adds no
        // pair.
        for (String pair : spouses.split(",")) {
            String[] hw = pair.split("-");
            if (hw.length == 2) s.append(s.length() > 0 ? "," : "").append("{\"h\":").append(hw[0]).append(",\"w\":").append(hw[1]).append("}");
        }
        return "{\"bases\":[{\"gid\":1,\"owner\":1,\"persons\":[" + p + "],\"spouses\":[" + s
                + "],\"tribes\":[{\"id\":1,\"n\":\"ҚЫПШАҚ\"},{\"id\":2,\"n\":\"АРҒЫН\"}]}]}";
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Runs the main looper, layout passes included. */
    static void settle() {
        // Moving the clock on by a second also runs delayed posts, such as layout passes, that a
        // plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A view of the screen in fragment_container (the tabs behind it hold views of the same ids). */
    @SuppressWarnings("unchecked")
    static <T extends View> T in(Main main, int id) {
        // The tabs behind the container hold views with the same ids, so the search starts from
        // fragment_container.
        return (T) main.findViewById(R.id.fragment_container).findViewById(id);
    }

    static Fragment screen(Main main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static boolean tabsShown(Main main) {
        // The tabs count as shown only when the pager is visible and nothing is left in the
        // container.
        return main.findViewById(R.id.viewPager).getVisibility() == View.VISIBLE && screen(main) == null;
    }

    static List<String> rows(ListView lv) {
        List<String> r = new ArrayList<>();
        // Items go through String.valueOf, so map-backed rows read like "{name=..., cnt=7, id=5}".
        for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add(String.valueOf(lv.getAdapter().getItem(i)));
        return r;
    }

    /** Taps the item with that text in the latest list dialog. */
    static void choose(String option) {
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = rows(lv).indexOf(option);
        // The message carries the full row list, so a missing option shows what the dialog
        // offered.
        assertTrue(option + " in " + rows(lv), i >= 0);
        shadowOf(lv).performItemClick(i);
        settle();
    }

    static View row(RecyclerView rv, int pos) {
        // RecyclerView binds only rows on screen, so it scrolls and settles first. Without that,
        // findViewHolderForAdapterPosition can return null.
        rv.scrollToPosition(pos);
        settle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static List<String> names(RecyclerView rv) {
        List<String> r = new ArrayList<>();
        // Each position is scrolled into view in turn, so long lists are read in full.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) r.add(text(row(rv, i).findViewById(R.id.tvAA)));
        return r;
    }

    static DialogFragment listDialog(Main main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PersonListDialog");
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Асан (1) and Айгүл (2) are the parents of 8 and 9. Қайрат and Гүлнар (3, 4) are Асан's
     * parents, and Серік (7) is Айгүл's father.
     */
    private static final String[] TREE = {"1 Асан 1 3 4 1980-05-10 - 1", "2 Айгүл 2 7 0 1983-08-21", "3 Қайрат 1 0 0 1952-02-14",
            "4 Гүлнар 2 0 0 1956-09-30", "7 Серік 1 0 0 1957-06-12", "8 Нұрлан 1 1 2 2006-03-18", "9 Дана 2 1 2 2009-10-05"};

    @Test
    public void treeActionsHistoryAndBack() throws Exception { // J9
        Main main = start(family("1-2,3-4", TREE));
        main.findViewById(R.id.btAeuletTree).performClick();
        ListView lv = in(main, R.id.tvList);
        // Асан's tree shows him with his wife and their two children, drawn with branch glyphs.
        assertEquals(Arrays.asList("Асан+Айгүл", "├──Нұрлан", "└──Дана"), rows(lv));
        assertEquals(main.getString(R.string.lbl_aeuleti, "Асан"), main.getTitle().toString());

        shadowOf(lv).performItemClick(0);
        assertEquals(Arrays.asList(main.getString(R.string.lbl_add_son), main.getString(R.string.lbl_add_girl),
                main.getString(R.string.lbl_go_to_profile, "Асан"), main.getString(R.string.lbl_go_to_profile, "Айгүл"),
                main.getString(R.string.lbl_show_aeulet_tree, "Айгүл")), rows(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()));
        choose(main.getString(R.string.lbl_add_son));
        Fragment add = main.getSupportFragmentManager().findFragmentByTag("ddd");
        assertTrue(add instanceof PersonEditDialog);
        // The add-son dialog, tagged "ddd", is expected to carry Mode 14 and the current person 1.
        assertEquals(14, add.requireArguments().getInt("Mode"));
        assertEquals(1, add.requireArguments().getInt("CurrentPerson"));
        ((PersonEditDialog) add).dismiss();

        shadowOf(lv).performItemClick(0);
        choose(main.getString(R.string.lbl_show_aeulet_tree, "Айгүл"));
        // Айгүл's father is Серік, so her lineage starts at him and shows her husband in braces.
        TestSupport.waitFor("Серік's lineage", () -> rows(lv).equals(Arrays.asList("Серік", "└──Айгүл{Асан}")));
        // Each back goes one tree back in the history, and the last one returns to the tabs.
        main.getOnBackPressedDispatcher().onBackPressed();
        TestSupport.waitFor("Асан's lineage again", () -> rows(lv).get(0).equals("Асан+Айгүл"));
        main.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertTrue(tabsShown(main));

        main.findViewById(R.id.btAeuletTree).performClick();
        settle();
        shadowOf((ListView) in(main, R.id.tvList)).performItemClick(0);
        choose(main.getString(R.string.lbl_go_to_profile, "Айгүл"));
        assertTrue(tabsShown(main));
        assertEquals("Айгүл", text(main.findViewById(R.id.etAA)));

        // An id not in the family (99) is expected to show ErrorFragment, which back also leaves.
        main.showList(1111, 99, "99", Main.ViewType.VIEW_PAGER);
        assertTrue(screen(main) instanceof ErrorFragment);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(tabsShown(main));
    }

    /**
     * Тribes in the last field: 1 for Жақып's line (5, 3, 1, 6) and 2 for Серік and Айгүл. Жақып
     * (5) has a deathday.
     */
    private static final String[] LINES = {"1 Асан 1 3 4 1980-05-10 - 1", "2 Айгүл 2 7 0 1983-08-21 - 2", "3 Қайрат 1 5 0 1952-02-14 - 1",
            "4 Гүлнар 2 0 0 1956-09-30", "5 Жақып 1 0 0 1925-04-03 1998-12-17 1", "6 Ерлан 1 3 4 1985-11-07 - 1",
            "7 Серік 1 0 0 1957-06-12 - 2", "10 Сәуле 2 0 0 1988-07-22"};

    @Test
    public void lineagesSearchTreeAndBack() throws Exception { // J10
        Main main = start(family("1-2,3-4,6-10", LINES));
        main.findViewById(R.id.btAulet).performClick();
        ListView lv = in(main, R.id.list_view);
        // The two rows are the two men with no father in LINES. The 9 in the total is 7 + 2.
        assertEquals(Arrays.asList("{name=Жақып [ҚЫПШАҚ] , cnt=7, id=5}", "{name=Серік [АРҒЫН] , cnt=2, id=7}"), rows(lv));
        assertEquals(main.getString(R.string.msg_total_mans, 9, ""), text(in(main, R.id.tvInfo)));
        ((EditText) in(main, R.id.etSearch)).setText("се");
        assertEquals(1, lv.getAdapter().getCount());

        shadowOf(lv).performItemClick(0);
        assertEquals(Arrays.asList("Серік", "└──Айгүл{Асан}"), rows(in(main, R.id.tvList)));
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen(main) instanceof ListFragment);
        assertEquals(main.getString(R.string.ttl_aeuletter), main.getTitle().toString());
        // The home item goes straight to the tabs from a list, without stepping back through it.
        main.onOptionsItemSelected(new RoboMenu(main).add(0, android.R.id.home, 0, ""));
        assertTrue(tabsShown(main));
    }

    @Test
    public void tribesPersonsAndCard() throws Exception { // J11
        Main main = start(family("1-2,3-4,6-10", LINES));
        main.findViewById(R.id.btRu).performClick();
        ListView lv = in(main, R.id.list_view);
        // Tribe 2 has persons 2 and 7, and tribe 1 has 1, 3, 5 and 6. Rows are sorted by name.
        assertEquals(Arrays.asList("{name=АРҒЫН, cnt=2, id=2}", "{name=ҚЫПШАҚ, cnt=4, id=1}"), rows(lv));

        shadowOf(lv).performItemClick(1);
        assertEquals("ҚЫПШАҚ", main.getTitle().toString());
        RecyclerView rv = in(main, R.id.lvPersons);
        // Rows show name and father's name, in birth order: 1925, 1952, 1980, 1985.
        assertEquals(Arrays.asList("Жақып", "Қайрат Жақып", "Асан Қайрат", "Ерлан Қайрат"), names(rv));
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(main.getString(R.string.ttl_tribes), main.getTitle().toString());

        shadowOf((ListView) in(main, R.id.list_view)).performItemClick(0);
        // In АРҒЫН, Серік (1957) comes before Айгүл (1983), so row 1 opens her card.
        row(in(main, R.id.lvPersons), 1).performClick();
        assertTrue(tabsShown(main));
        assertEquals("Айгүл", text(main.findViewById(R.id.etAA)));
    }

    @Test
    public void linkBetweenTwoPersons() throws Exception { // J15
        Main main = start(family("1-2,3-4", TREE));
        main.findViewById(R.id.btLink).performClick();
        settle();
        View dialog = listDialog(main).requireView();
        assertEquals(main.getString(R.string.lbl_select_person_link), text(dialog.findViewById(R.id.tvTitle)));
        assertEquals(1, listDialog(main).requireArguments().getInt("person")); // kept for a recreated view
        RecyclerView rv = dialog.findViewById(R.id.lvPersons);
        List<String> names = names(rv);
        // All seven persons except Асан, the one logged in.
        assertEquals(6, names.size());
        assertFalse(names.contains("Асан Қайрат"));

        row(rv, names.indexOf("Гүлнар")).performClick();
        ShadowAlertDialog link = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(main.getString(R.string.ttl_links), link.getTitle().toString());
        assertTrue(link.getMessage().toString().startsWith("Гүлнар Асанға " + Family.relTypes.get(4).aa + "\n"));
    }

    @Test
    public void thisMonthsDates() throws Exception { // J16
        LocalDate today = LocalDate.now();
        // Only the "-MM-dd" part is kept, so the year can be prefixed. other is six months away
        // and now is today.
        String other = today.minusMonths(6).toString().substring(4), now = today.toString().substring(4);
        // Айгүл was born today. Гүлнар died today in 2000. Жақып has no birthday and died today in
        // 1998. Асан and Дана fall in another month.
        Main main = start(family("", "1 Асан 1 0 0 1980" + other, "2 Айгүл 2 0 0 1984" + now,
                "4 Гүлнар 2 0 0 1956" + other + " 2000" + now, "5 Жақып 1 0 0  1998" + now, "9 Дана 2 1 0 2008" + other));
        main.findViewById(R.id.btDates).performClick();
        settle();
        View dialog = listDialog(main).requireView();
        assertEquals(main.getString(R.string.lbl_month_datas), text(dialog.findViewById(R.id.tvTitle)));
        RecyclerView rv = dialog.findViewById(R.id.lvPersons);
        assertEquals(Arrays.asList("Айгүл", "Гүлнар", "Жақып"), names(rv));
        // a birthday today is still to come, a deathday today is not
        List<Boolean> bold = new ArrayList<>();
        // Айгүл's birthday today is bold because it is still to come. Гүлнар's deathday today is
        // not.
        for (int i = 0; i < 2; i++) bold.add(((TextView) row(rv, i).findViewById(R.id.tvAA)).getTypeface() == Typeface.DEFAULT_BOLD);
        assertEquals(Arrays.asList(true, false), bold);
        View deathday = row(rv, 1).findViewById(R.id.tvDeathDay);
        assertEquals(View.VISIBLE, deathday.getVisibility());
        assertEquals(today.withYear(2000).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), text(deathday));
        // with no birthday, the deathday sorts and shows
        assertEquals(today.withYear(1998).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), text(row(rv, 2).findViewById(R.id.tvDeathDay)));

        row(rv, 0).performClick();
        assertEquals("Айгүл", text(main.findViewById(R.id.etAA)));
    }

    @Test
    public void noDatesThisMonthCloseTheDialog() throws Exception { // J16, nothing to show
        Main main = start(family("", "1 Асан 1 0 0 1980" + LocalDate.now().minusMonths(6).toString().substring(4)));
        main.findViewById(R.id.btDates).performClick();
        settle();
        // With nothing this month, no dialog stays open at all.
        assertNull(listDialog(main));
    }

    @Test
    public void deceasedRemovedAndAdded() throws Exception { // J18
        Main main = start(family("1-2", "1 Асан 1 3 0 1980-05-10", "2 Айгүл 2 0 0 1983-01-01",
                "3 Қайрат 1 5 0 1952-02-14 2020-03-01", "5 Жақып 1 0 0 1925-04-03 1998-12-17"));
        main.findViewById(R.id.tvMarqumdar).performClick();
        settle();
        assertEquals(main.getString(R.string.lbl_dead), main.getTitle().toString());
        RecyclerView rv = in(main, R.id.lvPersons);
        // The two persons with a deathday, Қайрат (2020) and Жақып (1998).
        assertEquals(Arrays.asList("Қайрат Жақып", "Жақып"), names(rv));

        // Menu item 12 stays hidden until a row is selected by a long click.
        assertFalse(TestSupport.menuItem(main, 12).isVisible());
        row(rv, 0).performLongClick();
        assertTrue(TestSupport.menuItem(main, 12).isVisible());
        main.onOptionsItemSelected(TestSupport.menuItem(main, 12));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList("Жақып"), names(rv));
        // The server's JSON is polled until Қайрат's record shows an empty dd.
        TestSupport.waitFor("the deathday cleared on the server", () -> {
            try {
                return get(Main.mainURL + "rl/rl_get_persons.php?gid=1").contains("\"n\":\"Қайрат\",\"ln\":\"\",\"bd\":\"1952-02-14\",\"dd\":\"\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        main.onOptionsItemSelected(TestSupport.menuItem(main, 16));
        settle();
        View dialog = listDialog(main).requireView();
        assertEquals(main.getString(R.string.lbl_select_dead_person), text(dialog.findViewById(R.id.tvTitle)));
        RecyclerView living = dialog.findViewById(R.id.lvPersons);
        // Қайрат is living again after the removal, so he is listed with Асан and Айгүл. Жақып is
        // not listed.
        assertEquals(Arrays.asList("Қайрат Жақып", "Асан Қайрат", "Айгүл"), names(living));
        row(living, 2).performClick();
        settle();
        Dialog date = ShadowDialog.getLatestDialog();
        EditText etDate = date.findViewById(R.id.etDate);
        // A date next year is rejected with err_deathday, and the dialog stays open.
        etDate.setText("01.01." + (LocalDate.now().getYear() + 1));
        date.findViewById(R.id.btOk).performClick();
        assertEquals(main.getString(R.string.err_deathday), etDate.getError().toString());
        etDate.setText("01.02.2021");
        date.findViewById(R.id.btOk).performClick();
        settle();
        assertNull(listDialog(main));
        // Input in dd.MM.yyyy is stored as yyyy-MM-dd.
        assertEquals("2021-02-01", Family.persons.get(2).deathday);
        assertEquals(Arrays.asList("Айгүл", "Жақып"), names(rv));
    }

    @Test
    public void allPersonsWithOwnerTabs() throws Exception { // J19
        // A "pending" array is spliced into the base before "spouses". It adds Ержан (12), child
        // of 1 and 2, added by user 2.
        Main main = start(family("1-2", "1 Асан 1 3 0 1980-05-10", "2 Айгүл 2 0 0 1983-01-01", "3 Қайрат 1 0 0 1952-02-14",
                "11 Бек 1 0 0 1990-01-01").replace("],\"spouses\"", "],\"pending\":[{\"id\":12,\"n\":\"Ержан\",\"sx\":1,"
                + "\"f\":1,\"m\":2,\"arc\":0,\"bd\":\"2010-02-02\",\"usr\":2}],\"spouses\""));
        main.onOptionsItemSelected(TestSupport.menuItem(main, 14));
        settle();
        View dialog = listDialog(main).requireView();
        TabLayout tabs = dialog.findViewById(R.id.tabLayout);
        RecyclerView rv = dialog.findViewById(R.id.lvPersons);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, tabs.getTabCount());
        assertEquals(Arrays.asList("Қайрат", "Асан Қайрат", "Айгүл", "Бек", "Ержан Асан"), names(rv));
        tabs.getTabAt(1).select();
        // Only Бек, who has no parent, child or spouse in this base.
        assertEquals(Arrays.asList("Бек"), names(rv));
        tabs.getTabAt(2).select();
        assertEquals(Arrays.asList("Ержан Асан"), names(rv));
        // The pending row names the user who added it, here Айгүл (usr 2).
        assertEquals("Айгүл қосқан", text(row(rv, 0).findViewById(R.id.tvInfo)));

        tabs.getTabAt(0).select();
        // On the first tab, row 2 is Айгүл, and opening her closes the dialog onto her card.
        row(rv, 2).performClick();
        settle();
        assertNull(listDialog(main));
        assertEquals("Айгүл", text(main.findViewById(R.id.etAA)));
    }

    @Test
    public void shareAndGuide() throws Exception { // J22
        Main main = start(family("", "1 Асан 1 0 0 1980-05-10"));
        main.findViewById(R.id.tvShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is msg_google_play followed by the package name.
        assertEquals(main.getString(R.string.msg_google_play) + "kz.lanralia.rl", send.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.tvGuide).performClick();
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals("https", guide.getData().getScheme());
    }

    /** The family as Main holds it after a download, without starting Main. */
    private void load(String familyJson) throws Exception {
        server = TestSupport.startServer(familyJson);
        // The JSON is read as the app would download it, then relTypes is loaded from the app's
        // resources.
        Family.loadPersons(new JSONObject(get(Main.mainURL + "rl/rl_get_persons.php?gid=1")));
        Family.relTypes = Family.loadRelTypes2(ApplicationProvider.getApplicationContext());
    }

    /**
     * copyOf pads positions 8 to 10 with nulls, which the static block fills.
     */
    private static final String[] RULES = Arrays.copyOf(LINES, 11);

    static {
        RULES[8] = "8 Нұрлан 1 1 2 2006-03-18 - 1";
        RULES[9] = "9 Дана 2 1 2 2009-10-05";
        RULES[10] = "11 Бек 1 0 0 1990-01-01";
    }

    @Test
    public void treeRowsGlyphsAndShortening() throws Exception {
        Main main = start(family("1-2,20-21,5-4", "1 Асан 1 20 21 1950-01-01", "2 Күләш 2 0 0 1952-01-01", "3 Нұр 1 1 2 1975-01-01",
                "4 Гүл 2 1 2 1978-01-01", "5 Күйеу 1 0 0 1976-01-01", "6 Ерлан 1 20 21 1955-01-01", "7 Бота 1 6 0 1980-01-01",
                "8 Қыз 2 20 21 1960-01-01", "9 Жан 1 0 8 1985-01-01", "20 Ата 1 30 0 1920-01-01", "21 Әже 2 0 0 1922-01-01",
                "30 Баба 1 31 0 1890-01-01", "31 Арғы 1 32 0 1860-01-01", "32 Түп 1 0 0 1830-01-01"));
        main.showList(1111, 20, "", Main.ViewType.VIEW_PAGER);
        // A daughter's husband shows in braces, and her children still hang under her, as Жан does
        // under Қыз.
        List<String> ata = Arrays.asList("Ата+Әже", "├──Асан+Күләш", "│  ├──Нұр", "│  └──Гүл{Күйеу}", "├──Ерлан", "│  └──Бота", "└──Қыз", "   └──Жан");
        assertEquals(ata, rows(in(main, R.id.tvList)));
        assertEquals(main.getString(R.string.msg_total_mans, 9, main.getString(R.string.lbl_and_son_in_law) + 1), text(in(main, R.id.tvInfo)));
        // three single children in a row: the tree is shifted one level left
        main.showList(1111, 32, "", Main.ViewType.VIEW_PAGER);
        List<String> top = rows(in(main, R.id.tvList));
        assertEquals(Arrays.asList("Түп", "Арғы", "└──Баба", "   └──Ата+Әже", "      ├──Асан+Күләш"), top.subList(0, 5));
        // Three more rows than Ата's tree: Түп, Арғы and Баба.
        assertEquals(ata.size() + 3, top.size());
    }

    @Test
    public void findLinkDirectAndThroughThePath() throws Exception {
        load(family("1-2,3-4,6-10", RULES));
        Context context = ApplicationProvider.getApplicationContext();
        LocaleHelper.setLocale(context, "kk");
        Person asan = Family.persons.get(1);
        // father then his wife reads as the mother
        assertEquals("Гүлнар Асанға " + Family.relTypes.get(4).aa + "\n\nТолығырақ:\nАсан\nоның шешесі Гүлнар\n", asan.findLink(context, 4));
        String saule = asan.findLink(context, 10);
        // Сәуле is reached through the father, his son Ерлан and Ерлан's wife.
        assertTrue(saule.endsWith("Толығырақ:\nАсан\nоның әкесі Қайрат\nоның ұлы Ерлан\nоның әйелі Сәуле"));
    }

    private static List<Integer> ids(List<Person> list) {
        List<Integer> r = new ArrayList<>();
        for (Person p : list) r.add(p.id);
        // Sorting makes the compare independent of the order getList returns.
        r.sort(null);
        return r;
    }

    @Test
    public void personListModes() throws Exception {
        load(family("1-2,3-4,6-10", RULES));
        PersonListFragment f = new PersonListFragment();
        Person asan = Family.persons.get(1);
        // Each mode number is checked against RULES. For example, 14 gives only 8 and 15 only 9:
        // Асан's son and daughter with Айгүл. 12 gives only Гүлнар, his mother. Mode 2 leaves out
        // Асан himself.
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10, 11), ids(f.getList(2, asan)));
        assertEquals(Arrays.asList(3, 5, 7), ids(f.getList(11, asan)));
        assertEquals(Arrays.asList(4), ids(f.getList(12, asan)));
        assertEquals(Arrays.asList(2, 10), ids(f.getList(13, asan)));
        assertEquals(Arrays.asList(8), ids(f.getList(14, asan)));
        assertEquals(Arrays.asList(9), ids(f.getList(15, asan)));
        assertEquals(Arrays.asList(11), ids(f.getList(17, asan)));
        assertEquals(Arrays.asList(5), ids(f.getList(19, asan)));
        assertEquals(Arrays.asList(1, 2, 3, 4, 6, 7, 8, 9, 10, 11), ids(f.getList(20, asan)));
        // A null person gives an empty list and no exception.
        assertTrue(f.getList(2, null).isEmpty());
    }

    @Test
    public void tribesWithCount() throws Exception {
        load(family("1-2,3-4,6-10", RULES));
        // Entries read name:id:count. ҚЫПШАҚ now counts 5, because Нұрлан (8) has tribe 1 in
        // RULES.
        assertArrayEquals(new String[]{"АРҒЫН:2:2", "ҚЫПШАҚ:1:5"}, Tribes.getTribesWithCount(ApplicationProvider.getApplicationContext()));
    }
}
