/*
 * Formats elapsed milliseconds as "mm:ss" by handing them to FileStorage.formatElapsed.
 */
package utils;

import storage.FileStorage;

public class MyUtils {

    /** Milliseconds as "mm:ss". */
    public static String formatTime(int ms) {
        return FileStorage.formatElapsed(ms);
    }
}
