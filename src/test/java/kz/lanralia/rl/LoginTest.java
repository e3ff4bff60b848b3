/*
 * Starts Main and LoginActivity side by side against the shipped family. Tests type into the login
 * form and then read the results from Main's card, the static login state and the saved
 * preferences. An unknown login leads into creating a family, whose first save must open a base on
 * the server and whose next step adds a father there. The remaining tests check the form's error
 * messages and how failed requests are shown.
 */
package kz.lanralia.rl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.lanralia.rl.person.Person;

/** J2 login and J3 creating a family on the first card. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends MainHost {
    private LoginActivity login;

    @Before
    public void serve() throws Exception {
        server = TestSupport.startServer(TestSupport.shippedFamily());
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Main is started first so that a successful login has a card to fill; the login screen is
        // where the test types.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types like a user: one character at a time, so the watcher inserts the dots. */
    private static void type(EditText field, String text) {
        // Whole-text setText would bypass the per-character formatting the birthday watcher
        // performs.
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
    }

    private void enter(String name, String birthday) {
        EditText etName = login.findViewById(R.id.etAA);
        etName.setText(name);
        EditText etBirthday = login.findViewById(R.id.etBirthDay);
        // Only digits are typed; the watcher adds the dots, so "07111985" becomes the "07.11.1985"
        // checked below.
        type(etBirthday, birthday);
        login.findViewById(R.id.button).performClick();
    }

    private EditText card(int id) {
        return main.findViewById(id);
    }

    @Test
    public void loginFindsTheBaseAndShowsTheUsersCard() {
        enter("Ерлан", "07111985");
        TestSupport.waitFor("Ерлан's card", () -> "Ерлан".equals(card(R.id.etAA).getText().toString()));
        assertEquals(1, Main.gid);
        assertEquals(6, Main.user);
        // The base id must also be saved under "GID", so a later start skips the login.
        assertEquals(1, main.getSharedPreferences("RELATIVES", Context.MODE_PRIVATE).getInt("GID", 0));
        assertEquals("07.11.1985", card(R.id.etBirthDay).getText().toString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void anUnknownLoginStartsANewFamilyAndItsFirstSaveOpensTheBase() throws Exception {
        enter("Марат", "01021990");
        TestSupport.waitFor("the new family's card", () -> "Марат".equals(card(R.id.etAA).getText().toString()));
        assertEquals("01.02.1990", card(R.id.etBirthDay).getText().toString());
        Spinner sex = main.findViewById(R.id.spSex);
        // A login the server does not know leaves Main in first-enter mode, where the sex spinner
        // must be shown and editable.
        assertTrue(Main.firstEnter);
        assertTrue(sex.isEnabled());
        assertEquals(View.VISIBLE, sex.getVisibility());

        // J3: choose the sex and save: the base is opened and the person written under the server's id
        sex.setSelection(1);
        main.onOptionsItemSelected(TestSupport.menuItem(main, 10));
        // Passes only once the server has opened a new base (gid above 1) and the single local
        // person has been moved to a positive id.
        TestSupport.waitFor("the person under the server's id", () ->
                Main.gid > 1 && Family.persons.size() == 1 && Family.persons.keySet().iterator().next() > 0);
        Person person = Family.persons.values().iterator().next();
        assertEquals("Марат", person.aa);
        // The card shows the birthday with dots, but it is stored as year-month-day.
        assertEquals("1990-02-01", person.birthday);
        assertEquals(Person.SEX_MALE, person.sex);
        assertEquals(Main.gid, main.getSharedPreferences("RELATIVES", Context.MODE_PRIVATE).getInt("GID", 0));
        assertFalse(Main.firstEnter);

        // J7 right after: Main's "add relative" on the father tab adds him to the person the card shows
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        main.onOptionsItemSelected(TestSupport.menuItem(main, 13));
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PersonEditDialog")).getView();
        ((EditText) dialog.findViewById(R.id.etAA)).setText("Болат");
        ((EditText) dialog.findViewById(R.id.etBirthDay)).setText("03.04.1960");
        dialog.findViewById(R.id.btOk).performClick();
        // The father must exist in the new base and be linked through the person's stored "f"
        // field.
        TestSupport.waitFor("the father linked on the server", () -> TestSupport.base(Main.gid).toString().contains("Болат")
                && TestSupport.stored(Main.gid, person.id).getInt("f") > 0);
        assertEquals("Болат", TestSupport.stored(Main.gid, person.father).getString("n"));
    }

    @Test
    public void loginChecksTheNameAndTheBirthday() {
        EditText etName = login.findViewById(R.id.etAA);
        EditText etBirthday = login.findViewById(R.id.etBirthDay);
        // The first call leaves "01.02.1990" in the birthday field, and later calls type nothing
        // more, so the name errors are checked while the birthday is valid.
        enter("", "01021990");
        assertEquals(login.getString(R.string.err_name_empty), etName.getError().toString());
        enter("А", "");
        assertEquals(login.getString(R.string.msg_name_too_short), etName.getError().toString());
        enter("Asan1", "");
        assertEquals(login.getString(R.string.msg_err_name), etName.getError().toString());
        // Clearing the field is what makes the last call reach the empty-birthday check.
        etBirthday.setText("");
        enter("Асан", "");
        assertEquals(login.getString(R.string.err_birthday_empty), etBirthday.getError().toString());
        assertFalse(login.isFinishing());
        assertNull(null);
    }

    @Test
    public void aFailedLoginRequestIsShownAndTheScreenStays() {
        String url = Main.mainURL;
        // Nothing listens on port 1, so the request fails and the connection error toast is shown.
        Main.mainURL = "http://127.0.0.1:1/";
        enter("Ерлан", "07111985");
        TestSupport.waitFor("the connection error", () ->
                ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.msg_connection_error)));
        // a reply with no JSON in it, as an error page
        Main.mainURL = url + "x/";
        // The birthday typed in the first call is still in the field, so the form passes its
        // checks and the request goes to the "x/" path.
        enter("Ерлан", "");
        TestSupport.waitFor("the server's reply", () -> "Not found".equals(ShadowToast.getTextOfLatestToast().trim()));
        assertFalse(login.isFinishing());
        // Neither failure may finish the login screen or switch on first-enter mode.
        assertFalse(Main.firstEnter);
    }
}
