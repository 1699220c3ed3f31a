package com.bramerel.video.act;

import android.view.View;

import ads.AdManager;
import ads.InterstitialCallback;

/**
 * Applies the speed picked in the duration list, but holds the change back until an ad that is on
 * screen has closed.
 */
public class SpeedClickListener implements View.OnClickListener {

    public final VideoActivity.DurationAdapter adapter;
    public final float speed;

    public SpeedClickListener(VideoActivity.DurationAdapter adapter, float speed) {
        this.adapter = adapter;
        this.speed = speed;
    }

    @Override
    public void onClick(View view) {
        // While an ad is on screen only the last pendingCallback set runs, so of two quick taps
        // the later speed wins.
        try {
            // while an ad is on screen the change is applied once it closes
            if (AdManager.handleInterstitialClick()) {
                AdManager.pendingCallback = new InterstitialCallback(0) {

                    @Override
                    public void onDismissed() {
                        VideoActivity activity = adapter.activity;
                        // The speed is stored in two places, on the activity and on appState, and
                        // both must be set before the playback refresh reads them.
                        activity.speed = speed;
                        activity.appState.secondsPerImage = speed;
                        adapter.notifyDataSetChanged();
                        adapter.activity.updatePlayback();
                        
                    }
                };
            }
            else
            {
                VideoActivity activity = adapter.activity;
                activity.speed = speed;
                activity.appState.secondsPerImage = speed;
                adapter.notifyDataSetChanged();
                adapter.activity.updatePlayback();
            }

        } catch (Exception ex) {
        }
    }
}
