package kz.lanralia.rl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import kz.lanralia.rl.server.RlServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The scaffolding of the tests that run Main on the server stand-in: state reset, start and teardown. */
public abstract class MainHost {
    protected RlServer server;
    protected ActivityController<Main> controller;
    protected Main main;

    @Before
    public void setUp() {
        // Main and Family keep static state (gid, persons, URL), which would otherwise leak
        // between tests.
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the server is stopped.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
    }

    /** Serves the family, logs in as its person 1 and waits for his card. */
    protected Main start(String familyJson) throws Exception {
        server = TestSupport.startServer(familyJson);
        // The family JSON must have bases[0].persons[0] with "n" and "bd". That person is the one
        // logged in.
        JSONObject owner = new JSONObject(familyJson).getJSONArray("bases").getJSONObject(0).getJSONArray("persons").getJSONObject(0);
        TestSupport.login(1, owner.getString("n"), owner.getString("bd"));
        return startMain(owner.getString("n"));
    }

    /** Starts Main on the saved login and waits for the card of that name. */
    protected Main startMain(String name) {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        waitForCard(main, name);
        return main;
    }

    /** The page of relatives tab 1-4, made current. */
    protected View page(int tab) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        // Idling lets the pager create the page's fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag follows the FragmentPagerAdapter naming of "android:switcher:<pager
        // id>:<position>".
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab).getView();
    }

    /** Runs the main looper until Main shows the card of that name. */
    protected static void waitForCard(Main main, String name) {
        TestSupport.waitFor("the card of " + name, () ->
                name.equals(((TextView) main.findViewById(R.id.etAA)).getText().toString()));
    }
}
