/*
 * Defers opening a video preview until an interstitial closes, because its onDismissed calls back
 * into the click listener's openVideoPreview.
 */
package com.privanex.videos.act;

import ads.InterstitialCallback;

public class ClickDismissCallback extends InterstitialCallback {
    public final VideoItemClickListener listener;

    public ClickDismissCallback(VideoItemClickListener listener) {
        super(0);
        this.listener = listener;
    }

    @Override
    public void onDismissed() {
        listener.openVideoPreview();
    }
}
