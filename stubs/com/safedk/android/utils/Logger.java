// Stand-in for SafeDK's Logger (com.safedk.android.utils), part of an ad-monitoring SDK that is not
// rebuilt here: the app's log lines go to Android's log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
