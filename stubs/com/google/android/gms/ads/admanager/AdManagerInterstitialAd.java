// Stand-in for Google Mobile Ads' AdManagerInterstitialAd (ad service, not rebuilt): a load fails
// as unfilled unless a test set MobileAds.testFill; a filled ad, once shown, reports shown and then
// dismissed.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;

public class AdManagerInterstitialAd extends FullScreenAd {
    private AdManagerInterstitialAd() {
    }

    /**
     * Unit id and request are ignored, unlike the real SDK's load.
     */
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
}
