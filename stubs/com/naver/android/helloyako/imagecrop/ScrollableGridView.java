// Stand-in for the ImageCropView library's ScrollableGridView (com.naver.android.helloyako.imagecrop,
// not served by the registry): a GridView that measures all its rows, so that a surrounding scroll
// view scrolls the whole grid.
package com.naver.android.helloyako.imagecrop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScrollableGridView extends GridView {
    public ScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As tall as all rows need: an AT_MOST spec with a bound no row count reaches.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
