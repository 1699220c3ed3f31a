package app.ads;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAdView;

public final class AdBodyBinder {
    /**
     * Sets body visibility and returns the body view for a text cast.
     */
    public static View bindBody(NativeAdView adView, int visibility) {
        adView.getBodyView().setVisibility(visibility);
        return adView.getBodyView();
    }
}
