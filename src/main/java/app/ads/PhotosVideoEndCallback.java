/*
 * Video lifecycle callback whose end handler only calls the base class; the constructor ignores
 * the activity.
 */
package app.ads;

import com.privanex.videos.act.PhotosActivity;
import com.google.android.gms.ads.VideoController;

public class PhotosVideoEndCallback extends VideoController.VideoLifecycleCallbacks {
    public PhotosVideoEndCallback(PhotosActivity photosActivity) {
    }

    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
