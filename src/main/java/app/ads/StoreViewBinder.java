package app.ads;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Helper that shows the store view with the given visibility and hands it back for text binding.
 */
public final class StoreViewBinder {
    // Sets the store view's visibility and returns that view.
    public static View bindStoreView(NativeAdView nativeAdView, int visibility) {
        nativeAdView.getStoreView().setVisibility(visibility);
        return nativeAdView.getStoreView();
    }
}
