// Stand-in for Google Mobile Ads' AdManagerInterstitialAd (ad service, not rebuilt): a load fails
// as unfilled unless a test set MobileAds.testFill; a filled ad, once shown, reports shown and then
// dismissed.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

public class AdManagerInterstitialAd {
    private FullScreenContentCallback contentCallback;

    private AdManagerInterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            final AdManagerInterstitialAdLoadCallback callback) {
        final boolean fill = MobileAds.testFill;
        MobileAds.later(() -> {
            if (fill) {
                callback.onAdLoaded(new AdManagerInterstitialAd());
            } else {
                callback.onAdFailedToLoad(MobileAds.noFill());
            }
        });
    }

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
