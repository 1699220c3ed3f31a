/*
 * Hands out native ad unit ids, alternating between the NativeAd_1 and NativeAd_2 entries of the
 * HomeAd preferences, with string resources as defaults.
 */
package ads;

import android.content.Context;

import com.renvifen.anniversaryvideomaker.photoslideshow.R;

public class AdUnitIds {
    /**
     * Shared by all callers: successive calls return the first id, then the second, then the first
     * again, whichever screen asks.
     */
    public static int nativeToggle = 0;

    public static String getNativeAdId(Context context) {
        String value;
        if (nativeToggle == 0) {
            nativeToggle = 1;
            AdSettings.prefs = context.getSharedPreferences("HomeAd", Context.MODE_PRIVATE);
            if (AdSettings.prefs != null) {
                value = AdSettings.prefs.getString("NativeAd_1", context.getResources().getString(R.string.NativeAd_1));
            } else {
                value = "";
            }
        } else {
            nativeToggle = 0;
            AdSettings.prefs = context.getSharedPreferences("HomeAd", Context.MODE_PRIVATE);
            if (AdSettings.prefs != null) {
                value = AdSettings.prefs.getString("NativeAd_2", context.getResources().getString(R.string.NativeAd_2));
            } else {
                value = "";
            }
        }
        return value;
    }
}
