// Stand-in for the Google Mobile Ads SDK: a banner view that shows a plain grey placeholder
// once loadAd is called. It never contacts any network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private static final int HEIGHT_DP = 50;

    private TextView placeholder;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the placeholder band (only once, however often it is called). */
    public void loadAd(AdRequest adRequest) {
        // Unlike the SDK, needs no ad size or unit id, and ignores adRequest.
        if (placeholder != null) {
            return;
        }
        placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setGravity(Gravity.CENTER);
        int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DP,
                getResources().getDisplayMetrics()));
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }
}
