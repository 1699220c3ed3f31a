package ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvifen.anniversaryvideomaker.photoslideshow.R;

/**
 * Reads ad settings from the HomeAd preferences; every call reassigns the shared static prefs
 * field.
 */
public class AdSettings {
    /**
     * Never assigned in this class; the constructor only sets prefs.
     */
    public static AdSettings instance;
    public static SharedPreferences prefs;
    /**
     * AdManager copies this into clickLimit whenever it resets the limit.
     */
    public static int clickLimitState;
    /**
     * Set by InitLoaders at start.
     */
    public static int mode;
    /**
     * The folder the theme store downloads into; kept so its background task finds it later.
     */
    public static String downloadDir;
    /**
     * Read and cleared after the theme store has been opened from the theme strip.
     */
    public static boolean storePending;

    /**
     * Only fills the shared prefs field; each static read below fetches it again anyway.
     */
    public AdSettings(Context context) {
        prefs = context.getSharedPreferences("HomeAd", Context.MODE_PRIVATE);
    }

    /**
     * Ads count as off unless AD_ON_OFF is stored as true; a missing key means off.
     */
    public static Boolean isAdEnabled(Context context) {
        // Fetched again on every call, so this works even if no AdSettings was ever constructed.
        prefs = context.getSharedPreferences("HomeAd", Context.MODE_PRIVATE);
        Boolean value;
        if (prefs != null) {
            value = prefs.getBoolean("AD_ON_OFF", false);
        } else {
            value = Boolean.FALSE;
        }
        return value;
    }

    /**
     * A stored id takes precedence over the resource default.
     */
    public static String getInterstitialId(Context context) {
        String value;
        prefs = context.getSharedPreferences("HomeAd", Context.MODE_PRIVATE);
        if (prefs != null) {
            // The resource default applies only when the key is missing, not when a stored value
            // is blank.
            value = prefs.getString("InterstitialAd_1", context.getResources().getString(R.string.InterstitialAd_1));
        } else {
            value = "";
        }
        return value;
    }
}
