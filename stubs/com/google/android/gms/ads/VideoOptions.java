// Stand-in for Google Mobile Ads' VideoOptions (ad service, not rebuilt).
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        /** The stand-in's ads carry no video, so there is nothing to mute. */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
