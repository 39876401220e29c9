package com.skplanet.ec2sdk.view.smt;

import app.res.ColorResources;
import app.res.DrawableRes2;
import app.chat.template.StyleRegistry;
import app.util.DimenUtils;
import app.util.ViewUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class TalkPlusButton extends FrameLayout {

    private Paint mDividerPaint;
    /**
     * Kept in a field because Picasso holds targets weakly; a local target could be collected
     * before the load finishes.
     */
    private Target mIconTarget;
    TextView mTextView;
    final String LOCAL_SCHEME = "local://";
    /**
     * Becomes true after any drawable assignment and decides whether setCompoundDrawables(String)
     * inserts the placeholder.
     */
    Boolean mSetCompoundDrawables = false;
    Boolean mDisallowTouchEvent = false;

    /**
     * Divider thickness in pixels.
     */
    int mDividerHeight = 1;
    int downX;
    int downY;
    /**
     * Horizontal drag distance in raw pixels beyond which a click is dropped.
     */
    final int threshold = 25;

    @Keep
    public TalkPlusButton(Context context) {
        super(context);
        init(context, null);
    }

    @Keep
    public TalkPlusButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
        // The delegated constructor already built the text view; this call returns at the
        // mTextView guard.
        init(context, attrs);
    }

    @Keep
    public TalkPlusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public static FrameLayout.LayoutParams createLayoutParam(int width, int height) {
        // Child is centered in the frame; init passes -1 for both sizes, which is MATCH_PARENT.
        return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
    }

    private void fetchNetworkImage(String imageUrl) {
        mIconTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapDrawable drawable =
                        new BitmapDrawable(getContext().getResources(), bitmap);
                // The loaded bitmap goes to the left slot through the private overload, replacing
                // the placeholder.
                setCompoundDrawables(drawable);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Picasso.with(getContext()).load(imageUrl).into(mIconTarget);
    }

    private Drawable getDrawable(String name) {
        // Unknown names give null, which the private setCompoundDrawables ignores.
        Integer iconResId = StyleRegistry.iconResIds.get(name);
        Drawable drawable = null;

        if (iconResId != null) {
            drawable = ContextCompat.getDrawable(getContext(), iconResId);
        }

        return drawable;
    }

    private void init(Context context, AttributeSet attrs) {
        // Guard that makes init idempotent across the chained constructors.
        if (mTextView != null) {
            return;
        }
        mTextView = new TextView(context);

        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setClickable(false);
        mTextView.setFocusable(false);
        mTextView.setMaxLines(1);
        mTextView.setTextColor(Color.parseColor("#000000"));
        addView(mTextView, createLayoutParam(-1, -1));
    }

    // Loads the image once the view has been measured.
    private boolean setCompoundDrawablesHoneycomb(final String url) {
        // The listener removes itself once it sees a nonzero size, so the network fetch it
        // triggers runs at most once per call.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Drawing proceeds while the size is still zero. The
                // listener stays registered until a nonzero size is seen.
                if (getWidth() == 0 || getHeight() == 0) {
                    return true;
                }

                getViewTreeObserver().removeOnPreDrawListener(this);

                fetchNetworkImage(url);
                return true;
            }
        });
        // Always false, so the caller also fetches immediately; a second request follows at the
        // first sized predraw.
        return false;
    }

    @Override protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);

            if (Build.VERSION.SDK_INT > 16) {
                // Copy of the clip bounds shrunk to a strip mDividerHeight pixels tall at its top,
                // drawn after the children so it lies over them.
                Rect clipBounds = new Rect(canvas.getClipBounds());
                clipBounds.bottom = clipBounds.top + mDividerHeight;
                drawDivider(canvas, clipBounds);
            }
        } catch (StackOverflowError e) {
            // Drawing overflow is caught; above API 16 a redraw is posted 100ms later.
            if (Build.VERSION.SDK_INT > 16) {
                postDelayed(new Runnable() {
                    @Override public void run() {
                        invalidate();
                    }
                }, 100);
            }
        }
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts clickable again.
                mDisallowTouchEvent = false;
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                // SRC_OVER blends a low-alpha black over the background as press feedback; up and
                // cancel clear it.
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(0x0A000000, PorterDuff.Mode.SRC_OVER);
                getBackground().setColorFilter(colorFilter);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                getBackground().clearColorFilter();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                getBackground().clearColorFilter();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // E.g. down at (100,200), move to (130,210): 30 > 10 and 30 > 25, so the click is
                // disallowed.
                int moveFactor = Math.abs((int) ev.getRawX() - downX);
                int upFactor = (int) ev.getRawY() - downY;

                // A mostly horizontal drag beyond the threshold cancels the click.
                mDisallowTouchEvent = moveFactor > Math.abs(upFactor) && moveFactor > threshold;
                break;
        }

        // Events still reach the children and the default handling; only performClick checks the
        // flag.
        return super.dispatchTouchEvent(ev);
    }

    void drawDivider(Canvas canvas, Rect bounds) {
        // Does nothing until setDivider has created the paint.
        if (mDividerPaint != null) {
            canvas.drawRect(bounds, mDividerPaint);
        }
    }

    public Drawable[] getCompoundDrawables() {
        // Array in left, top, right, bottom order, used by callers to keep the other slots.
        return mTextView.getCompoundDrawables();
    }

    public Boolean getSetCompoundDrawables() {
        return mSetCompoundDrawables;
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    @Override public boolean performClick() {
        // Returning false skips the click listener after a horizontal drag.
        if (mDisallowTouchEvent)
            return false;

        return super.performClick();
    }

    public void setCompoundDrawablePadding(int pad) {
        mTextView.setCompoundDrawablePadding(pad);
    }

    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top,
            @Nullable Drawable right,
            @Nullable Drawable bottom) {
        mTextView.setCompoundDrawables(left, top, right, bottom);
        // Any assignment, including the placeholder, marks drawables as set.
        mSetCompoundDrawables = true;
    }

    public void setCompoundIndicatorDrawables() {
        Drawable arrow = ContextCompat.getDrawable(getContext(), DrawableRes2.tp_bt_arrow);
        // Fixed 60x60 pixel bounds; the arrow takes the right slot and the other three are kept.
        arrow.setBounds(0, 0, 60, 60);
        Drawable[] cd = getCompoundDrawables();
        setCompoundDrawables(cd[0], cd[1], arrow, cd[3]);
    }

    public void setDivider(String color) {
        // The paint is created once with the divider color resource; later calls only request a
        // redraw.
        if (mDividerPaint == null) {
            mDividerPaint = new Paint();
            mDividerPaint.setColor(
                    ViewUtils.getColorCompat(getContext(), ColorResources.tp_divider));
        }
        invalidate();
    }

    public void setGravity(int gravity) {
        // Vertical centering is always added to the horizontal gravity passed in.
        mTextView.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public void setMaxLines(int maxlines) {
        mTextView.setMaxLines(maxlines);
    }

    public void setText(CharSequence sequence) {
        mTextView.setText(sequence);
    }

    public void setTextColor(@ColorInt int color) {
        mTextView.setTextColor(color);
    }

    public void setTextSize(int unit, float size) {
        mTextView.setTextSize(unit, size);
    }

    public void setTypeface(Typeface tf, int style) {
        mTextView.setTypeface(tf, style);
    }

    private void setCompoundDrawables(Drawable icon) {
        if (icon == null)
            return;

        // Bounds are square with the side from DimenUtils.parseDimen("27"); the drawable takes the
        // left slot and the others are kept.
        icon.setBounds(0, 0, (int) DimenUtils.parseDimen("27"), (int) DimenUtils.parseDimen("27"));
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(icon, d[1], d[2], d[3]);
        setCompoundDrawablePadding(DimenUtils.getDimenPx(10));
    }

    public void setCompoundDrawables(String url) {
        if (url.startsWith(LOCAL_SCHEME)) {
            Drawable drawable = getDrawable(url.replace(LOCAL_SCHEME, ""));
            setCompoundDrawables(drawable);
        } else {
            if (!getSetCompoundDrawables()) {
                // A transparent rectangle fills the left slot with the icon bounds until the
                // network bitmap arrives; skipped if any drawable was already set.
                ShapeDrawable shape = new ShapeDrawable(new RectShape());
                shape.getPaint().setColor(0x00000000);
                setCompoundDrawables(shape);
            }

            if (!setCompoundDrawablesHoneycomb(url)) {
                fetchNetworkImage(url);
            }
        }
    }
}
