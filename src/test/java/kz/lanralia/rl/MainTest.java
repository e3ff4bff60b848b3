/*
 * Drives Main over the TestSupport server with the shipped family: the card, the relatives tabs,
 * refresh, the options menu and the dialogs Main opens. Writes are confirmed both in Family's
 * memory and in what the server stored (TestSupport.stored), waiting where a request is
 * asynchronous. Menu items are used by their ids: 10 saves the card, 11 returns to the owner, 12
 * removes a link in select mode and 13 adds a relative on the current tab.
 */
package kz.lanralia.rl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;

import kz.lanralia.rl.person.PersonShowDialog;

/** Main as the host of the card and its relatives tabs: J4-J8 and J17. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends MainHost {
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The list on relatives tab 1-4, once it shows its rows. */
    private RecyclerView tab(int tab) {
        // page makes the tab current and idles the looper first, so the RecyclerView has laid out
        // its rows.
        return page(tab).findViewById(R.id.lvPersons);
    }

    private static String rowName(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row not laid out, so callers read
        // only rows already on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvAA)).getText().toString();
    }

    /** The message of the latest androidx dialog (DownloadPersons' attention). */
    private static String attention() {
        // Reads the message view directly, as the attention dialog is an androidx dialog that
        // ShadowAlertDialog does not track.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void clickYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startDownloadsTheFamilyAndShowsTheOwnersCardAndTheTabs() throws Exception {
        start(TestSupport.shippedFamily());
        assertEquals(10, Family.persons.size());
        // The downloaded base's owner must be person 1, whose fields then fill the card.
        assertEquals(1, Main.dbOwner);
        assertEquals("Жақыпов", text(R.id.etTegi));
        assertEquals("10.05.1980", text(R.id.etBirthDay));
        assertEquals("ҚЫПШАҚ", text(R.id.acTribe));
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        String[] rels = main.getResources().getStringArray(R.array.rel_types);
        // Five tabs: the card at index 0, then one per entry of R.array.rel_types, which is why
        // the labels are compared from index 1.
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < rels.length; i++) assertEquals(rels[i], tabs.getTabAt(i + 1).getText());
    }

    @Test
    public void downloadErrorsLeadToTheLoginOrToAnAttention() throws Exception {
        // an empty family: back to the login
        server = TestSupport.startServer("{\"bases\":[{\"gid\":1,\"persons\":[]}]}");
        TestSupport.login(1, "Асан", "1980-05-10");
        Main first = Robolectric.buildActivity(Main.class).setup().get();
        TestSupport.waitFor("the login", () -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // a base the server does not know answers without "persons": bad JSON
        TestSupport.login(7, "Асан", "1980-05-10");
        Robolectric.buildActivity(Main.class).setup();
        // first is used only for its strings; each later Main shows its own attention dialog.
        TestSupport.waitFor("the attention", () -> attention().startsWith(first.getString(R.string.msg_wrong_json)));

        // no server: no connection
        Main.mainURL = "http://127.0.0.1:1/";
        Robolectric.buildActivity(Main.class).setup();
        TestSupport.waitFor("the attention", () -> attention().startsWith(first.getString(R.string.msg_connection_error)));
    }

    @Test
    public void pullToRefreshDownloadsTheFamilyAgain() throws Exception {
        start(TestSupport.shippedFamily());
        RecyclerView children = tab(4);
        assertEquals(2, children.getAdapter().getItemCount());
        // a son added from another phone
        new OkHttpClient().newCall(new Request.Builder().url(Main.mainURL
                + "rl/rl_set_person4.php?gid=1&pid=0&aa=Тимур&birthday=2012-02-01&sex=1&father=1&mother=2&usr=0")
                .build()).execute().close();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) children.getParent();
        // SwipeRefreshLayout has no public getter for its listener, so the test reads the private
        // field to run the same refresh a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set beforehand, so the later assertion shows the refresh path turns the spinner off when
        // it finishes.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.waitFor("the refreshed list", () -> children.getAdapter().getItemCount() == 3);
        assertFalse(swipe.isRefreshing());
        // The whole family is downloaded again, not just the children: ten persons become eleven.
        assertEquals(11, Family.persons.size());
    }

    @Test
    public void theCardsSaveWritesTheEditedPerson() throws Exception {
        start(TestSupport.shippedFamily());
        ((EditText) main.findViewById(R.id.etTegi)).setText("Қайратұлы");
        // Editing a field makes the save item visible; after a successful save it is hidden again.
        assertTrue(TestSupport.menuItem(main, 10).isVisible());
        main.onOptionsItemSelected(TestSupport.menuItem(main, 10));
        TestSupport.waitFor("the stored surname", () -> "Қайратұлы".equals(TestSupport.stored(1).getString("ln")));
        assertEquals("Қайратұлы", Family.persons.get(1).tegi);
        assertFalse(TestSupport.menuItem(main, 10).isVisible());
    }

    @Test
    public void theCardsChecksKeepTheFormOpen() throws Exception {
        start(TestSupport.shippedFamily());
        EditText name = main.findViewById(R.id.etAA);
        EditText birthday = main.findViewById(R.id.etBirthDay);
        // Each case names a field, the text put in it and the error that save must set on that
        // field.
        Object[][] cases = {
                {name, "", R.string.err_name_empty},
                {name, "Asan7", R.string.msg_err_name},
                {birthday, "10", R.string.err_birthday_dot_missing},
                {birthday, "45.13.1980", R.string.err_birthday_error},
                {birthday, "10.05.2090", R.string.err_birthday},
                {birthday, "10.05.1950", R.string.err_father_birthday},
        };
        for (Object[] c : cases) {
            // The name is reset to a valid value every round, so only the field under test can
            // fail.
            name.setText("Асан");
            ((EditText) c[0]).setText((String) c[1]);
            ((EditText) c[0]).setError(null);
            main.onOptionsItemSelected(TestSupport.menuItem(main, 10));
            assertEquals((String) c[1], main.getString((Integer) c[2]), String.valueOf(((EditText) c[0]).getError()));
        }
        // None of the cases may reach the server or change the stored person.
        assertEquals("Асан", Family.persons.get(1).aa);
        assertEquals("1980-05-10", TestSupport.stored(1).getString("bd"));
    }

    @Test
    public void aTapOnARelativeOpensItsCardAndHomeGoesBack() throws Exception {
        start(TestSupport.shippedFamily());
        // The server writes "0000-00-00" for no date; the row and the card must still treat the
        // person as living.
        Family.persons.get(3).deathday = "0000-00-00"; // the server's empty date: living
        RecyclerView fathers = tab(1);
        assertEquals("Қайрат Жақыпов", rowName(fathers, 0));
        assertEquals(View.GONE, fathers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDeathday).getVisibility());
        fathers.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on a relative switches the pager back to the card and shows that person there.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("Қайрат", text(R.id.etAA));
        assertEquals(View.GONE, main.findViewById(R.id.etDeathDay).getVisibility());
        RecyclerView children = tab(4);
        // The tabs now follow the shown person: the father's children include the owner.
        assertEquals(2, children.getAdapter().getItemCount());
        assertEquals("Асан Жақыпов", rowName(children, 0));

        // The home item appears only while someone other than the owner is shown, and takes the
        // card back to the owner.
        assertTrue(TestSupport.menuItem(main, 11).isVisible());
        main.onOptionsItemSelected(TestSupport.menuItem(main, 11));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Асан", text(R.id.etAA));
        assertFalse(TestSupport.menuItem(main, 11).isVisible());
    }

    @Test
    public void addingASonAndADaughterWritesThemAndRefreshesTheChildrenTab() throws Exception {
        start(TestSupport.shippedFamily());
        RecyclerView children = tab(4);
        assertEquals(2, children.getAdapter().getItemCount());
        addChild(0, "Тимур", "01.02.2012");
        // The shipped family holds ten persons, so the new son is expected under id 11 and the
        // daughter under 12.
        TestSupport.waitFor("the son on the server", () -> TestSupport.stored(11) != null);
        JSONObject son = TestSupport.stored(11);
        assertEquals("Тимур", son.getString("n"));
        assertEquals(1, son.getInt("sx"));
        // The son is linked to the owner (1) as father and the owner's wife (2) as mother.
        assertEquals(1, son.getInt("f"));
        assertEquals(2, son.getInt("m"));
        assertEquals(3, tab(4).getAdapter().getItemCount());
        // the father adds a daughter: the mother gets her too
        addChild(1, "Әлия", "03.04.2014");
        assertEquals(2, Family.persons.get(2).girls.size());
        TestSupport.waitFor("the daughter on the server", () -> TestSupport.stored(12) != null);
        assertEquals(4, tab(4).getAdapter().getItemCount());
    }

    /** Main's item 13 on the children tab: 0 a son, 1 a daughter, filled in and saved. */
    private void addChild(int item, String name, String birthday) {
        main.onOptionsItemSelected(TestSupport.menuItem(main, 13));
        shadowOf(Looper.getMainLooper()).idle();
        // Item 13 on the children tab first asks son or daughter; the chosen item opens
        // PersonEditDialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        View view = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PersonEditDialog")).getView();
        ((EditText) view.findViewById(R.id.etAA)).setText(name);
        ((EditText) view.findViewById(R.id.etBirthDay)).setText(birthday);
        ((Button) view.findViewById(R.id.btOk)).performClick();
    }

    @Test
    public void removingTheMotherLinkInSelectMode() throws Exception {
        start(TestSupport.shippedFamily());
        RecyclerView mothers = tab(2);
        assertFalse(TestSupport.menuItem(main, 12).isVisible());
        // A long press turns on select mode, which is what shows menu item 12.
        mothers.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertTrue(TestSupport.menuItem(main, 12).isVisible());
        main.onOptionsItemSelected(TestSupport.menuItem(main, 12));
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the removal: the link is cleared locally at once and stored by the request that
        // follows.
        clickYes();
        assertEquals(0, Family.persons.get(1).mother);
        assertEquals(0, mothers.getAdapter().getItemCount());
        assertFalse(TestSupport.menuItem(main, 12).isVisible());
        TestSupport.waitFor("the stored link", () -> TestSupport.stored(1).getInt("m") == 0);
    }

    @Test
    public void aBirthdayTodayShowsTheBornTodayDialog() throws Exception {
        JSONObject family = new JSONObject(TestSupport.shippedFamily());
        JSONObject dana = family.getJSONArray("bases").getJSONObject(0).getJSONArray("persons").getJSONObject(8);
        // Gives one person today's month and day in another year, so the start must greet her
        // birthday.
        dana.put("bd", LocalDate.now().withYear(2009).toString());
        // substring(4, 7) keeps the dash and month only, so this person's birthday has a year and
        // month but no day and must not be greeted.
        family.getJSONArray("bases").getJSONObject(0).getJSONArray("persons").getJSONObject(9).put("bd", "1988" + LocalDate.now().toString().substring(4, 7));
        start(family.toString());
        TestSupport.waitFor("the dialog", () -> main.getSupportFragmentManager().findFragmentByTag("PersonShowDialog") != null);
        PersonShowDialog dialog = (PersonShowDialog) main.getSupportFragmentManager().findFragmentByTag("PersonShowDialog");
        assertEquals("Дана Жақыпова", ((TextView) dialog.getView().findViewById(R.id.tvName)).getText().toString());
        // Opening her card must show the "birthday today" text in place of the age.
        main.openTab(9, true, 0);
        assertEquals(main.getString(R.string.label_today_birthday), text(R.id.tvAgeText));
    }

    @Test
    public void aSpousesLineageShowsItsOwnTotalFromTheUiThread() throws Exception {
        start(TestSupport.shippedFamily());
        main.findViewById(R.id.btAeuletTree).performClick();
        TextView info = ScreensTest.in(main, R.id.tvInfo);
        Thread[] writer = new Thread[1];
        info.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            // Records the thread that changes the total, so the test can check where the text was
            // written.
            public void onTextChanged(CharSequence s, int start, int before, int count) { writer[0] = Thread.currentThread(); }
            public void afterTextChanged(Editable s) { }
        });
        // Row 0 of the tree is tapped and the spouse's lineage picked from the action list.
        shadowOf((ListView) ScreensTest.in(main, R.id.tvList)).performItemClick(0);
        ScreensTest.choose(main.getString(R.string.lbl_show_aeulet_tree, "Айгүл"));
        // Серік, his daughter and her husband, written on the UI thread as a device demands
        String total = main.getString(R.string.msg_total_mans, 2, main.getString(R.string.lbl_and_son_in_law) + 1);
        TestSupport.waitFor("Серік's total", () -> total.equals(info.getText().toString()));
        // Under Robolectric the main looper runs on the test thread, so a write from a background
        // thread would fail this check.
        assertEquals(Thread.currentThread(), writer[0]);
    }
}
