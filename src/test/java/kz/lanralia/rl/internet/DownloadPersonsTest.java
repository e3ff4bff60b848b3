/*
 * Exercises the failure path of DownloadPersons with the base URL aimed at a port where nothing
 * listens. One run has only a list callback and the other only the login activity, and each must
 * still report back.
 */
package kz.lanralia.rl.internet;

import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.lanralia.rl.LoginActivity;
import kz.lanralia.rl.Main;
import kz.lanralia.rl.R;
import kz.lanralia.rl.TestSupport;

/** DownloadPersons when the server cannot be reached, as the list's refresh and the login screen start it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPersonsTest {
    @Before
    public void noServer() {
        // Port 1 on the loopback address has no server, so every request gets a connection error.
        Main.mainURL = "http://127.0.0.1:1/";
    }

    @Test
    public void aFailedRefreshStillReportsBackToTheList() {
        // A one-element array lets the lambda set a flag the test can read; the callback has to
        // run even though the download failed.
        boolean[] done = {false};
        new DownloadPersons(null, () -> done[0] = true, true).execute("?gid=1");
        TestSupport.waitFor("the list's callback", () -> done[0]);
    }

    @Test
    public void aFailedDownloadKeepsTheLoginScreenAndShowsWhy() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        new DownloadPersons(login, null, false).execute("?gid=1");
        TestSupport.waitFor("the error", () ->
                ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.msg_connection_error)));
        // On failure the login activity must stay open instead of finishing.
        assertFalse(login.isFinishing());
    }
}
