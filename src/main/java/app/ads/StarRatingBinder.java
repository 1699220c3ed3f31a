/*
 * Copies the ad's star rating into the RatingBar and sets the visibility of the star rating view;
 * getStarRating() must be non-null, which the caller checks.
 */
package app.ads;

import android.widget.RatingBar;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class StarRatingBinder {
    public static void bindStarRating(NativeAd nativeAd, RatingBar ratingBar, NativeAdView nativeAdView, int visibility) {
        ratingBar.setRating(nativeAd.getStarRating().floatValue());
        nativeAdView.getStarRatingView().setVisibility(visibility);
    }
}
