package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * The app's folders and file helpers. Every folder but the saved videos' lies under one root, the
 * app's external files folder (its internal files folder when no external storage is there), and
 * no folder name holds a space, since the ffmpeg command strings are split on spaces. Each folder
 * getter makes its folder when it is missing.
 */
public class FileStorage {
    /**
     * Name of the magic-video template folder under getRootDir.
     */
    public static String magicFolder = "MagicVideo";
    /**
     * The folder Home picked last, and that folder as a File.
     */
    public static String selectedFolder;
    public static File currentDir;

    private static File folder(Context context, String name) {
        // getExternalFilesDir gives null when shared storage is not available; the internal files
        // folder then stands in as root.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        // Made on every call, so a caller can write into the folder at once.
        ensureDirectory(dir.getPath());
        return dir;
    }

    /**
     * Themes: Home unzips theme6 here and the store unzips downloaded themes here; each theme is a
     * sub-folder with thumb.png and image/d0.png, d1.png, ...
     */
    public static File getThemeFolder(Context context) {
        return folder(context, "themes");
    }

    /**
     * Root of the extracted magic-video templates, ending in a separator so a folder name can be
     * appended.
     */
    public static String getRootDir(Context context) {
        return folder(context, "templates").getAbsolutePath() + File.separator;
    }

    /**
     * The saved videos, in the device's shared storage so that its media store lists them: every
     * export is written here and the saved-videos lists show this folder.
     */
    public static File getVideoDirectory(Context context) {
        // Built outside folder(), so this one has no internal fallback when external storage is
        // missing.
        File dir = new File(Environment.getExternalStorageDirectory(), "AnniversaryVideoMaker");
        ensureDirectory(dir.getPath());
        return dir;
    }

    /**
     * Work folder of the ffmpeg list files audio.txt and video.txt.
     */
    public static File getWorkDir(Context context) {
        return folder(context, "work");
    }

    /**
     * Folder of audio.mp3, the song joined to the length of the video.
     */
    public static File getAudioDir(Context context) {
        return folder(context, "audio");
    }

    /**
     * Folder of temp.mp3, the copy of the song in use.
     */
    public static File getTempDir(Context context) {
        return folder(context, "temp");
    }

    /**
     * Folder where a template's preview video is downloaded to be shared.
     */
    public static File getDownloadDir(Context context) {
        return folder(context, "download");
    }

    /**
     * Folder where template zips are downloaded before they are extracted.
     */
    public static File getCacheDirectory(Context context) {
        return folder(context, "cache");
    }

    /**
     * The slideshow frames My1Service renders for one transition theme (named by Theme.toString).
     */
    public static File getFrameDir(Context context, String theme) {
        // A nested path; mkdirs in ensureDirectory also makes the frames parent on first use.
        return folder(context, "frames" + File.separator + theme);
    }

    public static void ensureDirectory(String path) {
        File dir = new File(path);
        // mkdirs makes missing parents too; an existing folder is left as it is.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteRecursive(File file) {
        // listFiles gives null for a plain file, which ends the recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // Children go first, since File.delete removes a folder only when it is empty.
        file.delete();
    }

    /**
     * Removes the intermediate files of an export (the list files and the joined audio). The song
     * copy in the temp folder stays, since the chosen song may still point at it.
     */
    public static void clearTempFiles(Context context) {
        for (File dir : new File[]{getWorkDir(context), getAudioDir(context)}) {
            // Only the contents are deleted; the folders stay for the next export.
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
    }

    /**
     * A byte count for display, e.g. 1536 gives "1.5 KB".
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Stops at TB, so larger sizes stay in TB, e.g. 2^50 bytes gives "1024 TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // At most one decimal and no trailing zero: 1024 gives "1 KB". DecimalFormat uses the
        // default locale, so the separator may be a comma.
        return new DecimalFormat("0.#").format(value) + " " + units[unit];
    }

    /**
     * A duration in milliseconds as minutes and seconds, e.g. 65000 gives "01:05".
     */
    public static String formatElapsed(long millis) {
        // Leftover milliseconds are dropped and minutes do not roll into hours, e.g. 3725000 gives
        // "62:05".
        long seconds = millis / 1000;
        // Locale.ENGLISH keeps ASCII digits whatever the device language.
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Editor of the "theme" preferences, the file that holds the chosen theme.
     */
    public static SharedPreferences.Editor edit(Context context) {
        return context.getSharedPreferences("theme", Context.MODE_PRIVATE).edit();
    }

    public static void commit(SharedPreferences.Editor editor) {
        // commit writes synchronously on the calling thread; its success flag is not returned.
        editor.commit();
    }
}
