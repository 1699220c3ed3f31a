/*
 * Passes the end of an interstitial on to the picker's export: when onDismissed runs, it calls
 * startExport on the ExportClickListener it holds.
 */
package com.privanex.videos.act;

import ads.InterstitialCallback;

public class ExportCallback extends InterstitialCallback {

    private final ExportClickListener exportListener;

    public ExportCallback(ExportClickListener exportListener) {
        super(0);
        this.exportListener = exportListener;
    }

    @Override
    public void onDismissed() {
        exportListener.startExport();
    }
}
