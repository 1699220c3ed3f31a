/*
 * Runnable that shows a long "No Music Found!" toast, using the owning loader's activity as its
 * context.
 */
package com.bramerel.video.act;

import android.widget.Toast;

public class NoMusicToastRunnable implements Runnable {
    public final SongActivity.MusicLoader owner;

    public NoMusicToastRunnable(SongActivity.MusicLoader loader) {
        this.owner = loader;
    }

    @Override
    public void run() {
        Toast.makeText(this.owner.activity, "No Music Found!", Toast.LENGTH_LONG).show();
    }
}
