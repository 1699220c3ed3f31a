/*
 * Pauses PhotoActivity's shared playback when the bottom sheet becomes fully expanded. Slide
 * movement and other states change nothing, and resuming is left to other code.
 */
package com.bramerel.video.act;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class PhotoSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final PhotoActivity activity;

    public PhotoSheetCallback(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            // Checking paused first avoids a second pause call on a player that is already paused.
            if (!this.activity.playback.paused) {
                this.activity.playback.pause();
            }
        }
    }
}
