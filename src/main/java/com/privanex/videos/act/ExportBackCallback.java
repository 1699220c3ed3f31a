package com.privanex.videos.act;

import ads.InterstitialCallback;

public class ExportBackCallback extends InterstitialCallback {
    public final ExportClickListener clickListener;

    public ExportBackCallback(ExportClickListener activity) {
        super(0);
        clickListener = activity;
    }

    @Override
    public void onDismissed() {
        clickListener.downloadOrOpenTheme();
    }
}
