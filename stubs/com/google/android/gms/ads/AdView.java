// Stand-in for Google Mobile Ads' AdView (ad service, not rebuilt): a banner frame whose request
// fails as unfilled unless a test set MobileAds.testFill; a filled banner reports onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** Every unit id gets the same answer from the stand-in. */
    public void setAdUnitId(String adUnitId) {
    }

    /** The stand-in's banner draws nothing, so its size is not used. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean fill = MobileAds.testFill;
        MobileAds.later(() -> {
            if (adListener == null) {
                return;
            }
            if (fill) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(MobileAds.noFill());
            }
        });
    }
}
