package app.ads;

import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class AdvertiserTextBinder {
    /**
     * Sets the text first, then applies visibility i to the registered advertiser view.
     */
    public static void bindAdvertiserText(NativeAd nativeAd, TextView textView, NativeAdView adView, int i) {
        textView.setText(nativeAd.getAdvertiser());
        adView.getAdvertiserView().setVisibility(i);
    }
}
