// Stand-in for the Google Mobile Ads SDK: initialization does nothing but report completion.
// Nothing is contacted over the network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {
    }

    /** Calls the listener once, right away. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Called synchronously here; the SDK calls back later.
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }
}
