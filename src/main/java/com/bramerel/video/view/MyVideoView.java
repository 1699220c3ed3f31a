/*
 * A VideoView that calls an optional listener right after its own start or pause runs. The
 * listener may stay null, and then both methods only play or pause. The listener is called after
 * the super call, so it sees playback already started or paused.
 */
package com.bramerel.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that tells its listener when playback starts and when it pauses.
 */
public class MyVideoView extends VideoView {
    private PlayPauseListener playPauseListener;

    public interface PlayPauseListener {
        void onVideoPlay();

        void onVideoPause();
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPlayPauseListener(PlayPauseListener listener) {
        this.playPauseListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (playPauseListener != null) {
            playPauseListener.onVideoPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (playPauseListener != null) {
            playPauseListener.onVideoPause();
        }
    }
}
