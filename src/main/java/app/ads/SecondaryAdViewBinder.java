/*
 * Registers the icon, price, star rating and store views of a native ad layout, using ids inside
 * the ad view.
 */
package app.ads;

import com.google.android.gms.ads.nativead.NativeAdView;

public final class SecondaryAdViewBinder {
    /**
     * Registers icon, price, rating and store views from their ids.
     */
    public static void bindSecondaryViews(NativeAdView adView, int iconId, int priceId, int starRatingId, int storeId) {
        // Later reads through getIconView and the other getters return what is set here.
        adView.setIconView(adView.findViewById(iconId));
        adView.setPriceView(adView.findViewById(priceId));
        adView.setStarRatingView(adView.findViewById(starRatingId));
        adView.setStoreView(adView.findViewById(storeId));
    }
}
