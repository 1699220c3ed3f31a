/*
 * Video lifecycle hook for ShowVideoActivity ads. It keeps no reference to its activity and defers
 * video end to the base class.
 */
package app.ads;

import com.privanex.videos.act.ShowVideoActivity;
import com.google.android.gms.ads.VideoController;

public class ShowVideoLifecycleCallback extends VideoController.VideoLifecycleCallbacks {

    public ShowVideoLifecycleCallback(ShowVideoActivity showVideoActivity) {
    }

    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
