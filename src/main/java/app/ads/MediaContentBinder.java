/*
 * Hands the ad's media content to the MediaView and returns the ad's body text, which may be null.
 */
package app.ads;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;

public final class MediaContentBinder {
    public static String bindMediaContent(NativeAd nativeAd, MediaView mediaView) {
        mediaView.setMediaContent(nativeAd.getMediaContent());
        return nativeAd.getBody();
    }
}
