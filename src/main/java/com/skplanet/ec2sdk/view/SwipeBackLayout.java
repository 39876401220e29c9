/*
 * Lets the user drag an activity's whole window content off screen from an enabled edge, and
 * finishes the activity once it is fully off. attachToActivity moves the decor view's first child
 * into this layout as the content view. setEdgeTrackingEnabled must then turn on at least one
 * edge, because with no flags no drag can be captured. A ViewDragHelper drives the gesture:
 * DragCallback picks the edge, clamps movement, turns the offset into scrollPercent and settles
 * the view on release. computeScroll, drawChild and onLayout read that shared offset and percent
 * to animate, to draw shadow and scrim, and to keep the view where it was dragged.
 */
package com.skplanet.ec2sdk.view;

import app.res.DrawableRes2;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

    /**
     * Set only by attachToActivity; onViewPositionChanged calls finish on it, so the layout must
     * be attached before any drag.
     */
    private Activity activity;

    /**
     * Fraction of the travel past which a release with no velocity completes the swipe and the
     * threshold listeners fire; setScrollThresHold keeps it strictly between 0 and 1.
     */
    private float threshold = 0.3f;

    private View contentView;

    private ViewDragHelper dragHelper;

    /**
     * Fraction of the way the content has moved along the tracked axis, 0 at rest; written in
     * onViewPositionChanged and read by the scrim, release and listener logic.
     */
    private float scrollPercent;

    private boolean gestureEnabled = true;

    /**
     * ARGB scrim color; drawScrim scales only its alpha byte by scrimAlpha and keeps the RGB part.
     */
    private int scrimColor = 0x99000000;

    private ScrollChangedListener scrollListener;

    /**
     * Multiplier for scrim and shadow alpha, recomputed on each computeScroll from scrollPercent.
     */
    private float scrimAlpha;

    private List<SwipeListener> swipeListeners;

    private Drawable leftShadow;
    private Drawable rightShadow;
    private Drawable bottomShadow;

    /**
     * Edges enabled through setEdgeTrackingEnabled; 0 until then, which makes both drag ranges 0
     * and makes tryCaptureView reject every touch.
     */
    private int edgeFlags;

    /**
     * Reused by drawShadows so no Rect is allocated while drawing.
     */
    private Rect tempRect = new Rect();

    /**
     * Edge of the current or last gesture; it decides which axis the clamp, percent and release
     * code use. Set in tryCaptureView and smoothSlideOut.
     */
    private int trackingEdge = ViewDragHelper.EDGE_LEFT;

    /**
     * True only while onLayout runs, so requestLayout can ignore the request caused by moving the
     * content view.
     */
    private boolean inLayout;

    /**
     * ViewDragHelper callback that holds all drag decisions; it reads and writes the outer
     * layout's fields.
     */
    private class DragCallback extends ViewDragHelper.Callback {

        /**
         * Allows one threshold notification per crossing: cleared when listeners are told, and set
         * again when the percent falls below the threshold or a new capture starts.
         */
        private boolean thresholdArmed;

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // For the left edge the view may move right, from 0 up to its full width; for the
            // right edge it may move left, from 0 down to minus its width. Example: width 1080 and
            // proposed left 1200 gives 1080. Any other edge gets 0, which blocks horizontal
            // movement.
            int ret = 0;
            if ((trackingEdge & ViewDragHelper.EDGE_LEFT) != 0) {
                ret = Math.min(child.getWidth(), Math.max(left, 0));
            } else if ((trackingEdge & ViewDragHelper.EDGE_RIGHT) != 0) {
                ret = Math.min(0, Math.max(left, -child.getWidth()));
            }
            return ret;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The bottom edge drags the view upward, between minus its height and 0; any other
            // edge pins top at 0.
            int ret = 0;
            if ((trackingEdge & ViewDragHelper.EDGE_BOTTOM) != 0) {
                ret = Math.min(0, Math.max(top, -child.getHeight()));
            }
            return ret;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // ViewDragHelper only needs this to be positive to allow horizontal dragging, so the
            // masked flag bits serve as the range: nonzero when the left or right edge is enabled.
            return edgeFlags & (ViewDragHelper.EDGE_LEFT | ViewDragHelper.EDGE_RIGHT);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // Same idea for vertical: nonzero only when the bottom edge is enabled.
            return edgeFlags & (ViewDragHelper.EDGE_BOTTOM);
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            super.onEdgeDragStarted(edgeFlags, pointerId);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            // Reports each drag state with the percent at that moment; the null check covers a
            // layout with no listener added.
            if (swipeListeners != null && !swipeListeners.isEmpty())
                for (SwipeListener listener : swipeListeners)
                    listener.onDragStateChanged(state, scrollPercent);

        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // The percent is the offset divided by the view size plus the shadow. Example: width
            // 1000, shadow 20 and left 510 give 0.5. While dragging, the clamp stops at the width,
            // so the percent stays below 1. It reaches 1 only when a settle or smoothSlideOut
            // carries the view past size plus shadow.
            if ((trackingEdge & ViewDragHelper.EDGE_LEFT) != 0) {
                scrollPercent = Math.abs((float) left
                        / (contentView.getWidth() + leftShadow.getIntrinsicWidth()));
            } else if ((trackingEdge & ViewDragHelper.EDGE_RIGHT) != 0) {
                scrollPercent = Math.abs((float) left
                        / (contentView.getWidth() + rightShadow.getIntrinsicWidth()));
            } else if ((trackingEdge & ViewDragHelper.EDGE_BOTTOM) != 0) {
                scrollPercent = Math.abs((float) top
                        / (contentView.getHeight() + bottomShadow.getIntrinsicHeight()));
            }
            if (scrollListener != null)
                scrollListener.onScrollChanged(scrollPercent);

            // Saved so that onLayout puts the content back at the dragged spot, not at 0,0, if a
            // layout pass runs mid-drag.
            capturedLeft = left;
            capturedTop = top;
            invalidate();

            // Moving back below the threshold re-arms the notification, so a later crossing is
            // reported again.
            if (scrollPercent < threshold && !thresholdArmed)
                thresholdArmed = true;

            // Threshold listeners fire only during an active finger drag, not while settling, and
            // once per arming.
            if (swipeListeners != null && !swipeListeners.isEmpty())
                if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING &&
                        scrollPercent >= threshold && thresholdArmed) {
                    thresholdArmed = false;
                    for (SwipeListener listener : swipeListeners)
                        listener.onScrollThresholdReached();
                }

            // The content has moved fully off, so the activity finishes with no exit animation;
            // the isFinishing check stops later position updates from finishing it again.
            if (scrollPercent >= 1 && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int childWidth = releasedChild.getWidth();
            int childHeight = releasedChild.getHeight();

            // A fling toward the open side, or a release with zero velocity past the threshold,
            // sends the view fully off (size plus shadow plus 10 pixels); otherwise it settles
            // back to 0. Example with threshold 0.3: on the left edge, xvel 0 and percent 0.4
            // slide the view out to the right.
            int left = 0, top = 0;
            if ((trackingEdge & ViewDragHelper.EDGE_LEFT) != 0) {
                left = xvel > 0 || xvel == 0 && scrollPercent > threshold ? childWidth
                        + leftShadow.getIntrinsicWidth() + 10 : 0;
            } else if ((trackingEdge & ViewDragHelper.EDGE_RIGHT) != 0) {
                // For the right and bottom edges the open direction is negative, so the velocity
                // test is reversed.
                left = xvel < 0 || xvel == 0 && scrollPercent > threshold ? -(childWidth
                        + leftShadow.getIntrinsicWidth() + 10) : 0;
            } else if ((trackingEdge & ViewDragHelper.EDGE_BOTTOM) != 0) {
                top = yvel < 0 || yvel == 0 && scrollPercent > threshold ? -(childHeight
                        + bottomShadow.getIntrinsicHeight() + 10) : 0;
            }

            // settleCapturedViewAt only starts the animation and computeScroll advances it, so
            // invalidate is needed to get the first frame.
            dragHelper.settleCapturedViewAt(left, top);
            invalidate();
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {

            // Capture needs a touch on an enabled edge. The first matching edge, in the order
            // left, right, bottom, becomes trackingEdge and is reported to the edge listeners.
            boolean ret = dragHelper.isEdgeTouched(edgeFlags, pointerId);
            if (ret) {
                if (dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId)) {
                    trackingEdge = ViewDragHelper.EDGE_LEFT;
                } else if (dragHelper.isEdgeTouched(ViewDragHelper.EDGE_RIGHT, pointerId)) {
                    trackingEdge = ViewDragHelper.EDGE_RIGHT;
                } else if (dragHelper.isEdgeTouched(ViewDragHelper.EDGE_BOTTOM, pointerId)) {
                    trackingEdge = ViewDragHelper.EDGE_BOTTOM;
                }

                if (swipeListeners != null && !swipeListeners.isEmpty()) {
                    for (SwipeListener listener : swipeListeners) {
                        listener.onEdgeTouched(trackingEdge);
                    }
                }
            }
            // Every capture attempt re-arms the threshold notification.
            thresholdArmed = true;

            // Rejects the capture once the touch has passed slop in the given direction; for the
            // left and right edges that direction is vertical.
            boolean directionCheck = false;
            if ((edgeFlags & ViewDragHelper.EDGE_LEFT) != 0) {
                directionCheck = !dragHelper.checkTouchSlop(ViewDragHelper.DIRECTION_VERTICAL,
                        pointerId);
            } else if ((edgeFlags & ViewDragHelper.EDGE_RIGHT) != 0) {
                directionCheck = !dragHelper.checkTouchSlop(ViewDragHelper.DIRECTION_VERTICAL,
                        pointerId);
            } else if ((edgeFlags & ViewDragHelper.EDGE_BOTTOM) != 0) {
                directionCheck = !dragHelper.checkTouchSlop(ViewDragHelper.DIRECTION_HORIZONTAL,
                        pointerId);
            } else if ((edgeFlags & (ViewDragHelper.EDGE_LEFT | ViewDragHelper.EDGE_RIGHT
                    | ViewDragHelper.EDGE_BOTTOM)) != 0)
                return true;
            // The view is captured only when an enabled edge was touched and the touch has not yet
            // moved past slop across the swipe axis.
            return ret && directionCheck;
        }
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // Shadows are loaded before the drag helper exists. The helper gets sensitivity 0.2, which
        // ViewDragHelper turns into a touch slop five times the system default, and a minimum
        // fling speed of 400 dp per second converted to pixels.
        int shadowLeftDrawableId = DrawableRes2.shadow_left;
        int shadowRightDrawableId = DrawableRes2.shadow_right;
        int shadowBottomDrawableId = DrawableRes2.shadow_bottom;

        setShadowResource(shadowLeftDrawableId, ViewDragHelper.EDGE_LEFT);
        setShadowResource(shadowRightDrawableId, ViewDragHelper.EDGE_RIGHT);
        setShadowResource(shadowBottomDrawableId, ViewDragHelper.EDGE_BOTTOM);

        dragHelper = ViewDragHelper.create(this, 0.2f, new DragCallback());
        dragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
    }

    private void drawScrim(Canvas canvas, View child) {
        // Scales the color's alpha byte by scrimAlpha and keeps its RGB. Example: the default
        // alpha 0x99 is 153, so at scrimAlpha 0.4 this gives 61.
        int alpha = (int) (((scrimColor & 0xff000000) >>> 24) * scrimAlpha);
        int color = alpha << 24 | (scrimColor & 0xffffff);
        // Clipping limits the scrim to the area the content has uncovered: left of the child for
        // the left edge, below it for the bottom edge.
        if ((trackingEdge & ViewDragHelper.EDGE_LEFT) != 0)
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
        else if ((trackingEdge & ViewDragHelper.EDGE_BOTTOM) != 0)
            canvas.clipRect(child.getLeft(), child.getBottom(), getRight(), getHeight());
        canvas.drawColor(color);
    }

    private void setContentView(View view) {
        contentView = view;
    }

    private void drawShadows(Canvas canvas, View child) {
        Rect childRect = tempRect;
        // getHitRect gives the child's current bounds, including the drag offset.
        child.getHitRect(childRect);

        // Each enabled edge gets its shadow drawn just outside the matching side of the child,
        // faded by the same scrimAlpha as the scrim.
        if ((edgeFlags & ViewDragHelper.EDGE_LEFT) != 0) {
            leftShadow.setBounds(childRect.left - leftShadow.getIntrinsicWidth(), childRect.top,
                    childRect.left, childRect.bottom);
            leftShadow.setAlpha((int) (0xff * scrimAlpha));
            leftShadow.draw(canvas);
        }

        if ((edgeFlags & ViewDragHelper.EDGE_RIGHT) != 0) {
            rightShadow.setBounds(childRect.right, childRect.top,
                    childRect.right + rightShadow.getIntrinsicWidth(), childRect.bottom);
            rightShadow.setAlpha((int) (0xff * scrimAlpha));
            rightShadow.draw(canvas);
        }

        if ((edgeFlags & ViewDragHelper.EDGE_BOTTOM) != 0) {
            bottomShadow.setBounds(childRect.left, childRect.bottom, childRect.right,
                    childRect.bottom + bottomShadow.getIntrinsicHeight());
            bottomShadow.setAlpha((int) (0xff * scrimAlpha));
            bottomShadow.draw(canvas);
        }
    }

    @Override
    public void computeScroll() {
        // Scrim and shadow stay at 0.4 until 80 percent, then fade linearly to 0 at 100 percent.
        // Example: percent 0.9 gives 2 × 0.1 = 0.2.
        scrimAlpha = scrollPercent < 0.8f ? 0.4f : 2 * (1 - scrollPercent);
        // While the helper is still settling, another frame is scheduled so computeScroll runs
        // again.
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Only the content view gets shadow and scrim, and only while a drag or settle is under
        // way.
        boolean isContentView = child == contentView;
        boolean isDrawView = super.drawChild(canvas, child, drawingTime);

        if (scrimAlpha > 0 && isContentView && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            drawShadows(canvas, child);
            drawScrim(canvas, child);
        }
        return isDrawView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!gestureEnabled)
            return false;
        // An ArrayIndexOutOfBoundsException from the helper counts as no intercept, which leaves
        // the event to the children.
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * Last offset reported by the drag helper; onLayout reuses it.
     */
    private int capturedTop;

    private int capturedLeft;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the content view is laid out, at its saved drag offset and measured size; the flag
        // keeps this call from triggering another requestLayout.
        inLayout = true;
        if (null != contentView)
            contentView.layout(capturedLeft, capturedTop,
                    capturedLeft + contentView.getMeasuredWidth(),
                    capturedTop + contentView.getMeasuredHeight());
        inLayout = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!gestureEnabled)
            return false;
        // Every touch is consumed and fed to the helper, so a captured drag keeps receiving moves.
        dragHelper.processTouchEvent(e);
        return true;
    }

    public void addSwipeListener(SwipeListener listener) {
        // The list is created on first add; a listener added twice is kept twice and called twice.
        if (swipeListeners == null)
            swipeListeners = new ArrayList<>();
        swipeListeners.add(listener);
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // Reads the theme's window background resource so the moved content keeps it once it sits
        // under this layout; the result is 0 if the theme defines none.
        TypedArray activityAttrs = activity.getTheme().obtainStyledAttributes(new int[]{ android.R.attr.windowBackground });
        int background = activityAttrs.getResourceId(0, 0);
        activityAttrs.recycle();

        // Order matters: the decor child is removed from the decor before it is added here,
        // because a view can have only one parent; this layout then takes its place in the decor.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decorChild.setBackgroundResource(background);
        decor.removeView(decorChild);
        addView(decorChild);
        setContentView(decorChild);
        decor.addView(this);
    }

    @Override
    public void requestLayout() {
        // Skipped while onLayout runs, so positioning the content does not schedule another
        // layout.
        if (!inLayout)
            super.requestLayout();
    }

    /**
     * Set the edges from which a drag gesture may start
     *
     * @param edgeFlags {@link ViewDragHelper#EDGE_BOTTOM}, {@link ViewDragHelper#EDGE_LEFT},
     *                  {@link ViewDragHelper#EDGE_RIGHT}
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        // Kept here too, because capture, drag ranges, shadows and smoothSlideOut all test these
        // bits.
        this.edgeFlags = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEnableGesture(boolean enable) {
        // When disabled, both touch handlers return false, so the helper sees no events.
        gestureEnabled = enable;
    }

    public void setScrimColor(int color) {
        scrimColor = color;
        invalidate();
    }

    public void setScrollChangedListener(ScrollChangedListener listener) {
        scrollListener = listener;
    }

    public void setScrollThresHold(float threshold) {
        // Both ends are rejected, so the stored value is always strictly between 0 and 1.
        if (threshold >= 1.0f || threshold <= 0)
            throw new IllegalArgumentException("Threshold value should be between 0 and 1.0");
        this.threshold = threshold;
    }

    @Deprecated
    public void setSwipeListener(SwipeListener listener) {
        // Appends to the listener list instead of replacing earlier listeners.
        addSwipeListener(listener);
    }

    public void smoothSlideOut() {
        // Slides the content off with no finger input. It uses the first enabled edge, in the
        // order left, right, bottom, and the same distance a release would use. trackingEdge is
        // set so the percent and finish logic follow that axis. Needs attachToActivity first,
        // since it reads the content view's size.
        int left = 0;
        int top = 0;

        int width = contentView.getWidth();
        int height = contentView.getHeight();

        if ((edgeFlags & ViewDragHelper.EDGE_LEFT) != 0) {
            left = width + leftShadow.getIntrinsicWidth() + 10;
            trackingEdge = ViewDragHelper.EDGE_LEFT;
        } else if ((edgeFlags & ViewDragHelper.EDGE_RIGHT) != 0) {
            left = -width - rightShadow.getIntrinsicWidth() - 10;
            trackingEdge = ViewDragHelper.EDGE_RIGHT;
        } else if ((edgeFlags & ViewDragHelper.EDGE_BOTTOM) != 0) {
            top = -height - bottomShadow.getIntrinsicHeight() - 10;
            trackingEdge = ViewDragHelper.EDGE_BOTTOM;
        }

        // This only starts the animation; invalidate makes computeScroll run it frame by frame.
        dragHelper.smoothSlideViewTo(contentView, left, top);
        invalidate();
    }

    public void setShadowResource(int resId, int edgeFlags) {
        setShadow(getResources().getDrawable(resId), edgeFlags);
    }

    public void setShadow(Drawable shadow, int edgeFlags) {
        // Only one edge is set per call: the first bit found among left, right and bottom.
        if ((edgeFlags & ViewDragHelper.EDGE_LEFT) != 0)
            leftShadow = shadow;
        else if ((edgeFlags & ViewDragHelper.EDGE_RIGHT) != 0)
            rightShadow = shadow;
        else if ((edgeFlags & ViewDragHelper.EDGE_BOTTOM) != 0)
            bottomShadow = shadow;
        invalidate();
    }

    public interface ScrollChangedListener {

        /**
         * Invoke when the scroll percent changes
         *
         * @param scrollPercent scroll percent of this view
         */
        void onScrollChanged(float scrollPercent);
    }

    public interface SwipeListener {

        /**
         * Invoke when state change
         *
         * @param state         flag to describe scroll state
         * @param scrollPercent scroll percent of this view
         */
        void onDragStateChanged(int state, float scrollPercent);

        /**
         * Invoke when edge touched
         *
         * @param edgeFlag edge flag describing the edge being touched
         */
        void onEdgeTouched(int edgeFlag);

        /**
         * Invoke when scroll percent over threshold
         */
        void onScrollThresholdReached();
    }
}
