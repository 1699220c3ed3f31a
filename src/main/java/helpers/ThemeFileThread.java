package helpers;

import android.content.Context;

import storage.FileStorage;

/**
 * Deletes the frames My1Service rendered for a theme that is no longer in use, off the main
 * thread.
 */
public class ThemeFileThread extends Thread {
    public final Context context;
    public final String themeName;

    public ThemeFileThread(Context context, String themeName) {
        this.context = context;
        this.themeName = themeName;
    }

    @Override
    public void run() {
        // This runs only after start() and works off the calling thread, so deleting many frames
        // never blocks it.
        FileStorage.deleteRecursive(FileStorage.getFrameDir(context, themeName));
    }
}
