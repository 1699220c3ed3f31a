package app.ads;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAdView;

public final class AdvertiserBinder {
    /**
     * Registers the view with the given id as the advertiser view. The return value is the
     * headline view, not the advertiser view.
     */
    public static View bindAdvertiserView(NativeAdView adView, int viewId) {
        adView.setAdvertiserView(adView.findViewById(viewId));
        return adView.getHeadlineView();
    }
}
