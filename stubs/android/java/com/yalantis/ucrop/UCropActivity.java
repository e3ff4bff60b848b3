// Stand-in for the uCrop library (Yalantis): an activity without UI that reads the source
// picture, cuts the largest centred region with the asked aspect ratio, scales it down to the
// asked maximum size, writes it as PNG to the destination and finishes at once.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the real uCrop UCropActivity, which shows an interactive crop screen, this stub shows
 * nothing and cuts the centred region the request names, then finishes.
 */
public class UCropActivity extends Activity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri input = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float aspectX = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float aspectY = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int maxWidth = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxHeight = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        try {
            if (input == null || output == null) {
                throw new IOException("input or output Uri missing");
            }
            Bitmap result = crop(input, aspectX, aspectY, maxWidth, maxHeight);
            try (OutputStream out = openOutput(output)) {
                // uCrop writes JPEG by default, unless its options set another format; this stub
                // always writes PNG.
                if (!result.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("cannot write " + output);
                }
            }
            // The real library's result intent also carries the crop's aspect ratio, image width
            // and height and offsets; this stub's result holds only the output Uri.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            // On failure the real library returns UCrop.RESULT_ERROR with the error in the intent;
            // this stub returns RESULT_CANCELED with no error.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap crop(Uri input, float aspectX, float aspectY, int maxWidth, int maxHeight)
            throws IOException {
        // Read the size first, so a big photo can be decoded at a reduced size that still
        // holds at least the final number of pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = openInput(input)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + input);
        }
        int[] region = region(options.outWidth, options.outHeight, aspectX, aspectY);
        int[] size = fit(region[2], region[3], maxWidth, maxHeight);
        int sample = 1;
        while (region[2] / (sample * 2) >= size[0] && region[3] / (sample * 2) >= size[1]) {
            sample *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap source;
        try (InputStream in = openInput(input)) {
            source = BitmapFactory.decodeStream(in, null, options);
        }
        if (source == null) {
            throw new IOException("cannot decode " + input);
        }
        region = region(source.getWidth(), source.getHeight(), aspectX, aspectY);
        size = fit(region[2], region[3], maxWidth, maxHeight);
        Bitmap cut = Bitmap.createBitmap(source, region[0], region[1], region[2], region[3]);
        return Bitmap.createScaledBitmap(cut, size[0], size[1], true);
    }

    /** {left, top, width, height} of the largest centred region with the ratio x:y. */
    private static int[] region(int width, int height, float aspectX, float aspectY) {
        int cutWidth = width;
        int cutHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((double) width * aspectY > (double) height * aspectX) {
                cutWidth = (int) Math.round(height * (double) aspectX / aspectY);
            } else {
                cutHeight = (int) Math.round(width * (double) aspectY / aspectX);
            }
            cutWidth = Math.max(1, Math.min(width, cutWidth));
            cutHeight = Math.max(1, Math.min(height, cutHeight));
        }
        return new int[] {(width - cutWidth) / 2, (height - cutHeight) / 2, cutWidth, cutHeight};
    }

    /** {width, height} scaled down (never up) to fit within the maximum; 0 = no limit. */
    private static int[] fit(int width, int height, int maxWidth, int maxHeight) {
        double scale = 1;
        if (maxWidth > 0) {
            scale = Math.min(scale, (double) maxWidth / width);
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, (double) maxHeight / height);
        }
        return new int[] {
                Math.max(1, (int) Math.round(width * scale)),
                Math.max(1, (int) Math.round(height * scale))};
    }

    private InputStream openInput(Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        OutputStream out = "file".equals(uri.getScheme())
                ? new FileOutputStream(uri.getPath())
                : getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("cannot open " + uri);
        }
        return out;
    }
}
