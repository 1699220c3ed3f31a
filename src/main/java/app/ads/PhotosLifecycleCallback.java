package app.ads;

import com.privanex.videos.act.PhotosActivity;
import com.google.android.gms.ads.VideoController;

/**
 * Video lifecycle hook for ads shown on the photos screen; the activity passed in is not stored,
 * and the only override defers to the base class.
 */
public class PhotosLifecycleCallback extends VideoController.VideoLifecycleCallbacks {

    public PhotosLifecycleCallback(PhotosActivity photosActivity) {
    }

    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
