/*
 * Measures every child to the full padded size and places each at the top-left padding. It then
 * shifts the second child, the panel, down by an amount derived from slideOffset, so a relayout
 * alone restores the panel's position. ViewDragHelper moves the panel during a drag or a settle.
 * Each move recomputes slideOffset and reports it to the listener, and computeScroll drives the
 * settle animation frame by frame. The recorded down point decides whether the helper may capture
 * the panel. When movement stops at an end, the listener hears expanded or collapsed.
 */
package com.bramerel.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Layout of two children: the first fills it, the second is a panel that slides up over it. When
 * collapsed, only the panel's top, down to the bottom of the drag view, shows at the bottom; when
 * expanded, the panel covers the whole layout. The panel is dragged by its drag view and settles
 * at either end.
 */
public class VerticalSlidingPanel extends ViewGroup {
    private final ViewDragHelper dragHelper;
    private View dragView;
    private boolean dragViewTouchEvents;
    private PanelSlideListener panelSlideListener;
    /** 0 when collapsed, 1 when expanded. */
    private float slideOffset;
    /**
     * Where the current gesture went down, in this layout's coordinates. It is set in both touch
     * methods because the down event may reach either one, and tryCaptureView and onTouchEvent
     * test it against the drag view.
     */
    private float downX;
    private float downY;

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelShown(View panel);
    }

    public VerticalSlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sensitivity 1f keeps the helper's normal touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setDragView(View dragView) {
        this.dragView = dragView;
    }

    /**
     * When true, the drag view's own children still get taps; a drag is taken over only once the
     * finger moves. When false, every touch that starts on the drag view belongs to the panel.
     */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        this.dragViewTouchEvents = enabled;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.panelSlideListener = listener;
    }

    public boolean isExpanded() {
        // Exact comparison works because the offset is range / range, exactly 1, only when the
        // panel's top equals the top padding.
        return slideOffset == 1f;
    }

    public void collapse() {
        View panel = getPanel();
        if (panel == null) {
            return;
        }
        // smoothSlideViewTo returns false when the panel already sits at the target, so the state
        // is set directly instead of animated.
        if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), collapsedTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            slideOffset = 0f;
            requestLayout();
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /**
     * Top of the panel when collapsed: the part from its top to the bottom of the drag view stays
     * visible.
     */
    private int collapsedTop() {
        int visible = 0;
        View panel = getPanel();
        if (dragView != null && panel != null) {
            visible = dragView.getHeight();
            // Adds the top of the drag view and of each ancestor below the panel, giving the
            // distance from the panel's top to the drag view's bottom; e.g. a 100 px drag view at
            // top 40 inside a bar at top 20 gives 160.
            for (View view = dragView; view != panel && view.getParent() instanceof View; view = (View) view.getParent()) {
                visible += view.getTop();
            }
        }
        return getHeight() - getPaddingBottom() - visible;
    }

    private boolean isDragViewUnder(float x, float y) {
        if (dragView == null) {
            return false;
        }
        int[] dragLocation = new int[2];
        int[] ownLocation = new int[2];
        dragView.getLocationOnScreen(dragLocation);
        getLocationOnScreen(ownLocation);
        // Touch coordinates are relative to this layout, so both rectangles are compared in screen
        // coordinates; the right and bottom edges are excluded.
        float screenX = ownLocation[0] + x;
        float screenY = ownLocation[1] + y;
        return screenX >= dragLocation[0] && screenX < dragLocation[0] + dragView.getWidth()
                && screenY >= dragLocation[1] && screenY < dragLocation[1] + dragView.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // Children are laid out first, so the drag view has its height when collapsedTop reads it.
        View panel = getPanel();
        if (panel != null) {
            int collapsedTop = collapsedTop();
            // Moves the panel from the padding top to the interpolated top; e.g. height 1000, no
            // padding, collapsedTop 900 and slideOffset 0.5 give round(900 - 450) = 450.
            panel.offsetTopAndBottom(Math.round(collapsedTop - slideOffset * (collapsedTop - top)) - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            if (!dragViewTouchEvents && isDragViewUnder(downX, downY)) {
                // The down event then goes on to onTouchEvent, which hands it to the helper.
                return true;
            }
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        dragHelper.processTouchEvent(ev);
        // Keeps the gesture while it began on the drag view or the helper holds a captured view;
        // returning false on the down event stops the rest of the gesture from arriving here.
        return isDragViewUnder(downX, downY) || dragHelper.getCapturedView() != null;
    }

    @Override
    public void computeScroll() {
        // Each call moves the panel one animation step, and posting again until it returns false
        // finishes a settle started by collapse or onViewReleased.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be captured, and only when the gesture began on the drag view.
            return child == getPanel() && isDragViewUnder(downX, downY);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return collapsedTop() - getPaddingTop();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between the padding top, which is expanded, and collapsedTop, which is
            // collapsed.
            return Math.max(getPaddingTop(), Math.min(top, collapsedTop()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = collapsedTop() - getPaddingTop();
            // E.g. collapsedTop 900, no padding and top 300 give 600 / 900, about 0.67; a zero
            // range gives 0 instead of dividing by zero.
            slideOffset = range > 0 ? (float) (collapsedTop() - top) / range : 0f;
            if (panelSlideListener != null) {
                panelSlideListener.onPanelSlide(changedView, slideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // An upward fling, with negative velocity, expands and a downward one collapses; with
            // no velocity the panel settles at the nearer end.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), expand ? getPaddingTop() : collapsedTop());
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            View panel = getPanel();
            // Only a settled panel is reported, and a stop between the ends reports neither state.
            if (state != ViewDragHelper.STATE_IDLE || panelSlideListener == null || panel == null) {
                return;
            }
            if (slideOffset == 1f) {
                panelSlideListener.onPanelExpanded(panel);
            } else if (slideOffset == 0f) {
                panelSlideListener.onPanelCollapsed(panel);
            }
        }
    }
}
