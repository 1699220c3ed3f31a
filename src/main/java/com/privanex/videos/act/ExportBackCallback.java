/*
 * An interstitial callback that, once the ad is dismissed, runs the export click listener's
 * downloadOrOpenTheme; the superclass gets 0.
 */
package com.privanex.videos.act;

import ads.InterstitialCallback;

public class ExportBackCallback extends InterstitialCallback {
    public final ExportClickListener clickListener;

    public ExportBackCallback(ExportClickListener clickListener) {
        super(0);
        this.clickListener = clickListener;
    }

    @Override
    public void onDismissed() {
        clickListener.downloadOrOpenTheme();
    }
}
