package banner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The banner fallback of the ad placeholders: used where native ads are switched off or fail.
 */
public class BannerAdLoader {

    /**
     * Puts a banner for the "HomeAd" unit BannerAd1 into the container, replacing what it held.
     */
    public static void load(Activity activity, FrameLayout container) {
        // Reads the same preference file as AdSettings.
        SharedPreferences prefs = activity.getSharedPreferences("HomeAd", Context.MODE_PRIVATE);
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        // With no stored BannerAd1 the default is used and the request still goes out.
        adView.setAdUnitId(prefs.getString("BannerAd1", ""));
        // Clearing first leaves only this banner after repeated calls.
        container.removeAllViews();
        container.addView(adView);
        // Size and unit id are set above because the Mobile Ads SDK needs both before loadAd.
        adView.loadAd(new AdRequest.Builder().build());
    }
}
