package kz.lanralia.rl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import kz.lanralia.rl.server.RlServer;

/**
 * Test helper: the server stand-in on a free port with a copy of a family, the app pointed at it,
 * and a wait that runs the main looper until a condition holds.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the server on a copy of the given family JSON and points Main.mainURL at it. */
    public static RlServer startServer(String familyJson) throws IOException {
        File dir = Files.createTempDirectory("rl-server").toFile();
        File data = new File(dir, "family.json");
        Files.write(data.toPath(), familyJson.getBytes(StandardCharsets.UTF_8));
        RlServer server = RlServer.start(0, data);
        Main.mainURL = server.url();
        return server;
    }

    /** The family shipped in stubs/server (owner 1 Асан 1980-05-10, gid 1). */
    public static String shippedFamily() throws IOException {
        return new String(Files.readAllBytes(new File("stubs/server/family.json").toPath()), StandardCharsets.UTF_8);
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
        context.getSharedPreferences("RELATIVES", Context.MODE_PRIVATE).edit()
                .putInt("GID", gid).putString("LOGIN", name).putString("BIRTHDAY", birthday).commit();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
