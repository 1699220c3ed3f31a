/*
 * Reacts to a shown Ad Manager interstitial closing or failing to show: it clears AdManager's ad,
 * starts the next load and releases AdManager.pendingCallback.
 */
package ads;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;

public class AdManagerCallback extends FullScreenContentCallback {
    @Override
    public void onAdShowedFullScreenContent() {
        Log.d("TAG", "The ad was shown.");
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        InitLoaders.adLoadingFlag = Boolean.FALSE;
        Log.d("TAG", "The ad was dismissed.");
        // Clearing the ad and the loading flag lets loadIfIdle start a fresh load for the next
        // click limit.
        AdManager.adManagerAd = null;
        AdManager.clickCount = 0;
        AdManager.loading = false;
        AdManager.loadIfIdle();
        if (AdManager.pendingCallback != null) {
            AdManager.pendingCallback.onDismissed();
            AdManager.pendingCallback = null;
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.d("TAG", "The ad failed to show.");
        InitLoaders.adLoadingFlag = Boolean.FALSE;
        AdManager.adManagerAd = null;
        AdManager.loading = false;
        AdManager.loadIfIdle();
        // When the Ad Manager ad cannot show, a ready AppLovin ad is shown instead, and
        // pendingCallback is left for AppLovin's hidden or display-failed listener. Otherwise the
        // caller is released at once.
        if (AdManager.appLovinReady()) {
            AdManager.appLovinAd.showAd();
            InitLoaders.adLoadingFlag = Boolean.TRUE;
        } else {
            if (AdManager.pendingCallback != null) {
                AdManager.pendingCallback.onDismissed();
                AdManager.pendingCallback = null;
            }
        }
    }
}
