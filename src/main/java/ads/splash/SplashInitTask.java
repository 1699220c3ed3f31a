/*
 * Starts ad setup for the splash screen once SplashActivity.launchState reaches 1, polling until
 * then. When AdSettings enables ads, it initializes Google Mobile Ads and loads an Ad Manager
 * interstitial, whose callbacks later move the splash on. Otherwise it sets AppLovin's mediation
 * provider to max and initializes that SDK, handing off to InterstitialInitListener.
 */
package ads.splash;

import android.os.Handler;

import ads.AdSettings;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.renvifen.anniversaryvideomaker.photoslideshow.InterstitialInitListener;
import com.renvifen.anniversaryvideomaker.photoslideshow.SplashActivity;

public class SplashInitTask implements Runnable
{
    public final SplashActivity activity;

    @Override
    public void run()
    {
        // Any other launchState value schedules a fresh task 100 ms later on a Handler bound to
        // the current thread's Looper. The check therefore repeats without blocking until the
        // state becomes 1.
        if (SplashActivity.launchState == 1)
        {
            try
            {
                // The interstitial load is issued right after MobileAds.initialize, without
                // waiting for the empty completion listener. The load result arrives in
                // InterstitialLoadCallback.
                if (AdSettings.isAdEnabled(activity))
                {
                    MobileAds.initialize(activity, new OnInitializationCompleteListener()
                    {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {

                        }
                    });
                    AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();
                    AdManagerInterstitialAd.load(activity, AdSettings.getInterstitialId(activity), request,
                            new InterstitialLoadCallback(activity));
                }
                else
                {
                    AppLovinSdk.getInstance(activity).setMediationProvider("max");
                    AppLovinSdk.initializeSdk(activity, new InterstitialInitListener(activity, activity));
                }
            }
            catch (Exception ignored)
            {
                // A failed ad setup goes on, as every other ad failure does.
                activity.openHomeOrRequestPermission();
            }
        }
        else
        {
            // Not ready yet; check again shortly.
            new Handler().postDelayed(new SplashInitTask(activity), 100);
        }
    }

    public SplashInitTask(SplashActivity activityRef)
    {
        activity = activityRef;
    }
}
