/*
 * Reacts to an app-open ad's full-screen lifecycle by updating static state on AppOpenManager.
 * Dismissal clears the stored ad and the showing flag, then asks the manager to load the next ad.
 * A show failure changes nothing.
 */
package ads.splash;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.renvifen.anniversaryvideomaker.photoslideshow.AppOpenManager;

public class AppOpenAdCallback extends FullScreenContentCallback {
    public final AppOpenManager manager;

    public AppOpenAdCallback(AppOpenManager appOpenManager) {
        manager = appOpenManager;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AppOpenManager.appOpenAd = null;
        AppOpenManager.isAdShowing = false;
        manager.loadAd();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isAdShowing = true;
    }

}
