/*
 * Video lifecycle callback for the video list screen whose end handler only calls the base class;
 * the activity argument is unused.
 */
package app.ads;

import com.privanex.videos.act.VideoListActivity;
import com.google.android.gms.ads.VideoController;

public class VideoListVideoEndCallback extends VideoController.VideoLifecycleCallbacks {
    public VideoListVideoEndCallback(VideoListActivity videoListActivity) {
    }

    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
