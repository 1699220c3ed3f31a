package com.bramerel.video.act;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Pauses the photo preview when the bottom sheet is fully expanded.
 */
public class PhotoSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final PhotoActivity activity;

    public PhotoSheetCallback(PhotoActivity photoActivity) {
        this.activity = photoActivity;
    }

    @Override
    public void onSlide(View view, float f) {
    }

    @Override
    public void onStateChanged(View view, int i) {
        if (i == BottomSheetBehavior.STATE_EXPANDED) {
            if (!this.activity.playback.paused) {
                this.activity.playback.pause();
            }
        }
    }
}
