/*
 * Robolectric tests that start Main on the shipped family, sometimes edited first, and check that
 * tribe assignment, the message log and the owner's review of other users' changes reach both the
 * in-memory Family maps and the test server's stored base. Each test drives real views and
 * AlertDialogs, idles the main looper so posted UI work runs, then polls the server through
 * TestSupport.waitFor, since stored results arrive later. A pending person record is a full copy
 * of a person row with some fields changed and a "usr" naming who changed it; a pending spouse
 * link carries h, w, arc and usr.
 */
package kz.lanralia.rl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Jobs that rest on the server: J12 tribes, J25 the change log, J20 the owner's review. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends MainHost {
    @Test
    public void aNewTribeOnTheCardGetsTheServersId() throws Exception {
        start(TestSupport.shippedFamily());
        ((EditText) main.findViewById(R.id.acTribe)).setText("Найман");
        // The menu item with id 10 is chosen with a tribe name typed into acTribe; the test then
        // only waits for the stored outcome.
        main.onOptionsItemSelected(TestSupport.menuItem(main, 10));
        // the male line from the top ancestor takes the tribe, here and on the server
        TestSupport.waitFor("the stored tribe", () -> TestSupport.stored(5).getInt("tr") == 3);
        // The new tribe takes id 3, next after the shipped 1 and 2, and is kept upper-cased in
        // Family.tribes.
        assertEquals(Map.of(1, "ҚЫПШАҚ", 2, "АРҒЫН", 3, "НАЙМАН"), Family.tribes);
        // Each of these person ids carries tribe 3 in memory; person 5 was awaited on the server
        // above and person 1 is checked there next.
        for (int id : new int[]{1, 3, 5, 6, 8, 9}) assertEquals(3, Family.persons.get(id).tribe);
        assertEquals(3, TestSupport.stored(1).getInt("tr"));
    }

    @Test
    public void sendMsgReachesTheServersLog() throws Exception {
        start(TestSupport.shippedFamily());
        // Only the person id 8, tab 4 and text are passed; the stored record also gets usr 1, and
        // the text gains the name "Асан Жақыпов" in front.
        Family.sendMsg(8, 4, "Нұрланды қосты");
        // Waits for exactly one message, so a duplicate send would stall here until waitFor gives
        // up.
        TestSupport.waitFor("the message", () -> TestSupport.base().getJSONArray("messages").length() == 1);
        JSONObject msg = TestSupport.base().getJSONArray("messages").getJSONObject(0);
        assertEquals(8, msg.getInt("pid"));
        assertEquals(4, msg.getInt("tab"));
        assertEquals(1, msg.getInt("usr"));
        assertEquals("Асан Жақыпов Нұрланды қосты", msg.getString("msg"));
    }

    /** The family with one pending record: user 6's change of person 1's surname. */
    private static String familyWithAChange() throws Exception {
        JSONObject family = new JSONObject(TestSupport.shippedFamily());
        JSONObject base = family.getJSONArray("bases").getJSONObject(0);
        // The person row is copied through toString, so putting new values on change leaves the
        // shipped row of persons untouched.
        JSONObject change = new JSONObject(base.getJSONArray("persons").getJSONObject(0).toString());
        change.put("ln", "Қайратұлы").put("usr", 6);
        // The pending array is replaced with a single record, so the review list starts with
        // exactly one entry.
        base.put("pending", new JSONArray().put(change));
        return family.toString();
    }

    @Test
    public void theOwnerAcceptsAChangeAnotherUserMade() throws Exception {
        start(familyWithAChange());
        TextView showChanges = main.findViewById(R.id.tvShowChanges);
        // The show-changes link is visible once the base has a pending record.
        assertEquals(View.VISIBLE, showChanges.getVisibility());
        showChanges.performClick();
        TestSupport.waitFor("the changes", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Each list entry names the user who made the change, the person, the field, and the old
        // and new values.
        assertEquals("Ерлан Асан тегін Жақыпов мәнінен Қайратұлы деп өзгертті", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // Idling lets the edit dialog opened by the item click show before it is read as the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting writes the new surname to the stored person, then the pending list on the
        // server, the dialog's list and the edit dialog must all be cleared.
        TestSupport.waitFor("the accepted surname", () -> "Қайратұлы".equals(TestSupport.stored(1).getString("ln")));
        assertEquals(0, TestSupport.base().getJSONArray("pending").length());
        assertTrue(list.getAdapter().isEmpty());
        assertFalse(edit.isShowing());
    }

    @Test
    public void theOwnerCancelsAChangeFromTheListAndSeesAnEmptiedField() throws Exception {
        JSONObject family = new JSONObject(TestSupport.shippedFamily());
        JSONObject base = family.getJSONArray("bases").getJSONObject(0);
        JSONObject change = new JSONObject(base.getJSONArray("persons").getJSONObject(4).toString());
        // Two fields change in one record, birthday set and deathday emptied, so the review list
        // shows two entries for it.
        change.put("bd", "1925-04-04").put("dd", "").put("usr", 6);
        base.put("pending", new JSONArray().put(change));
        start(family.toString());
        main.findViewById(R.id.tvShowChanges).performClick();
        TestSupport.waitFor("the changes", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(2, list.getAdapter().getCount());
        // The deathday entry has an empty new value, which leaves two spaces between the old date
        // and the closing words.
        assertEquals("Ерлан Жақып өлген күнін 1998-12-17 мәнінен  деп өзгертті", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button cancels only the chosen field: the pending record stays, with its
        // deathday restored and the new birthday kept.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor("the dropped deathday", () -> TestSupport.base().getJSONArray("pending")
                .getJSONObject(0).getString("dd").equals("1998-12-17"));
        assertEquals("1925-04-04", TestSupport.base().getJSONArray("pending").getJSONObject(0).getString("bd"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void theOwnerCancelsAFieldChangeFromItsButton() throws Exception {
        start(familyWithAChange());
        // The surname field shows the pending value, not the stored one.
        assertEquals("Қайратұлы", ((EditText) main.findViewById(R.id.etTegi)).getText().toString());
        View tegiChanged = main.findViewById(R.id.ibTegiChanged);
        assertEquals(View.VISIBLE, tegiChanged.getVisibility());
        // Only a changed field shows its change button; the unchanged name keeps its button gone.
        assertEquals(View.GONE, main.findViewById(R.id.ibNameChanged).getVisibility());
        tegiChanged.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling restores the stored surname in the field and hides the button before the
        // server has caught up.
        assertEquals("Жақыпов", ((EditText) main.findViewById(R.id.etTegi)).getText().toString());
        assertEquals(View.GONE, tegiChanged.getVisibility());
        TestSupport.waitFor("the dropped change", () -> TestSupport.base().getJSONArray("pending").length() == 0);
        assertEquals("Жақыпов", TestSupport.stored(1).getString("ln"));
    }

    @Test
    public void theOwnerCancelsAChildAnotherUserAddedAndTheSearchKeepsItOut() throws Exception {
        JSONObject family = new JSONObject(TestSupport.shippedFamily());
        // A pending child of persons 1 and 2 that user 6 added, with id 11 not yet among the
        // stored persons.
        family.getJSONArray("bases").getJSONObject(0).put("pending", new JSONArray().put(new JSONObject("{\"id\":11,"
                + "\"n\":\"Әлия\",\"ln\":\"\",\"sx\":2,\"f\":1,\"m\":2,\"arc\":0,\"bd\":\"2015-01-01\",\"dd\":\"\",\"tr\":1,\"usr\":6}")));
        start(family.toString());
        View page = page(4);
        RecyclerView children = page.findViewById(R.id.lvPersons);
        // The children list holds the shipped children plus the pending one at position 2.
        assertEquals(3, children.getAdapter().getItemCount());
        // Scrolling first makes the row at position 2 get a bound view holder; without it
        // findViewHolderForAdapterPosition may return null.
        children.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        View row = children.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Әлия Асан", ((TextView) row.findViewById(R.id.tvAA)).getText().toString());
        row.findViewById(R.id.btCancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, children.getAdapter().getItemCount());
        ((EditText) page.findViewById(R.id.etSearch)).setText("");
        assertEquals(2, children.getAdapter().getItemCount());
        TestSupport.waitFor("the dropped child", () -> TestSupport.base().getJSONArray("pending").length() == 0);
    }

    @Test
    public void aPendingDivorceShowsAsSuchOnTheSpousesTabAndIsAccepted() throws Exception {
        JSONObject family = new JSONObject(TestSupport.shippedFamily());
        // A pending link between persons 6 and 10 with arc 1, made by user 6.
        family.getJSONArray("bases").getJSONObject(0).put("pendingSpouses",
                new JSONArray().put(new JSONObject().put("h", 6).put("w", 10).put("arc", 1).put("usr", 6)));
        start(family.toString());
        main.openTab(6, true, 0);
        RecyclerView spouses = page(3).findViewById(R.id.lvPersons);
        assertEquals(1, spouses.getAdapter().getItemCount());
        View row = spouses.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Сәуле", ((TextView) row.findViewById(R.id.tvAA)).getText().toString());
        // The row's info ends with the lbl_del string, marking the link as a divorce rather than a
        // new marriage.
        assertEquals("Ерлан Жақыпов" + main.getString(R.string.lbl_del), ((TextView) row.findViewById(R.id.tvInfo)).getText().toString());
        row.findViewById(R.id.btAccept).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting drops 10 from person 6's spouses in memory at once; the server's spouses then
        // reach two and its pending links empty.
        assertFalse(Family.persons.get(6).spouses.contains(10));
        TestSupport.waitFor("the divorce", () -> TestSupport.base().getJSONArray("spouses").length() == 2);
        assertEquals(0, TestSupport.base().getJSONArray("pendingSpouses").length());
    }
}
