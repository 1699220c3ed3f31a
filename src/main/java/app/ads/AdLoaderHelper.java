/*
 * Starts a load on the given AdLoader with a default, empty ad manager request.
 */
package app.ads;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public final class AdLoaderHelper {
    public static void loadAdRequest(final AdLoader adLoader) {
        adLoader.loadAd(new AdManagerAdRequest.Builder().build());
    }
}
