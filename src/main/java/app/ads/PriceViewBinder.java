package app.ads;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Helper that shows the price view with the given visibility and hands it back for text binding.
 */
public final class PriceViewBinder {
    // Sets the price view's visibility and returns that view.
    public static View bindPriceView(NativeAdView nativeAdView, int visibility) {
        nativeAdView.getPriceView().setVisibility(visibility);
        return nativeAdView.getPriceView();
    }
}
