/*
 * Handles a tap on one song row. The tapped row becomes the only entry in the selection map and
 * the activity's playing position resets to -1. The song starts only when the tapped row differs
 * from the adapter's previous selection.
 */
package com.bramerel.video.act;

import android.view.View;

public class SongItemClickListener implements View.OnClickListener {
    public final int position;
    public final SongActivity.SongAdapter adapter;

    public SongItemClickListener(SongActivity.SongAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.adapter.selectedItems.clear();
        this.adapter.selectedItems.put(this.position, true);
        this.adapter.activity.setPlayingPosition(-1);
        // Tapping the row that is already selected skips reloading the song, but the selection map
        // and flags are still refreshed.
        if (this.adapter.selectedPosition != this.position) {
            this.adapter.activity.selectedSong = this.adapter.activity.songList.get(this.position);
            this.adapter.activity.selectedSongPath = this.adapter.activity.selectedSong.path;
            SongActivity.playSelectedSong(this.adapter.activity);
        }

        this.adapter.selectedPosition = this.position;
        this.adapter.activity.songSelected = true;
        this.adapter.notifyDataSetChanged();
    }
}
