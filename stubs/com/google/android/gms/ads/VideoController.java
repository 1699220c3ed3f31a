// Stand-in for Google Mobile Ads' VideoController (ad service, not rebuilt): the stand-in's ads
// carry no video, so no lifecycle event is ever reported.
package com.google.android.gms.ads;

public class VideoController {
    public boolean hasVideoContent() {
        return false;
    }

    /** Without video there is no event to report to the callbacks. */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
