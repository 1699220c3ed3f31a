/*
 * Draws a two-line chevron whose tip height follows a progress value from 0 to 1. setProgress
 * either jumps to the new value or animates from the current one, and onDraw rebuilds both lines
 * from progress on every frame.
 */
package com.bramerel.video.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Chevron that points up at progress 0 (more to show) and turns into one pointing down at
 * progress 1 (fully expanded), passing through a flat line.
 */
public class ExpandIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private ValueAnimator animator;

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp, turned into pixels with the screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(float fraction, boolean animate) {
        // Values outside the range are clamped, so 1.5 draws as 1 and -0.2 draws as 0.
        float target = Math.max(0f, Math.min(1f, fraction));
        if (animator != null) {
            // A running animation is cancelled so it cannot overwrite the new value.
            animator.cancel();
        }
        if (!animate) {
            progress = target;
            invalidate();
            return;
        }
        // The animation starts from the current value, which may be partway through, so the
        // chevron does not jump.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float stroke = paint.getStrokeWidth();
        // The ends are inset by the stroke width so the round caps are not clipped at the edges.
        float left = getPaddingLeft() + stroke;
        float right = getPaddingLeft() + width - stroke;
        float centerY = getPaddingTop() + height / 2f;
        // The tip moves from a quarter of the height above the centre to a quarter below it.
        float tipY = centerY + (progress * 2f - 1f) * height / 4f;
        // The sides mirror the tip around the centre. With a height of 40 at progress 0, the tip
        // sits 10 above the centre and the sides 10 below; at 0.5 all three lie on the centre
        // line.
        float sideY = 2f * centerY - tipY;
        float centerX = getPaddingLeft() + width / 2f;
        canvas.drawLine(left, sideY, centerX, tipY, paint);
        canvas.drawLine(centerX, tipY, right, sideY, paint);
    }
}
