// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads), an ad service that is not
// rebuilt here: initialisation reports complete, and every ad request of this stand-in fails as an
// unfilled request ("No fill", code 3) unless a test switches it to fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Set only by a test's own call: true makes every request fill. Default: no request fills. */
    public static volatile boolean testFill = false;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        later(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /** A request's round trip to the ad server. */
    public static final long ROUND_TRIP_MS = 1000;

    /** The SDK answers on the main looper, a round trip after the call that asked has returned. */
    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, ROUND_TRIP_MS);
    }

    /** The error an unfilled request reports. */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.");
    }
}
