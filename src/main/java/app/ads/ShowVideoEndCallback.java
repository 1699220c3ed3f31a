/*
 * Video end hook that NativeAdLoadedListener attaches to ads with video. It keeps no activity and
 * defers to the base class.
 */
package app.ads;

import com.privanex.videos.act.ShowVideoActivity;
import com.google.android.gms.ads.VideoController;

public class ShowVideoEndCallback extends VideoController.VideoLifecycleCallbacks {

    public ShowVideoEndCallback(ShowVideoActivity showVideoActivity) {
    }

    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
