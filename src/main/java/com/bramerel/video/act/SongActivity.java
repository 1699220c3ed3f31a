/*
 * Lists the device's music in a checkable list and previews songs with one MediaPlayer at a time.
 * A MusicLoader thread queries the media store and then posts the rows to the UI thread for
 * SongAdapter. playSelectedSong frees the old player before it makes a new one. The lifecycle
 * methods pause the player in onPause, restart it from playingPosition in onResume and release it
 * in onDestroy. confirmSong passes selectedSong to InitLoaders only when songSelected is true and
 * a song is set.
 */
package com.bramerel.video.act;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import media.AudioSource;
import utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The song picker of the photo-effect and slideshow editors (request 101). It lists the device's
 * music from the media store and plays the tapped song. Done hands the chosen song to
 * InitLoaders.instance.song (path, duration in ms) and returns RESULT_OK; Back, or Done with
 * no song chosen, returns RESULT_CANCELED and keeps the song in use.
 */
public class SongActivity extends AppCompatActivity {
    /**
     * Filled only by MusicLoader on the UI thread; SongAdapter reads its rows from here by
     * position.
     */
    public List<AudioSource> songList = new ArrayList<>();
    public AudioSource selectedSong;
    public String selectedSongPath;
    /**
     * This must be true, and selectedSong must be set, before confirmSong passes the song on.
     */
    public boolean songSelected = false;
    // Where the chosen song goes on playing (ms) after the screen comes back; -1 from the start.
    public int playingPosition = -1;
    public MediaPlayer mediaPlayer;
    public SongAdapter adapter;
    public MusicLoader musicLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_compat);
        RecyclerView songView = findViewById(R.id.rv_song);
        songView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new SongAdapter(this);
        songView.setAdapter(this.adapter);
        findViewById(R.id.btn_song_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSong();
            }
        });
        // The loader is started last, after the adapter exists, because its UI-thread post calls
        // adapter.notifyDataSetChanged.
        this.musicLoader = new MusicLoader(this);
        this.musicLoader.start();
    }

    public void setPlayingPosition(int position) {
        this.playingPosition = position;
    }

    /**
     * Plays the selected song from playingPosition. When the media store gave no duration, the
     * player's is kept.
     */
    public static void playSelectedSong(SongActivity activity) {
        // Any earlier player is released first, so only one song plays at a time.
        activity.releasePlayer();
        try {
            MediaPlayer player = new MediaPlayer();
            activity.mediaPlayer = player;
            player.setDataSource(activity.selectedSongPath);
            // prepare is synchronous, so the duration read below is known once this call returns.
            player.prepare();
            if (activity.selectedSong.duration <= 0) {
                activity.selectedSong.duration = player.getDuration();
            }
            // max turns the -1 marker into 0; a saved 15000 resumes playback 15 seconds in.
            player.seekTo(Math.max(0, activity.playingPosition));
            player.start();
        } catch (Exception e) {
            // A failure is only printed; activity.mediaPlayer still holds the new player, which
            // releasePlayer frees later.
            e.printStackTrace();
        }
    }

    public final void confirmSong() {
        // The preview stops before the screen closes, whether or not a song is passed on.
        releasePlayer();
        // With no choice, no result is set, so the caller receives the default RESULT_CANCELED.
        if (this.songSelected && this.selectedSong != null) {
            InitLoaders.instance.setSong(this.selectedSong);
            setResult(RESULT_OK);
        }
        finish();
    }

    public final void releasePlayer() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            // Clearing the field lets later calls and the lifecycle checks see that there is no
            // player.
            this.mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing player saves its place; a paused or finished one keeps the last
        // playingPosition.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            setPlayingPosition(this.mediaPlayer.getCurrentPosition());
            this.mediaPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A position of -1 means onPause saved nothing, so the player is left as it is.
        if (this.mediaPlayer != null && this.playingPosition >= 0) {
            this.mediaPlayer.seekTo(this.playingPosition);
            this.mediaPlayer.start();
        }
    }

    @Override
    public void onDestroy() {
        // Releasing here keeps the song from playing on after the screen is gone.
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Reads the device's music off the UI thread, then shows it; with none it shows the toast
     * "No Music Found!".
     */
    public static class MusicLoader extends Thread {
        public final SongActivity activity;

        public MusicLoader(SongActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Rows are collected locally and copied into songList only on the UI thread, so the
            // adapter never sees a half-filled list.
            final List<AudioSource> songs = new ArrayList<>();
            Cursor cursor = null;
            try {
                // Two columns are read by index: 0 is the file path and 1 the duration in ms.
                // IS_MUSIC != 0 drops audio not marked as music, and titles are sorted without
                // regard to case.
                cursor = this.activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                        MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                        MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");
                // A null cursor ends the loop at once and leaves songs empty.
                while (cursor != null && cursor.moveToNext()) {
                    AudioSource song = new AudioSource();
                    song.path = cursor.getString(0);
                    song.duration = cursor.getLong(1);
                    songs.add(song);
                }
            } catch (Exception e) {
                // The failure is printed, and any songs read before it are still shown.
                e.printStackTrace();
            } finally {
                // Closing in finally frees the cursor even when reading fails.
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (songs.isEmpty()) {
                this.activity.runOnUiThread(new NoMusicToastRunnable(this));
                return;
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing first keeps a repeated load from doubling the rows.
                    activity.songList.clear();
                    activity.songList.addAll(songs);
                    activity.adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * One row per song: its file name and length, checked when it is the chosen one.
     */
    public static class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> {
        public final SongActivity activity;
        /**
         * Row checks are keyed by position; a position never put here reads as false, so rows
         * start unchecked.
         */
        public SparseBooleanArray selectedItems = new SparseBooleanArray();
        public int selectedPosition = -1;

        public SongAdapter(SongActivity activity) {
            this.activity = activity;
        }

        @Override
        public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongHolder(LayoutInflater.from(this.activity).inflate(R.layout.song1_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SongHolder holder, int position) {
            AudioSource song = this.activity.songList.get(position);
            // The label drops the folder and the extension, so /music/Song.mp3 becomes Song.
            String name = new File(song.path).getName();
            // Requiring lastIndexOf to be greater than 0 keeps a name whose only dot is its first
            // character, such as .hidden, whole.
            if (name.lastIndexOf('.') > 0) {
                name = name.substring(0, name.lastIndexOf('.'));
            }
            // MyUtils.formatTime receives the length in ms as an int; a three-minute song passes
            // 180000.
            holder.label.setText(name + "  " + MyUtils.formatTime((int) song.duration));
            holder.label.setChecked(this.selectedItems.get(position));
            // A new listener on each bind carries this row's position, because holders are reused
            // for other rows.
            holder.label.setOnClickListener(new SongItemClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return this.activity.songList.size();
        }

        public static class SongHolder extends RecyclerView.ViewHolder {
            public final CheckedTextView label;

            public SongHolder(View view) {
                super(view);
                // The row layout uses the platform id text1 for its checkable text.
                this.label = view.findViewById(android.R.id.text1);
            }
        }
    }
}
