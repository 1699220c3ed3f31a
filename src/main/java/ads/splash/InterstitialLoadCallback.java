/*
 * Receives the result of the splash interstitial load that SplashInitTask starts. On failure it
 * clears the ad, resets the loading flag and moves the splash on. On success it stores the ad on
 * the activity, shows it through SpecialsBridge, marks loading as active and attaches an
 * InterstitialContentCallback. That callback moves the splash on when the ad is later dismissed or
 * fails to show.
 */
package ads.splash;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.safedk.android.internal.special.SpecialsBridge;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.SplashActivity;

public class InterstitialLoadCallback extends AdManagerInterstitialAdLoadCallback
{
    public final SplashActivity activity;

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
    {
        activity.adManagerAd = null;
        InitLoaders.adLoadingFlag = false;

        try
        {
            activity.openHomeOrRequestPermission();
        }
        catch (Exception ignored)
        {

        }
    }

    @Override
    public void onAdLoaded(@NonNull AdManagerInterstitialAd ad)
    {
        activity.adManagerAd = ad;

        if (ad != null)
        {
            SpecialsBridge.interstitialAdShow(ad, activity);
            InitLoaders.adLoadingFlag = true;
        }

        ad.setFullScreenContentCallback(new InterstitialContentCallback(this));
    }

    public InterstitialLoadCallback(SplashActivity activityRef)
    {
        activity = activityRef;
    }
}
