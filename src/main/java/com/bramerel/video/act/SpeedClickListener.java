package com.bramerel.video.act;

import android.view.View;

import ads.AdManager;
import ads.InterstitialCallback;

/**
 * Applies the speed picked in the duration list, but holds the change back until an ad that is on
 * screen has closed.
 */
public class SpeedClickListener implements View.OnClickListener {

    public final VideoActivity.DurationAdapter owner;
    public final float value;

    public SpeedClickListener(VideoActivity.DurationAdapter durationAdapter, float f) {
        this.owner = durationAdapter;
        this.value = f;
    }

    @Override
    public void onClick(View view) {
        // If tryShowAd returns true, only the last onAdClosed set runs, so of two quick taps the
        // later value wins.
        final VideoActivity.DurationAdapter adapter = this.owner;
        try {
            // while an ad is on screen the change is applied once it closes
            if (AdManager.handleInterstitialClick()) {
                AdManager.pendingCallback = new InterstitialCallback(0) {

                    @Override
                    public void onDismissed() {
                        VideoActivity mainActivity = adapter.activity;
                        float clockRate = value;
                        // The speed is stored in two places, on the activity and on appState, and
                        // both must be set before the playback refresh reads them.
                        mainActivity.speed = clockRate;
                        mainActivity.appState.secondsPerImage = clockRate;
                        adapter.notifyDataSetChanged();
                        adapter.activity.updatePlayback();
                        
                    }
                };
            }
            else
            {
                VideoActivity mainActivity = adapter.activity;
                float clockRate = value;
                mainActivity.speed = clockRate;
                mainActivity.appState.secondsPerImage = clockRate;
                adapter.notifyDataSetChanged();
                adapter.activity.updatePlayback();
            }

        } catch (Exception ex) {
        }
    }
}
