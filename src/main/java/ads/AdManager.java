/*
 * Decides, on each counted user click, whether to show a full-screen interstitial, trying a Google
 * Ad Manager ad first and an AppLovin MAX ad second, and keeps both ads loaded. initAds starts
 * both SDKs and the first loads. handleInterstitialClick counts clicks and shows an ad on the
 * clickLimit-th one. The load listeners here and AdManagerCallback reload after each show or
 * failure. All state is static and shared with AdManagerCallback, and loadAdManagerAd reads the
 * static activity rather than any argument, so that field must be set before initAds or any load.
 * A caller's pendingCallback is run once by whichever listener sees the ad close or fail, and then
 * cleared.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.safedk.android.internal.special.SpecialsBridge;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import java.util.concurrent.TimeUnit;

public class AdManager {
    public static String adUnitId = "/6499/example/interstitial";
    public static int clickCount = 0;
    public static int clickLimit = 3;
    /**
     * Used for every Ad Manager load and show and for the enabled check in
     * handleInterstitialClick; initAds does not assign it.
     */
    public static Activity activity;
    /**
     * True from the start of an Ad Manager load until the load fails or a shown ad is dismissed. A
     * successful load leaves it true, so loadIfIdle does not replace an ad that is still waiting
     * to be shown.
     */
    public static boolean loading = false;
    public static AdManagerInterstitialAd adManagerAd;
    /**
     * Assigned outside this class; the close and failure listeners run it and then null it, so it
     * fires at most once per show.
     */
    public static InterstitialCallback pendingCallback = null;
    /**
     * Chooses the Ad Manager unit id for the next load, cycling 0, 1, 2 and back to 0.
     */
    public static int loadStep = 0;

    public static MaxInterstitialAd appLovinAd;
    /**
     * Counts consecutive AppLovin load failures; it sets the retry delay and is zeroed on a
     * successful load.
     */
    public static int appLovinRetryCount = 0;

    public static void resetClickLimit() {
        clickLimit = AdSettings.clickLimitState;
    }

    public static void initAds(Activity act) {
        if (AdSettings.isAdEnabled(act)) {
            MobileAds.initialize(act, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus status) {
                }
            });
            // The Ad Manager load starts straight away, without waiting for MobileAds
            // initialization to finish.
            loadAdManagerAd();
            Log.d("AppLovinAds_log", "Load_InterstitialAd: ");
            
            AppLovinSdk.getInstance(act).setMediationProvider("max");
            // The AppLovin ad is created only inside this callback, so until the SDK reports that
            // it is initialized appLovinAd is null and the click paths treat AppLovin as not
            // ready.
            AppLovinSdk.initializeSdk(act, configuration -> {
                appLovinAd = new MaxInterstitialAd(act.getResources().getString(R.string.AppLovin_Interstitial_Ads), act);
                appLovinAd.setListener(new AppLovinAdListener());
                appLovinAd.loadAd();
                Log.d("AppLovinAds_log", "onSdkInitialized: ");
                clickLimit = AdSettings.clickLimitState;
            });
        }
    }

    /**
     * True when the AppLovin ad exists and is ready; one that exists but is not ready is asked to
     * load, and false is returned.
     */
    static boolean appLovinReady() {
        if (appLovinAd == null) {
            return false;
        }
        if (appLovinAd.isReady()) {
            return true;
        }
        appLovinAd.loadAd();
        return false;
    }

    /**
     * Returns TRUE only when an ad is shown, so the caller's pendingCallback runs when it closes;
     * adLoadingFlag becomes TRUE on a show.
     */
    public static Boolean handleInterstitialClick() {
        if (AdSettings.isAdEnabled(activity)) {
            clickCount++;

            // Both show paths below reset the count at the limit, so this wrap only happens when
            // the count overshoots, for example after clickLimit was lowered between clicks. With
            // clickLimit 0 every click wraps to 0 and then matches the limit.
            if (clickCount >= clickLimit + 1) {
                loading = false;
                loadIfIdle();
                clickCount = 0;
                Log.e("AD_Counter_Click", "IF " + clickCount);
            } else {
                Log.e("AD_Counter_Click", "ELSE " + clickCount);
            }
            // Example with clickLimit 3: clicks one and two return FALSE. The third click resets
            // the count and shows the loaded Ad Manager ad, or tries AppLovin if no Ad Manager ad
            // is loaded.
            if (adManagerAd != null) {
                if (clickCount == clickLimit) {
                    clickCount = 0;
                    SpecialsBridge.interstitialAdShow(adManagerAd, activity);
                    return InitLoaders.adLoadingFlag = Boolean.TRUE;
                }
                return Boolean.FALSE;
            } else {
                // Each click without a loaded Ad Manager ad asks for one, but loadIfIdle does
                // nothing while an earlier load is still pending.
                loadIfIdle();
                if (clickCount == clickLimit) {
                    clickCount = 0;

                    // With no AppLovin ad ready (or none created yet) nothing is shown, so FALSE
                    // lets the caller act at once.
                    if (!appLovinReady()) {
                        return Boolean.FALSE;
                    } else {
                        appLovinAd.showAd();
                        return InitLoaders.adLoadingFlag = Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            }
        } else {
            clickCount++;
            if (clickCount >= clickLimit + 1) {
                resetClickLimit();
                if (appLovinAd != null && !appLovinAd.isReady()) {
                    appLovinAd.loadAd();
                }
                clickCount = 0;
                Log.e("AD_Counter_Click", "IF " + clickCount);
            } else {
                Log.e("AD_Counter_Click", "ELSE " + clickCount);
            }
            // Here the count is reset only when an ad is shown. If AppLovin is not ready at the
            // limit, the next click takes the count past the limit and the wrap above resets it.
            // Each not-ready check also starts an AppLovin load.
            if (!appLovinReady()) {
                return Boolean.FALSE;
            } else {
                if (clickCount == clickLimit) {
                    clickCount = 0;
                    appLovinAd.showAd();
                    return InitLoaders.adLoadingFlag = Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
        }
    }

    /**
     * Sets loading before it starts the load, so repeat calls made before the result arrives are
     * ignored.
     */
    public static void loadIfIdle() {
        if (!loading) {
            loading = true;
            loadAdManagerAd();
        }
    }

    public static void loadAdManagerAd() {
        // clickLimit is refreshed from AdSettings.clickLimitState on every load, so a change there
        // takes effect at the next load.
        clickLimit = AdSettings.clickLimitState;
        // Rotate through the three interstitial ad unit ids
        if (loadStep == 0) {
            loadStep = 1;
            adUnitId = AdSettings.getInterstitialId(activity);
        } else if (loadStep == 1) {
            loadStep = 2;
            // Steps 1 and 2 read the HomeAd preferences directly; a stored id overrides the string
            // resource default.
            AdSettings.prefs = activity.getSharedPreferences("HomeAd", Context.MODE_PRIVATE);
            if (AdSettings.prefs != null) {
                adUnitId = AdSettings.prefs.getString("InterstitialAd_2", activity.getResources().getString(R.string.InterstitialAd_2));
            } else {
                adUnitId = "";
            }
        } else {
            loadStep = 0;
            AdSettings.prefs = activity.getSharedPreferences("HomeAd", Context.MODE_PRIVATE);
            if (AdSettings.prefs != null) {
                adUnitId = AdSettings.prefs.getString("InterstitialAd_3", activity.getResources().getString(R.string.InterstitialAd_3));
            } else {
                adUnitId = "";
            }
        }
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AdManagerInterstitialAd.load(activity, adUnitId, adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        InitLoaders.adLoadingFlag = Boolean.FALSE;
                        Log.i("InterstitialAd", loadAdError.getMessage());
                        adManagerAd = null;
                        loading = false;
                        // loadStep was already advanced, so a failed load moves straight on to the
                        // next unit id in the rotation with no delay between attempts.
                        loadIfIdle();
                    }

                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd ad) {
                        adManagerAd = ad;
                        Log.i("InterstitialAd", "onAdLoaded");
                        // AdManagerCallback takes over from here: it clears this ad and starts the
                        // next load once the ad is dismissed or fails to show.
                        ad.setFullScreenContentCallback(new AdManagerCallback());
                    }
                });
    }

    public static class AppLovinAdListener implements MaxAdListener {
        @Override
        public void onAdLoaded(MaxAd ad) {
            appLovinRetryCount = 0;
            Log.d("AppLovinAds_log", "onAdLoaded: ");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Log.d("AppLovinAds_log", "onAdLoadFailed: ");
            appLovinRetryCount++;
            // Retry with exponential backoff, capped at 64 seconds
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, appLovinRetryCount)));
            // new Handler() binds to the looper of the calling thread, so the retry runs on the
            // thread that delivered this callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetClickLimit();
                    appLovinAd.loadAd();
                }
            }, delayMillis);
            InitLoaders.adLoadingFlag = Boolean.FALSE;
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Log.d("AppLovinAds_log", "onAdDisplayFailed: ");
            resetClickLimit();
            // A display failure reloads at once and releases any waiting caller, so that caller
            // continues as if the ad had closed.
            appLovinAd.loadAd();
            InitLoaders.adLoadingFlag = Boolean.FALSE;
            if (AdManager.pendingCallback != null) {
                AdManager.pendingCallback.onDismissed();
                AdManager.pendingCallback = null;
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Log.d("AppLovinAds_log", "onAdDisplayed: ");
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Log.d("AppLovinAds_log", "onAdClicked: ");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Log.d("AppLovinAds_log", "onAdHidden: ");

            InitLoaders.adLoadingFlag = Boolean.FALSE;
            // Closing an AppLovin ad restarts the click count and, as on the Ad Manager path,
            // reloads for the next show.
            clickCount = 0;
            if (AdManager.pendingCallback != null) {
                AdManager.pendingCallback.onDismissed();
                AdManager.pendingCallback = null;
            }
            resetClickLimit();
            appLovinAd.loadAd();
        }
    }
}
