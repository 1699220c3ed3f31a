// Stand-in for Google Mobile Ads' MediaView (ad service, not rebuilt): the frame a native ad's
// media goes in; the stand-in's media has nothing to draw.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in's media content has nothing to draw. */
    public void setMediaContent(MediaContent mediaContent) {
    }
}
