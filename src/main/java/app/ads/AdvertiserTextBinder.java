package app.ads;

import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class AdvertiserTextBinder {
    /**
     * Sets the text first, then applies the visibility to the registered advertiser view.
     */
    public static void bindAdvertiserText(NativeAd nativeAd, TextView textView, NativeAdView adView, int visibility) {
        textView.setText(nativeAd.getAdvertiser());
        adView.getAdvertiserView().setVisibility(visibility);
    }
}
