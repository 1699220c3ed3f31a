/*
 * Handles the splash interstitial after it has loaded. Dismissal and a show failure both clear the
 * activity's held ad, reset the shared loading flag and move the splash on through
 * openHomeOrRequestPermission, so the user leaves the splash in either case.
 */
package ads.splash;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;

public class InterstitialContentCallback extends FullScreenContentCallback
{
    public final InterstitialLoadCallback loader;

    @Override
    public void onAdDismissedFullScreenContent()
    {
        loader.activity.adManagerAd = null;
        InitLoaders.adLoadingFlag = false;

        // Exceptions from moving on are swallowed so that an ad callback cannot crash the app.
        try
        {
            loader.activity.openHomeOrRequestPermission();
        }
        catch (Exception ignored)
        {

        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError)
    {
        loader.activity.adManagerAd = null;
        InitLoaders.adLoadingFlag = false;

        try
        {
            loader.activity.openHomeOrRequestPermission();
        }
        catch (Exception ignored)
        {

        }
    }

    @Override
    public void onAdShowedFullScreenContent() {}

    public InterstitialContentCallback(InterstitialLoadCallback loaderRef)
    {
        loader = loaderRef;
    }
}
