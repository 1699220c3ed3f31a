package com.bramerel.video.store;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.renvifen.anniversaryvideomaker.photoslideshow.R;

/**
 * Transition themes of the slideshow: each has a title, its music, a thumbnail and the way it
 * turns one photo into the next.
 */
public enum Theme {
    /**
     * Each constant passes its title, its song and its thumbnail, in the order the constructor
     * takes them.
     */
    Shine("Shine", R.raw.anni_song1, R.drawable.iv_theme_shine) {
        /**
         * Cross-fades to the next photo under a white glow that peaks halfway.
         */
        @Override
        public void drawTransition(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            Rect bounds = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(from, null, bounds, paint);
            // The incoming photo fades in linearly: at progress 0.5 its alpha is 128 of 255.
            paint.setAlpha(Math.round(255 * progress));
            canvas.drawBitmap(to, null, bounds, paint);
            // setColor also resets the alpha to white's 255, so the glow's alpha must be set after
            // it.
            paint.setColor(Color.WHITE);
            // The glow's alpha is 160·sin(π·progress): 0 at both ends, about 113 at 0.25 and 160
            // at 0.5.
            paint.setAlpha(Math.round(160 * (float) Math.sin(Math.PI * progress)));
            canvas.drawRect(bounds, paint);
        }
    },
    Slide("Slide", R.raw.anni_song1, R.drawable.iv_theme_slide) {
        /**
         * The next photo slides in from the right and pushes the old one out to the left.
         */
        @Override
        public void drawTransition(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            int width = canvas.getWidth();
            // With width 1080 and progress 0.25 the offset is 270. The old photo then spans
            // -270..810 and the new one 810..1890.
            int offset = Math.round(width * progress);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(from, null, new Rect(-offset, 0, width - offset, canvas.getHeight()), paint);
            // The new photo starts where the old one ends, so no gap opens between them.
            canvas.drawBitmap(to, null, new Rect(width - offset, 0, 2 * width - offset, canvas.getHeight()), paint);
        }
    };

    public final String title;
    private final int musicResId;
    private final int thumbnailResId;

    Theme(String title, int musicResId, int thumbnailResId) {
        this.title = title;
        this.musicResId = musicResId;
        this.thumbnailResId = thumbnailResId;
    }

    public int rawResId() {
        return musicResId;
    }

    /**
     * The thumbnail as a drawable id, which Glide loads.
     */
    public Integer thumbnailResId() {
        return thumbnailResId;
    }

    /**
     * Draws the frame at progress (0 = from, 1 = to) of the change from one photo to the next,
     * each scaled to the whole canvas.
     */
    public abstract void drawTransition(Canvas canvas, Bitmap from, Bitmap to, float progress);
}
