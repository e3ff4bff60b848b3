// Stand-in for the uCrop library (Yalantis): builds the request for UCropActivity, which cuts
// the picture to the asked aspect ratio and size without showing any UI.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public class UCrop {
    public static final int REQUEST_CROP = 69;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";

    private final Intent cropIntent = new Intent();

    private UCrop(Uri source, Uri destination) {
        cropIntent.putExtra(EXTRA_INPUT_URI, source);
        cropIntent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    /** A crop of the picture at source, to be written as PNG to destination. */
    public static UCrop of(Uri source, Uri destination) {
        // uCrop itself writes JPEG by default; this stub always writes PNG.
        return new UCrop(source, destination);
    }

    /** Cuts the largest centred region with the ratio x:y. Without it the ratio is kept. */
    public UCrop withAspectRatio(float x, float y) {
        cropIntent.putExtra(EXTRA_ASPECT_RATIO_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /** Scales the result down (never up) to fit width x height. Without it the size is kept. */
    public UCrop withMaxResultSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_SIZE_X, width);
        cropIntent.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    /** Starts UCropActivity; the fragment gets the result in onActivityResult with REQUEST_CROP. */
    @SuppressWarnings("deprecation")
    public void start(Context context, Fragment fragment) {
        Intent intent = new Intent(cropIntent);
        intent.setClass(context, UCropActivity.class);
        fragment.startActivityForResult(intent, REQUEST_CROP);
    }

    /** The Uri of the cropped picture in a result intent, or null. */
    @SuppressWarnings("deprecation")
    public static Uri getOutput(Intent intent) {
        // A null intent gives null here, unlike uCrop, which throws.
        return intent == null ? null : intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
