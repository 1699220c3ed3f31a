/*
 * Video lifecycle hook for share-screen native ads. The activity argument is not stored, and video
 * end defers to the base class.
 */
package app.ads;

import com.privanex.videos.act.ShareRectActivity;
import com.google.android.gms.ads.VideoController;

public class ShareRectLifecycleCallback extends VideoController.VideoLifecycleCallbacks {

    public ShareRectLifecycleCallback(ShareRectActivity shareRectActivity) {
    }

    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
