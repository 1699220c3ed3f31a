package com.bramerel.video.act;

import android.view.View;

public class OptionClickListener implements View.OnClickListener {
    public final PhotoActivity.DurationAdapter adapter;
    public final float value;

    public OptionClickListener(PhotoActivity.DurationAdapter durationAdapter, float f) {
        this.adapter = durationAdapter;
        this.value = f;
    }

    /**
     * Applies the chosen seconds-per-image to both the activity and its loaders, then refreshes
     * the list and resumes preview.
     */
    @Override
    public void onClick(View view) {

        adapter.activity.secondsPerImage = value;
        adapter.activity.loaders.ratio = value;
        adapter.notifyDataSetChanged();
        adapter.activity.playback.resume();

    }
}
