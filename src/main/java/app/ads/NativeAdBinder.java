/*
 * Attaches the native ad to its view and returns the video controller from the ad's media content,
 * which the caller uses to check for video.
 */
package app.ads;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class NativeAdBinder {
    public static VideoController bindNativeAd(NativeAdView nativeAdView, NativeAd nativeAd) {
        nativeAdView.setNativeAd(nativeAd);
        return nativeAd.getMediaContent().getVideoController();
    }
}
