/*
 * Bottom-sheet state hook for VideoActivity. It reads and pauses the activity's shared playback
 * object.
 */
package com.bramerel.video.act;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * When the sheet fully expands while the preview plays, pauses it.
 */
public class VideoSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final VideoActivity activity;

    public VideoSheetCallback(VideoActivity videoActivity) {
        this.activity = videoActivity;
    }

    @Override
    public void onSlide(View view, float slideOffset) {
    }

    @Override
    public void onStateChanged(View view, int newState) {
        // Other states, collapse included, leave playback as it is. Slide events are ignored, and
        // resuming is not done here.
        if (newState == BottomSheetBehavior.STATE_EXPANDED && !activity.playback.paused) {
            activity.playback.pause();
        }
    }
}
