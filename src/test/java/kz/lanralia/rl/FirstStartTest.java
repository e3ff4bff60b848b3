/*
 * Each test starts Main against the TestSupport server, serving the shipped family with nothing
 * logged in, and waits until the privacy policy dialog exists before using it. Accepting it must
 * open the login screen; declining must finish Main.
 */
package kz.lanralia.rl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: the first start, with no login saved. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends MainHost {
    @Before
    public void serve() throws Exception {
        server = TestSupport.startServer(TestSupport.shippedFamily());
        main = Robolectric.buildActivity(Main.class).setup().get();
        TestSupport.waitFor("the privacy policy", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void acceptingThePrivacyPolicyOpensTheLogin() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is a ScrollView whose first child holds the policy text;
        // checking one of its words shows the text itself was loaded.
        TextView text = (TextView) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
        assertTrue(text.getText().toString().contains("деректер"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingThePrivacyPolicyEndsTheApp() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
