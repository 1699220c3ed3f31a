package app.media;

import org.json.JSONObject;

/**
 * The last catalogue a screen downloaded, parsed and as text; lastCatalogueText starts empty
 * instead of null.
 */
public class SharedState {
    public static JSONObject cachedJson = null;
    public static String lastCatalogueText = "";
}
