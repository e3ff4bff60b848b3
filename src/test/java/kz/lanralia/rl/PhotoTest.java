package kz.lanralia.rl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;

import javax.imageio.ImageIO;

/**
 * J21: the card's picture from the gallery (cropped by the UCrop stand-in) or the camera, uploaded
 * to the server, shown from its uploads in the lists and the born-today dialog, and deleted.
 * Real pixels need native graphics, and MediaStore's real decoder instead of Robolectric's fake.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoTest.RealMediaStoreImages.class)
public class PhotoTest extends MainHost {
    /**
     * These are plain RGB values. Pixels are masked with 0xffffff before they are compared, so
     * alpha never matters.
     */
    private static final int RED = 0xff0000, BLUE = 0x0000ff, GREEN = 0x00ff00;

    /** Replaces Robolectric's shadow of MediaStore.Images.Media, so getBitmap decodes the file. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaStoreImages {
    }

    // Асан, the owner, is born today here, so the born-today dialog shows him.
    private final String birthday = "1980" + LocalDate.now().toString().substring(4);

    @Before
    public void serve() throws Exception {
        // Асан's birthday in the shipped family becomes today's, so the born-today dialog has
        // someone to show. The replaced text must match the shipped data exactly.
        server = TestSupport.startServer(TestSupport.shippedFamily().replace("1980-05-10", birthday));
        TestSupport.login(1, "Асан", birthday);
    }

    @Test
    public void pickedPictureIsCroppedUploadedAndShownFromTheUploads() throws Exception {
        Main main = startMain("Асан");
        // The permission is granted up front, so the pick starts without a permission prompt.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // 1000x800, blue bands at the sides: the centred 3:4 cut (600x800) is all red.
        BufferedImage picture = new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 1000; x++) {
            for (int y = 0; y < 800; y++) picture.setRGB(x, y, x < 200 || x >= 800 ? BLUE : RED);
        }
        // The file is written to the app's cache dir and handed over as a file Uri, as a gallery
        // result would be.
        File picked = new File(main.getCacheDir(), "picked.png");
        ImageIO.write(picture, "png", picked);

        chooseOnAvatar(main, 0);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop is only started once the pick result has been received. Its result intent is
        // then fed back to Main as if UCrop had returned it.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        ImageView avatar = main.findViewById(R.id.ivAvatar);
        // Decoding and uploading run off the main thread, so these checks poll.
        TestSupport.waitFor("the picture on the card", () -> centre(avatar.getDrawable()) == RED);
        TestSupport.waitFor("the upload", () -> "Upload successful!".equals(ShadowToast.getTextOfLatestToast()));
        BufferedImage uploaded = served();
        // The 600x800 crop arrives as 450x600, the same 3:4 shape at three quarters of the size.
        assertEquals(450, uploaded.getWidth());
        assertEquals(600, uploaded.getHeight());
        // Red in opposite corners shows that none of the blue bands survived the crop.
        assertEquals(RED, uploaded.getRGB(0, 0) & 0xffffff);
        assertEquals(RED, uploaded.getRGB(449, 599) & 0xffffff);

        // Started by his wife, the app reads the picture's name from the server and loads it
        // from there into the born-today dialog and her spouses tab.
        controller.pause().stop().destroy();
        TestSupport.login(1, "Айгүл", "1983-08-21");
        Main wife = startMain("Айгүл");
        TestSupport.waitFor("the picture in the born-today dialog", () ->
                centre(((ImageView) dialogView(wife, "PersonShowDialog").findViewById(R.id.ivPicture)).getDrawable()) == RED);
        ((TabLayout) wife.findViewById(R.id.tabLayout)).getTabAt(3).select();
        TestSupport.waitFor("the picture in her spouses tab", () -> centre(rowImage(wife.findViewById(R.id.viewPager))) == RED);
    }

    @Test
    public void cameraPictureIsUploadedAndDeleteRemovesIt() throws Exception {
        Main main = startMain("Асан");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A camera activity is registered for ACTION_IMAGE_CAPTURE, so the package manager reports
        // a handler for the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        chooseOnAvatar(main, 1);
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        // eraseColor takes ARGB, so the alpha byte is set to keep the photo opaque.
        photo.eraseColor(0xff000000 | GREEN);
        // The bitmap goes back in the "data" extra, where a camera puts its thumbnail.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ImageView avatar = main.findViewById(R.id.ivAvatar);
        TestSupport.waitFor("the photo on the card", () -> centre(avatar.getDrawable()) == GREEN);
        TestSupport.waitFor("the upload", () -> "Upload successful!".equals(ShadowToast.getTextOfLatestToast()));
        // The 120-pixel width shows the camera bitmap was uploaded at its own size. Pixel (60, 80)
        // is its centre.
        assertEquals(120, served().getWidth());
        assertEquals(GREEN, served().getRGB(60, 80) & 0xffffff);

        chooseOnAvatar(main, 2);
        // This confirms the deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the file is gone the read fails, and served() gives null.
        TestSupport.waitFor("the picture deleted on the server", () -> served() == null);
        assertNull(avatar.getDrawable());
        // With no picture, the text placeholder shows again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvAvatar).getVisibility());
    }

    /** Clicks the card's picture and the item of its dialog: 0 gallery, 1 camera, 2 delete. */
    private static void chooseOnAvatar(Main main, int item) {
        main.findViewById(R.id.ivAvatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** The owner's picture as the server serves it from its uploads, or null. */
    private static BufferedImage served() {
        try {
            return ImageIO.read(new URL(Main.mainURL + "rl/uploads/1/1_1.png"));
        } catch (IOException e) {
            // A missing file (for example a 404) surfaces as an IOException here. ImageIO.read can
            // also return null for content it cannot decode.
            return null;
        }
    }

    /** The colour at the centre of a drawable's bitmap, or -1. */
    private static int centre(Drawable d) {
        // -1 never equals a masked colour, which lies in 0..0xffffff, so the waits keep polling
        // while no bitmap is set.
        if (!(d instanceof BitmapDrawable)) return -1;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
    }

    /** The window of the dialog fragment with that tag, or null while it is not shown. */
    private static View dialogView(Main main, String tag) {
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // getDialog is null before the dialog is created and after it is dismissed.
        return f == null || f.getDialog() == null ? null : f.getDialog().getWindow().getDecorView();
    }

    /** The picture on Асан's row of the RecyclerView under root, or null. */
    private static Drawable rowImage(View root) {
        // Only rows that are attached count as children, so this returns null until Асан's row is
        // laid out, and the caller's wait retries.
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // startsWith is used because the row text may have more after the name, such as
                // the father's name.
                if (((TextView) row.findViewById(R.id.tvAA)).getText().toString().startsWith("Асан")) {
                    return ((ImageView) row.findViewById(R.id.ivImage)).getDrawable();
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Drawable d = rowImage(((ViewGroup) root).getChildAt(i));
                if (d != null) return d;
            }
        }
        return null;
    }
}
