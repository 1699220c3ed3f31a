/*
 * Player listener for ShowVideoActivity that shows the activity's spinner while the player buffers
 * and hides it otherwise. All remaining callbacks only call the Player.Listener defaults, so the
 * progress bar is the only activity state it changes.
 */
package app.ads;

import android.view.View;

import com.privanex.videos.act.ShowVideoActivity;

import java.util.List;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoSize;

public class ShowVideoPlayerListener implements Player.Listener {

    /**
     * Kept for the listener's lifetime so that state changes can reach progressBar, which must be
     * set before the player starts reporting states.
     */
    public final ShowVideoActivity activity;

    public ShowVideoPlayerListener(ShowVideoActivity showVideoActivity) {
        this.activity = showVideoActivity;
    }

    /**
     * Uses INVISIBLE rather than GONE, so hiding the spinner does not shift the surrounding
     * layout.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Buffering shows the spinner and every other state hides it.
        activity.progressBar.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Device info changes are passed to the default untouched.
     */
    @Override
    public void onDeviceInfoChanged(DeviceInfo info) {
        Player.Listener.super.onDeviceInfoChanged(info);
    }

    /**
     * Cues go to the default, and this listener has no caption handling.
     */
    @Override
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    /**
     * A first frame does not clear the spinner by itself. Only the next state change does.
     */
    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    /**
     * Newer VideoSize overload. The four-argument overload behaves the same way.
     */
    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    /**
     * Player volume has no effect on the spinner.
     */
    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onMetadata(Metadata data) {
        Player.Listener.super.onMetadata(data);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    /**
     * onEvents is left to the default, since the spinner is driven from onPlaybackStateChanged
     * alone.
     */
    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    /**
     * Loading progress is ignored, and the spinner reflects playback state, not loading.
     */
    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    /**
     * Older loading callback, which also defers to its default.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    /**
     * Media metadata is not read here.
     */
    @Override
    public void onMediaMetadataChanged(MediaMetadata metadata) {
        Player.Listener.super.onMediaMetadataChanged(metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
        Player.Listener.super.onPlaybackParametersChanged(parameters);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    /**
     * Errors reach only the default, and this listener shows no message.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Player.Listener.super.onPlayerError(error);
    }

    /**
     * Older combined state callback. Keeping the default leaves one single place that changes the
     * spinner.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    /**
     * The three-argument and one-argument discontinuity forms both defer to their defaults.
     */
    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    /**
     * Seeks are not reported back to the activity.
     */
    @Override
    public void onSeekProcessed() {
        Player.Listener.super.onSeekProcessed();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onStaticMetadataChanged(List metadataList) {
        Player.Listener.super.onStaticMetadataChanged(metadataList);
    }

    /**
     * Timeline updates are passed on without action.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray selections) {
        Player.Listener.super.onTracksChanged(trackGroups, selections);
    }

    /**
     * Device volume and mute state do not affect the spinner.
     */
    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    /**
     * Older four-argument video size form, which defers to its default like the VideoSize version.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Player.Listener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }
}
