package app.ads;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class PrimaryAdViewBinder {
    /**
     * Registers media, headline, body and call-to-action views. Ids are given in that order.
     */
    public static void bindPrimaryViews(NativeAdView adView, MediaView mediaView, int i, int i2, int i3) {
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(i));
        adView.setBodyView(adView.findViewById(i2));
        adView.setCallToActionView(adView.findViewById(i3));
    }
}
