package app.media;

import org.json.JSONObject;

/**
 * Process-wide mutable values; lastValue starts empty instead of null.
 */
public class SharedState {
    public static JSONObject cachedJson = null;
    public static String lastValue = "";
}
