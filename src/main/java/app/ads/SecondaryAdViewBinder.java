package app.ads;

import com.google.android.gms.ads.nativead.NativeAdView;

public final class SecondaryAdViewBinder {
    /**
     * Registers icon, price, rating and store views from ids, in that argument order.
     */
    public static void bindSecondaryViews(NativeAdView adView, int i, int i2, int i3, int i4) {
        adView.setIconView(adView.findViewById(i));
        adView.setPriceView(adView.findViewById(i2));
        adView.setStarRatingView(adView.findViewById(i3));
        adView.setStoreView(adView.findViewById(i4));
    }
}
