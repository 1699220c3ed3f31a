/*
 * Falls back to BannerAdLoader when an ad fails to load, putting a banner into the
 * fl_adplaceholder view of the activity's export dialog.
 */
package app.ads;

import com.privanex.videos.act.PhotosActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import banner.BannerAdLoader;

public class AdFailedListener extends AdListener {
    public final PhotosActivity activity;

    public AdFailedListener(PhotosActivity photosActivity) {
        this.activity = photosActivity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // exportDialog must be non-null here and must already hold a layout with that placeholder
        // id.
        BannerAdLoader.load(this.activity, this.activity.exportDialog.findViewById(R.id.fl_adplaceholder));
    }
}
