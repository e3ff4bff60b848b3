package kz.lanralia.rl;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kz.lanralia.rl.server.RlServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private RlServer server;
    private ActivityController<Main> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startServer(TestSupport.shippedFamily());
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void startShowsTheCardAndTheRelativesTabs() {
        TestSupport.login(1, "Асан", "1980-05-10");
        controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        String[] rels = main.getResources().getStringArray(R.array.rel_types);
        assertEquals(main.getString(R.string.ttl_person), tabs.getTabAt(0).getText());
        for (int i = 0; i < rels.length; i++) assertEquals(rels[i], tabs.getTabAt(i + 1).getText());
        TestSupport.waitFor("the owner's card", () ->
                "Асан".equals(((EditText) main.findViewById(R.id.etAA)).getText().toString()));
    }
}
