// Part of the Google Mobile Ads stand-in (ad service, not rebuilt): what its full-screen ads share.
// A shown ad reports shown and then dismissed, each a round trip later.
package com.google.android.gms.ads;

import android.app.Activity;

public abstract class FullScreenAd {
    private FullScreenContentCallback contentCallback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    /** The callback is read when each event is delivered, so one set right after show() counts. */
    public void show(Activity activity) {
        MobileAds.later(() -> {
            if (contentCallback != null) {
                contentCallback.onAdShowedFullScreenContent();
            }
            MobileAds.later(() -> {
                if (contentCallback != null) {
                    contentCallback.onAdDismissedFullScreenContent();
                }
            });
        });
    }
}
