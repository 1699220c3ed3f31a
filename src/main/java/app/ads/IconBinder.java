/*
 * Puts the ad icon's drawable into the image view and sets the visibility of the ad view's icon
 * view; the caller must check getIcon() for null first.
 */
package app.ads;

import android.widget.ImageView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class IconBinder {
    public static void bindIcon(NativeAd nativeAd, ImageView imageView, NativeAdView nativeAdView, int visibility) {
        imageView.setImageDrawable(nativeAd.getIcon().getDrawable());
        nativeAdView.getIconView().setVisibility(visibility);
    }
}
