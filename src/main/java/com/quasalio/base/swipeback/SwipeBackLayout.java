/*
 * FrameLayout that lets a ViewDragHelper drag the activity content to the right from the left
 * edge, once attachToActivity has moved the decor view's first child inside it. The drag position
 * is kept in scrollPercent, the content's left as a fraction of its width. onLayout uses it to
 * restore the offset, and onViewReleased uses it to choose between settling at full width or back
 * at 0. Reaching full width finishes the activity. Until attachToActivity runs, content is null
 * and touches fall through to FrameLayout.
 */
package com.quasalio.base.swipeback;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content so that dragging it from the left edge to the right finishes the
 * activity. A drag released past a third of the width, or flung to the right, completes.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface SwipeListener {
        void onEdgeTouched(int edgeFlags);

        void onSwipeStateChanged(int state, float scrollPercent);

        void onSwipeThresholdReached();
    }

    /**
     * Fraction of the content width used both for completing a release and for the one-time
     * threshold callback; on 1080 px it is 324 px.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;

    private Activity activity;
    private View content;
    private final ViewDragHelper dragHelper;
    private SwipeListener swipeListener;
    private boolean enableGesture = true;
    private float scrollPercent;
    /**
     * Cleared on each edge touch, so onSwipeThresholdReached is sent at most once per gesture.
     */
    private boolean thresholdReported;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Only the left edge is tracked, and tryCaptureView also requires a touch that started
        // there.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    /**
     * Moves the window's content into this layout, and this layout into the window.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // The child must leave the decor view before addView, because a view can have only one
        // parent.
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    /**
     * Stops any settle in progress and drops the listener and activity; after this, reaching full
     * width no longer finishes anything.
     */
    public void release() {
        dragHelper.abort();
        swipeListener = null;
        activity = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enableGesture && content != null && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || content == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Claims the event so the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout pass during a drag keeps the content where the finger has it.
        if (content != null && scrollPercent > 0) {
            content.offsetLeftAndRight((int) (scrollPercent * content.getWidth()) - content.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        // Advances a settle started in onViewReleased by one frame and asks for another frame
        // until it is done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the attached content is dragged, and only by a pointer that touched the left
            // edge.
            return child == content && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            thresholdReported = false;
            if (swipeListener != null) {
                swipeListener.onEdgeTouched(edgeFlags);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content's left within [0, width], so it cannot be pulled past the left
            // edge.
            return Math.max(0, Math.min(left, child.getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // At least 1 so that a view with no width yet does not divide by zero.
            int width = Math.max(1, changedView.getWidth());
            scrollPercent = (float) left / width;
            if (scrollPercent >= SCROLL_THRESHOLD && !thresholdReported) {
                thresholdReported = true;
                if (swipeListener != null) {
                    swipeListener.onSwipeThresholdReached();
                }
            }
            // Finishes once the content is fully off to the right. The isFinishing check stops the
            // later position changes of the same settle from calling finish again.
            if (left >= width && activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Completes on a fling right above the minimum velocity or past the threshold. For
            // example, released slowly at 350 of 1000 px (0.35) it settles to 1000; at 200 px it
            // returns to 0.
            boolean complete = xvel > dragHelper.getMinVelocity() || scrollPercent >= SCROLL_THRESHOLD;
            dragHelper.settleCapturedViewAt(complete ? releasedChild.getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (swipeListener != null) {
                // Each drag state change is reported with the latest fraction.
                swipeListener.onSwipeStateChanged(state, scrollPercent);
            }
        }
    }
}
