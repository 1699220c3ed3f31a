/*
 * Falls back to a banner ad when an ad load fails, loading it into the placeholder inside the
 * activity's export dialog.
 */
package app.ads;

import banner.BannerAdLoader;
import com.privanex.videos.act.ShowVideoActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

public class AdLoadListener extends AdListener {
    public final ShowVideoActivity activity;

    public AdLoadListener(ShowVideoActivity showVideoActivity) {
        this.activity = showVideoActivity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // The placeholder is stored on the activity before loading, so the activity keeps the same
        // view the banner goes into.
        activity.adPlaceholder = activity.exportDialog.findViewById(R.id.fl_adplaceholder);
        BannerAdLoader.load(activity, activity.adPlaceholder);
    }
}
