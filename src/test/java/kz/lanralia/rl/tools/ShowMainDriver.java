package kz.lanralia.rl.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import kz.lanralia.rl.Main;
import kz.lanralia.rl.R;
import kz.lanralia.rl.TestSupport;
import kz.lanralia.rl.server.RlServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (its name matches no surefire pattern): started by ShowMain. It serves the family
 * shipped in stubs/server on a free local port, logs in as its owner, starts Main, prints the
 * texts shown and saves the screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ShowMainDriver {
    @Test
    public void show() throws Exception {
        TestSupport.reset();
        RlServer server = TestSupport.startServer(TestSupport.shippedFamily());
        System.out.println("server stand-in: " + server.url());
        TestSupport.login(1, "Асан", "1980-05-10");
        Main main = Robolectric.buildActivity(Main.class).setup().visible().get();
        // Waits until etAA has text, the sign that the owner's card is filled.
        TestSupport.waitFor("the owner's card", () ->
                !((EditText) main.findViewById(R.id.etAA)).getText().toString().isEmpty());
        View root = main.getWindow().getDecorView().getRootView();
        print(root);
        // At w411dp-h891dp-xxhdpi, 3 px per dp, this is about 1233 x 2673 pixels; a zero size
        // would throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode, set on the class, is what makes this draw real pixels.
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; throws unless the target folder exists.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/main-screen.png");
        server.stop();
    }

    /**
     * Depth first in child order; a hidden or off-screen group skips all its children.
     */
    private static void print(View view) {
        // only what is on the screen: not hidden, and not on a tab page scrolled out of sight
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // EditText is a TextView, so field contents print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
