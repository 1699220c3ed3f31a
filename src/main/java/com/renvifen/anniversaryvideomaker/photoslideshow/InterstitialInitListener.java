/*
 * Once the AppLovin SDK finishes initializing, creates the splash interstitial in the static
 * SplashActivity.interstitialAd and starts loading it. It attaches a SplashAdListener bound to the
 * given SplashActivity, which then shows the ad or moves on. activity supplies the ad unit string
 * resource and hosts the ad.
 */
package com.renvifen.anniversaryvideomaker.photoslideshow;

import android.app.Activity;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

public class InterstitialInitListener implements AppLovinSdk.SdkInitializationListener {

    public final SplashActivity splashActivity;
    public final Activity activity;

    public InterstitialInitListener(SplashActivity splashActivity, Activity activity) {
        this.splashActivity = splashActivity;
        this.activity = activity;
    }

    @Override
    public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        SplashActivity.interstitialAd = new MaxInterstitialAd(this.activity.getResources().getString(R.string.AppLovin_Interstitial_Ads), this.activity);
        SplashActivity.interstitialAd.setListener(this.splashActivity.new SplashAdListener());
        SplashActivity.interstitialAd.loadAd();
    }
}
