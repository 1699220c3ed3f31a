/*
 * Registers the main asset views of a native ad layout, looking up each id inside the ad view
 * itself.
 */
package app.ads;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class PrimaryAdViewBinder {
    /**
     * Registers media, headline, body and call-to-action views.
     */
    public static void bindPrimaryViews(NativeAdView adView, MediaView mediaView, int headlineId, int bodyId, int callToActionId) {
        // An id not found in the ad view's layout registers null for that asset.
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(headlineId));
        adView.setBodyView(adView.findViewById(bodyId));
        adView.setCallToActionView(adView.findViewById(callToActionId));
    }
}
