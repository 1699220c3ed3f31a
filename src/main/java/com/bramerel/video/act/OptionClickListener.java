/*
 * Applies one seconds-per-image choice from the duration list: it writes the value to both the
 * activity and its loaders, redraws the list, then resumes the preview.
 */
package com.bramerel.video.act;

import android.view.View;

public class OptionClickListener implements View.OnClickListener {
    public final PhotoActivity.DurationAdapter adapter;
    public final float secondsPerImage;

    public OptionClickListener(PhotoActivity.DurationAdapter adapter, float secondsPerImage) {
        this.adapter = adapter;
        this.secondsPerImage = secondsPerImage;
    }

    @Override
    public void onClick(View view) {

        adapter.activity.secondsPerImage = secondsPerImage;
        adapter.activity.loaders.secondsPerImage = secondsPerImage;
        // Redrawing lets the list show the newly chosen duration.
        adapter.notifyDataSetChanged();
        adapter.activity.playback.resume();

    }
}
