// Stand-in for AppLovin MAX's AppLovinSdk (com.applovin.sdk), an ad service that is not rebuilt
// here: initialisation reports complete on the main looper; interstitial requests fail as unfilled.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /** The stand-in mediates no ad network, so the provider changes nothing. */
    public void setMediationProvider(String mediationProvider) {
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        later(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    /** The SDK answers on the main looper, after the call that asked has returned. */
    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
