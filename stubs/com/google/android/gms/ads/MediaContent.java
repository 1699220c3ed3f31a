// Stand-in for Google Mobile Ads' MediaContent (ad service, not rebuilt): a native ad's media,
// which here never holds a video.
package com.google.android.gms.ads;

public class MediaContent {
    private final VideoController videoController = new VideoController();

    public VideoController getVideoController() {
        return videoController;
    }
}
