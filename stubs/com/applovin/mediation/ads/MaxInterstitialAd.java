// Stand-in for AppLovin MAX's MaxInterstitialAd (ad service, not rebuilt): a load fails as unfilled
// (code 204, "No Fill"), so no ad is ever ready and a show reports that. Every answer comes on the
// main looper after the call returns.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdk.later(() -> {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
        AppLovinSdk.later(() -> {
            if (listener != null) {
                listener.onAdDisplayFailed(new MaxAd() {
                }, new MaxError(-1, "Ad not ready"));
            }
        });
    }
}
