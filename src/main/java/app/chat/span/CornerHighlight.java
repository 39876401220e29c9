/*
 * Paints touch feedback for a view. While pressed, it fills the padded view bounds in translucent
 * black, with one corner optionally rounded. After release, it keeps filling and grows a fading
 * circle from the touch point for 800 ms. The owner calls setTouchEvent, plus setPadding and
 * setCorner as needed, before start, then calls release on lift and draw from its own drawing;
 * draw invalidates the view on each animated frame to get the next one.
 */
package app.chat.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CornerHighlight {

    private int touchX, touchY, viewWidth, viewHeight;
    private MotionEvent touchEvent;
    private View view;
    private boolean pressed = false;
    public boolean animating = false;
    private long releaseTime = -1;

    private Paint fillPaint = new Paint();
    private Paint ringPaint = new Paint();
    private Rect bounds = new Rect();
    public boolean enabled = true;

    private Corner corner = Corner.none;
    private int cornerSize = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int paddingRight = 0;
    private int paddingLeft = 0;
    private final int[] location = new int[2];

    public enum Corner {top_left, top_right, bottom_left, bottom_right, none}

    /**
     * Square box of side cornerSize hugging the chosen corner, used as the oval for arcTo; it is
     * null for none, but buildPath only asks for the corner that is set.
     */
    private RectF cornerArc() {
        RectF arcRect = null;
        switch (corner) {
            case top_left:
                arcRect = new RectF(bounds.left,
                        bounds.top,
                        bounds.left+cornerSize,
                        bounds.top+cornerSize);
                break;
            case top_right:
                arcRect = new RectF(bounds.right-cornerSize,
                        bounds.top,
                        bounds.right,
                        bounds.top+cornerSize);
                break;
            case bottom_left:
                arcRect = new RectF(bounds.left,
                        bounds.bottom-cornerSize,
                        bounds.left+cornerSize,
                        bounds.bottom);
                break;
            case bottom_right:
                arcRect = new RectF(bounds.right-cornerSize,
                        bounds.bottom-cornerSize,
                        bounds.right,
                        bounds.bottom);
                break;
        }
        return arcRect;
    }

    public CornerHighlight(View view) {
        this.view = view;
    }

    /**
     * Traces the bounds clockwise from the top-left point. At the chosen corner the edge stops
     * half of cornerSize, the radius, short, and a 90-degree arc is swept inside the cornerArc
     * box; for top_right it runs from -90 to 0 degrees and ends on the right edge.
     */
    private Path buildPath() {
        Path path = new Path();
        path.moveTo(bounds.left, bounds.top);
        if (corner == Corner.top_right) {
            path.lineTo(bounds.right-(cornerSize/2), bounds.top);
            path.arcTo(cornerArc(), -90, 90);
        } else {
            path.lineTo(bounds.right, bounds.top);
        }

        if (corner == Corner.bottom_right) {
            path.lineTo(bounds.right, bounds.bottom-(cornerSize/2));
            path.arcTo(cornerArc(), 0, 90);
        } else {
            path.lineTo(bounds.right, bounds.bottom);
        }

        if (corner == Corner.bottom_left) {
            path.lineTo(bounds.left+(cornerSize/2), bounds.bottom);
            path.arcTo(cornerArc(), 90, 90);
        } else {
            path.lineTo(bounds.left, bounds.bottom);
        }

        if (corner == Corner.top_left) {
            path.lineTo(bounds.left, bounds.top+(cornerSize/2));
            path.arcTo(cornerArc(), 180, 90);
        } else {
            path.lineTo(bounds.left, bounds.top);
        }

        path.close();
        return path;
    }

    /**
     * Bounds are the view size minus padding, so the size given to setTouchEvent must be set
     * before start calls this.
     */
    private void updateBounds(int width, int height) {
        bounds.top = paddingTop;
        bounds.left = paddingLeft;
        bounds.right = width-paddingRight;
        bounds.bottom = height-paddingBottom;
    }

    public void draw(Canvas canvas) {
        if (view == null) return;
        if (pressed) {
            fillPaint.setColor(Color.argb(32, 0, 0, 0));
            fillPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(buildPath(), fillPaint);
        } else if (animating) {
            // Progress since release: 400 ms gives interp 0.5, a ring alpha of (int)(21*0.5)=10
            // and a radius of half the view width; from 800 ms on the animation ends and nothing
            // is drawn.
            long delta = System.currentTimeMillis()-releaseTime;
            float interp = delta / 800f;
            if (interp >= 1) {
                animating = false;
                return;
            } float alpha = 1-interp;

            if (alpha > 0) {
                // The fill reuses the color fillPaint last got, which only the pressed branch
                // sets.
                fillPaint.setStyle(Paint.Style.FILL);
                canvas.drawPath(buildPath(), fillPaint);
            }

            ringPaint.setColor(Color.argb((int)(21*alpha), 0, 0, 0));
            canvas.drawCircle(touchX, touchY, (int)(viewWidth*interp), ringPaint);
            // Invalidating while animating makes the view draw again, which produces the next
            // frame.
            if (view != null) view.invalidate();
        }
    }

    public void release() {
        if (pressed) {
            pressed = false;
            releaseTime = System.currentTimeMillis();
        }
    }

    public void setTouchEvent(MotionEvent touchEvent, int viewWidth, int viewHeight) {
        this.touchEvent = touchEvent;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setCorner(Corner corner, int cornerSize) {
        this.corner = corner;
        // Stored doubled, as the diameter: it sizes the arc box, and its half is the radius used
        // by buildPath.
        this.cornerSize = cornerSize*2;
    }

    public void start(View parent) {
        if (enabled == false) {
            return;
        }
        pressed = true;
        fillPaint.setAntiAlias(true);

        fillPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.FILL);

        if (touchEvent != null) {
            // The touch point comes from the last event passed to setTouchEvent and anchors the
            // expanding circle; with no event, the previous point is kept.
            touchX = (int)touchEvent.getX();
            touchY = (int)touchEvent.getY();
            parent.getLocationInWindow(location);
        }

        updateBounds(viewWidth, viewHeight);
        // animating is set now, but it is only drawn after release, since draw checks pressed
        // first.
        animating = true;
    }

}
