package utils;

import java.util.Locale;

public class MyUtils {

    /** Milliseconds as "mm:ss". */
    public static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
