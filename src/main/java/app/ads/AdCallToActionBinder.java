package app.ads;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAdView;

public final class AdCallToActionBinder {
    /**
     * Applies the visibility and returns the view so the caller can set its label.
     */
    public static View bindCallToAction(NativeAdView adView, int visibility) {
        adView.getCallToActionView().setVisibility(visibility);
        return adView.getCallToActionView();
    }
}
