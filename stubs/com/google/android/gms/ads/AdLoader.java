// Stand-in for Google Mobile Ads' AdLoader (ad service, not rebuilt): a native ad request fails as
// unfilled unless a test set MobileAds.testFill, which delivers a native ad with a headline only.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    /**
     * The request is ignored and nothing goes to the network; the answer depends only on
     * MobileAds.testFill at this call, unlike the library, which asks its ad server.
     */
    public void loadAd(AdRequest request) {
        final boolean fill = MobileAds.testFill;
        MobileAds.later(() -> {
            if (fill && nativeAdListener != null) {
                nativeAdListener.onNativeAdLoaded(new NativeAd("Test ad " + adUnitId));
            } else if (!fill && adListener != null) {
                adListener.onAdFailedToLoad(MobileAds.noFill());
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are dropped here, unlike the library's AdLoader, which applies them to the
         * ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
