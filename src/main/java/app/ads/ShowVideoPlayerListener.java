package app.ads;

import android.view.View;

import com.privanex.videos.act.ShowVideoActivity;

import java.util.List;

import l0.a1_2;
import l0.l1_2;
import l0.v0_2;
import l0.x0_2;
import l0.y0_2;
import l0.z0_2;

/**
 * Same forwarding pattern as the share-screen listener, here driving the video screen's progress
 * bar.
 */
public class ShowVideoPlayerListener implements y0_2.e_2 {

    public final ShowVideoActivity activity;

    public ShowVideoPlayerListener(ShowVideoActivity showVideoActivity) {
        this.activity = showVideoActivity;
    }

    @Override
    public void onPlaybackStateChanged(int i) {
        // State 2 shows the spinner and every other state hides it.
        activity.progressBar.setVisibility(i == 2 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void B(p0.a_2 info) {
        a1_2.c(this, info);
    }

    @Override
    public void D(List list) {
        a1_2.b(this, list);
    }

    @Override
    public void K(int i, int i2) {
        a1_2.v(this, i, i2);
    }

    @Override
    public void a() {
        a1_2.r(this);
    }

    @Override
    public void b(boolean z) {
        a1_2.u(this, z);
    }

    @Override
    public void c(l2.u_2 value) {
        a1_2.y(this, value);
    }

    @Override
    public void h(float f) {
        a1_2.z(this, f);
    }

    @Override
    public void n(e1.a_2 data) {
        a1_2.j(this, data);
    }

    @Override
    public void onAvailableCommandsChanged(y0_2.b_2 commands) {
        a1_2.a(this, commands);
    }

    @Override
    public void onEvents(y0_2 player, y0_2.d_2 events) {
        a1_2.e(this, player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean z) {
        a1_2.f(this, z);
    }

    @Override
    public void onIsPlayingChanged(boolean z) {
        a1_2.g(this, z);
    }

    @Override
    public void onLoadingChanged(boolean z) {
        z0_2.d(this, z);
    }

    @Override
    public void onMediaItemTransition(l0.l0_2 mediaItem, int i) {
        a1_2.h(this, mediaItem, i);
    }

    @Override
    public void onMediaMetadataChanged(l0.m0_2 metadata) {
        a1_2.i(this, metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean z, int i) {
        a1_2.k(this, z, i);
    }

    @Override
    public void onPlaybackParametersChanged(x0_2 parameters) {
        a1_2.l(this, parameters);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int i) {
        a1_2.n(this, i);
    }

    @Override
    public void onPlayerError(v0_2 error) {
        a1_2.o(this, error);
    }

    @Override
    public void onPlayerErrorChanged(v0_2 error) {
        a1_2.p(this, error);
    }

    @Override
    public void onPlayerStateChanged(boolean z, int i) {
        z0_2.k(this, z, i);
    }

    @Override
    public void onPositionDiscontinuity(int i) {
        z0_2.l(this, i);
    }

    @Override
    public void onPositionDiscontinuity(y0_2.f_2 oldPosition, y0_2.f_2 newPosition, int i) {
        a1_2.q(this, oldPosition, newPosition, i);
    }

    @Override
    public void onRepeatModeChanged(int i) {
        a1_2.s(this, i);
    }

    @Override
    public void onSeekProcessed() {
        z0_2.o(this);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean z) {
        a1_2.t(this, z);
    }

    @Override
    public void onStaticMetadataChanged(List list) {
        z0_2.q(this, list);
    }

    @Override
    public void onTimelineChanged(l1_2 timeline, int i) {
        a1_2.w(this, timeline, i);
    }

    @Override
    public void onTracksChanged(n1.l0_2 trackGroups, h2.j_2 selections) {
        a1_2.x(this, trackGroups, selections);
    }

    @Override
    public void t(int i, boolean z) {
        a1_2.d(this, i, z);
    }

    @Override
    public void x(int i, int i2, int i3, float f) {
        l2.n_2.a(this, i, i2, i3, f);
    }
}
