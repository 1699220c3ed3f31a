// Stand-in for AppLovin MAX's MaxInterstitialAd (ad service, not rebuilt): a load fails as unfilled
// (code 204, "No Fill") unless a test set AppLovinSdk.testFill; a ready ad, once shown, reports
// displayed and then hidden. Every answer comes on the main looper after the call returns.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final MaxAd ad = new MaxAd() {
    };
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fill = AppLovinSdk.testFill;
        AppLovinSdk.later(() -> {
            ready = fill;
            if (listener == null) {
                return;
            }
            if (fill) {
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        final boolean wasReady = ready;
        ready = false;
        AppLovinSdk.later(() -> {
            if (listener == null) {
                return;
            }
            if (!wasReady) {
                listener.onAdDisplayFailed(ad, new MaxError(-1, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            AppLovinSdk.later(() -> listener.onAdHidden(ad));
        });
    }
}
