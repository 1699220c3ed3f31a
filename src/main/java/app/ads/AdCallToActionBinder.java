package app.ads;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAdView;

public final class AdCallToActionBinder {
    /**
     * Applies visibility i and returns the view so the caller can set its label.
     */
    public static View bindCallToAction(NativeAdView adView, int i) {
        adView.getCallToActionView().setVisibility(i);
        return adView.getCallToActionView();
    }
}
