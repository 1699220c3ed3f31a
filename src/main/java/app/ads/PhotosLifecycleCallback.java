package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.VideoController;

/**
 * Video lifecycle hook for native ads with video (photos, saving, share and store screens); the
 * activity passed in is not stored, and the only override defers to the base class.
 */
public class PhotosLifecycleCallback extends VideoController.VideoLifecycleCallbacks {

    public PhotosLifecycleCallback(Activity activity) {
    }

    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
