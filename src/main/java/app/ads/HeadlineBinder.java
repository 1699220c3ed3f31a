/*
 * Writes the native ad's headline into the given TextView and returns the ad view's MediaView, so
 * the caller can chain the media binding.
 */
package app.ads;

import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class HeadlineBinder {
    public static MediaView bindHeadline(NativeAd nativeAd, TextView textView, NativeAdView nativeAdView) {
        textView.setText(nativeAd.getHeadline());
        return nativeAdView.getMediaView();
    }
}
