package com.bramerel.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows the photo-effect preview frame.
 */
public class PreviewImageView extends ImageView {
    /**
     * There is only the attribute constructor, so the view is built from a layout.
     */
    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
