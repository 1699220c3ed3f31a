/*
 * Shows a cached app-open ad whenever the whole app comes back to the foreground, and fetches a
 * new one when none is usable. The constructor registers the instance in two places: as a process
 * lifecycle observer, whose ON_START reaches onStart, and as an activity callback that keeps
 * currentActivity pointing at the latest started or resumed activity for show() to use. The loaded
 * ad, its load time and the showing flag are static, so SplashActivity reads the same state
 * through isAdAvailable and isAdShowing. Nothing is shown or loaded while
 * InitLoaders.adLoadingFlag is true.
 */
package com.renvifen.anniversaryvideomaker.photoslideshow;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import ads.splash.AppOpenAdCallback;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    public static boolean isAdShowing = false;
    /**
     * Wall-clock milliseconds when appOpenAd arrived; isAdAvailable compares it with the current
     * time.
     */
    public static long loadTime = 0L;

    public static AppOpenAd appOpenAd = null;
    /**
     * InitLoaders.initSdks replaces this from stored preferences before it constructs the manager,
     * so loadAd requests that value.
     */
    public static String adUnitId = "ca-app-pub-3940256099942544/3419835294";
    public final InitLoaders application;
    public Activity currentActivity;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;

    // A loaded ad is only used within four hours of loading.
    public static boolean isAdAvailable() {
        return appOpenAd != null && new Date().getTime() - loadTime < 14400000;
    }

    public AppOpenManager(InitLoaders application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Results arrive asynchronously, so the ON_START that triggers a load does not show the new
     * ad; it waits for the next ON_START.
     */
    public void loadAd() {
        if (isAdAvailable()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            }
        };
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(application, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The ad is shown only when no other ad flow holds the flag, none is on screen and the
        // cached ad is under four hours old. Otherwise the cache is refreshed, and loadAd returns
        // at once if a fresh ad already exists.
        if (!InitLoaders.adLoadingFlag) {
            if (!isAdShowing && isAdAvailable()) {
                AppOpenAdCallback fullScreenContentCallback =
                        new AppOpenAdCallback(this);

                appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                appOpenAd.show(currentActivity);
            } else {
                loadAd();
            }
        }
    }


    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // This is cleared on every destruction; the next started or resumed activity sets it
        // again.
        currentActivity = null;
    }
}
