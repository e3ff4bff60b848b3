package kz.lanralia.rl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kz.lanralia.rl.server.RlServer;

import org.json.JSONObject;
import org.robolectric.fakes.RoboMenu;

/**
 * Test helper: the server stand-in on a free port with a copy of a family, the app pointed at it,
 * and a wait that runs the main looper until a condition holds.
 */
public final class TestSupport {
    /**
     * The data file of the last server startServer launched; base and stored read it, so they only
     * work after startServer.
     */
    private static File data;

    private TestSupport() {
    }

    /** Starts the server on a copy of the given family JSON and points Main.mainURL at it. */
    public static RlServer startServer(String familyJson) throws IOException {
        File dir = Files.createTempDirectory("rl-server").toFile();
        data = new File(dir, "family.json");
        Files.write(data.toPath(), familyJson.getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, and server.url() reports the one chosen, so
        // tests never clash over a fixed port.
        RlServer server = RlServer.start(0, data);
        Main.mainURL = server.url();
        return server;
    }

    /** The family shipped in stubs/server (owner 1 Асан 1980-05-10, gid 1). */
    public static String shippedFamily() throws IOException {
        // Resolved against the working directory, so tests must run from the module root.
        return new String(Files.readAllBytes(new File("stubs/server/family.json").toPath()), StandardCharsets.UTF_8);
    }

    /** The server's stored base gid 1 as it is now. */
    public static JSONObject base() throws Exception {
        return base(1);
    }

    /** The server's stored base of that gid as it is now, or null. */
    public static JSONObject base(int gid) throws Exception {
        // Read again on every call so the result includes whatever the server has written since.
        String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        org.json.JSONArray bases = new JSONObject(json).getJSONArray("bases");
        for (int i = 0; i < bases.length(); i++) {
            if (bases.getJSONObject(i).getInt("gid") == gid) return bases.getJSONObject(i);
        }
        return null;
    }

    /** The stored main record of person id in base gid 1, or null. */
    public static JSONObject stored(int id) throws Exception {
        return stored(1, id);
    }

    /** The stored main record of person id in base gid, or null. */
    public static JSONObject stored(int gid, int id) throws Exception {
        org.json.JSONArray persons = base(gid).getJSONArray("persons");
        for (int i = 0; i < persons.length(); i++) {
            if (persons.getJSONObject(i).getInt("id") == id) return persons.getJSONObject(i);
        }
        return null;
    }

    /** Main's options menu as the action bar builds and prepares it; the item with that id. */
    public static MenuItem menuItem(Main main, int id) {
        RoboMenu menu = new RoboMenu(main);
        // Create and then prepare, in the action bar's order, so visibility set in
        // onPrepareOptionsMenu is reflected in the returned item.
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    /** Forgets the static state a previous test left: the family and Main's fields. */
    public static void reset() {
        Family.persons.clear();
        Family.mainPersons.clear();
        Family.spouses.clear();
        Family.mainSpouses.clear();
        Family.tribes.clear();
        Family.relTypes.clear();
        Main.gid = 0;
        Main.user = 0;
        Main.dbOwner = 0;
        Main.aa = "";
        Main.birthday = "";
        Main.firstEnter = false;
        Main.minAge = 16;
        Main.maxAge = 60;
        Main.spouseAge = 15;
    }

    /** Saves a login as the app keeps it, so Main downloads that family at start. */
    public static void login(int gid, String name, String birthday) {
        Context context = ApplicationProvider.getApplicationContext();
        // commit() rather than apply(), so the values are written before this returns and Main
        // finds them when it starts.
        context.getSharedPreferences("RELATIVES", Context.MODE_PRIVATE).edit()
                .putInt("GID", gid).putString("LOGIN", name).putString("BIRTHDAY", birthday).commit();
    }

    /** A condition to wait for; it may throw, which counts as not holding yet. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, Condition condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs everything posted to the main looper, such as callbacks from background work,
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.holds()) return;
            } catch (Exception e) {
                // not yet
            }
            // Checked only after the condition, so a condition that holds at the deadline still
            // passes.
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            try {
                // A short pause lets background threads make progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
