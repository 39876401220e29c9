/*
 * Converts dp and dimension text to pixels, builds pressed-state backgrounds and view snapshots,
 * and clears drawables from view trees. The int dp helpers round to whole pixels. The text parsers
 * return floats and use -3 as the failure value, which stays apart from MATCH_PARENT (-1) and
 * WRAP_CONTENT (-2). Most other public methods are thin aliases that delegate to one of these.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * Sizes and view helpers. Conversions without a Context use the system display metrics, so they
 * also work in static initialisers.
 */
public class DimenUtils {
    /**
     * Result of toPixels and the other text parsers for an empty or unreadable value.
     */
    private static final int INVALID = -3;

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Rounds to the nearest pixel: 5dp at density 1.5 is 7.5 and gives 8; 1dp at density 0.75
     * gives 1.
     */
    private static int toPx(DisplayMetrics metrics, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static int dpToPx(int dp) {
        return toPx(metrics(), dp);
    }

    /**
     * Uses the context's own metrics, which can differ from the system metrics when the app's
     * resources carry another configuration.
     */
    public static int dpToPx(Context context, int dp) {
        return toPx(context.getResources().getDisplayMetrics(), dp);
    }

    /**
     * From here down to scaleFor, each int alias gives the same rounded result as the dpToPx
     * overload with the same parameters.
     */
    public static int dpToPxInt(int dp) {
        return dpToPx(dp);
    }

    public static int dpToPxInt(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int toPixels(int dp) {
        return dpToPx(dp);
    }

    public static int toPixelSize(int dp) {
        return dpToPx(dp);
    }

    public static int getDimenPx(int dp) {
        return dpToPx(dp);
    }

    public static int scale(int dp) {
        return dpToPx(dp);
    }

    public static int scaleFor(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /**
     * Reads "12dp", "12dip", "12sp" or "12px"; a bare number is taken as dp, except that negative
     * bare numbers such as -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) pass unchanged, as do the words
     * "match_parent" and "wrap_content". Empty or unreadable text gives -3.
     */
    public static float toPixels(String value) {
        if (TextUtils.isEmpty(value)) {
            return INVALID;
        }
        // Lowercasing lets "12DP", "12Px" and "MATCH_PARENT" match the checks below.
        String text = value.trim().toLowerCase();
        if (text.equals("match_parent") || text.equals("fill_parent")) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (text.equals("wrap_content")) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Dip is the default, so a bare positive number such as "12" is read as dp.
        int unit = TypedValue.COMPLEX_UNIT_DIP;
        if (text.endsWith("dip")) {
            text = text.substring(0, text.length() - 3);
        } else if (text.endsWith("dp")) {
            text = text.substring(0, text.length() - 2);
        } else if (text.endsWith("sp")) {
            unit = TypedValue.COMPLEX_UNIT_SP;
            text = text.substring(0, text.length() - 2);
        } else if (text.endsWith("px")) {
            unit = TypedValue.COMPLEX_UNIT_PX;
            text = text.substring(0, text.length() - 2);
        } else if (text.startsWith("-")) {
            unit = TypedValue.COMPLEX_UNIT_PX;
        }
        float number;
        try {
            // Trimmed again because "12 dp" leaves a trailing space after the suffix is cut. Text
            // such as "abc" or "dp" alone fails here and gives -3.
            number = Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return INVALID;
        }
        // At density 2, "12dp" gives 24.0 and "12px" gives 12.0, while sp also follows the system
        // font scale.
        return TypedValue.applyDimension(unit, number, metrics());
    }

    public static float parseDimension(String value) {
        return toPixels(value);
    }

    public static float parseDimen(String value) {
        return toPixels(value);
    }

    public static float dpToPx(String value) {
        return toPixels(value);
    }

    /**
     * Rounds to whole pixels, with a nonzero size never rounding to 0, whereas getDimension
     * returns the unrounded float.
     */
    public static int getDimensionPixels(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static float getDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /**
     * The view's position on screen.
     */
    public static Point getLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    public static Point getLocationPoint(View view) {
        return getLocation(view);
    }

    /**
     * Sets the top margin, in dp.
     */
    public static void setLayoutMargin(View view, int dp) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only layouts whose params carry margins are changed; other views are left as they are.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = dpToPx(dp);
            // Reassigning the params makes the view request a new layout, so the changed margin
            // takes effect.
            view.setLayoutParams(params);
        }
    }

    public static void setLayerType(View view, int layerType) {
        view.setLayerType(layerType, null);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundResource(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    /**
     * A rounded box with a border whose fill turns pressedColor while pressed. corners holds the
     * eight radii of GradientDrawable.setCornerRadii; lineWidth is in dp.
     */
    public static Drawable createBackground(int fillColor, int pressedColor, int lineColor, int lineWidth, float[] corners) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state goes in first because StateListDrawable uses the first entry that
        // matches. The empty state set below matches every state, so adding it first would hide
        // the pressed box.
        drawable.addState(new int[] { android.R.attr.state_pressed },
                createBox(pressedColor, lineColor, lineWidth, corners));
        drawable.addState(new int[] {}, createBox(fillColor, lineColor, lineWidth, corners));
        return drawable;
    }

    private static GradientDrawable createBox(int color, int lineColor, int lineWidth, float[] corners) {
        GradientDrawable box = new GradientDrawable();
        box.setShape(GradientDrawable.RECTANGLE);
        box.setColor(color);
        // The stroke width is converted from dp here, e.g. 1dp at density 3 gives a 3-pixel
        // border.
        box.setStroke(dpToPx(lineWidth), lineColor);
        // setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left.
        box.setCornerRadii(corners);
        return box;
    }

    /**
     * Measures and lays out the view at its own size and draws it into a bitmap.
     */
    public static Drawable createDrawableFromView(Context context, View view) {
        // UNSPECIFIED in both directions lets the view take its own preferred size, with no parent
        // limit.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        // Clamped to 1 because Bitmap.createBitmap throws for a width or height of 0, as an empty
        // view would measure.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        // A view draws only after it has been laid out, so measure and layout come before draw.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Drops the drawables of the view and all its descendants, so their bitmaps can be freed.
     */
    public static void recycle(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clearing the callback stops the drawable from keeping a reference to the view before
            // it is detached.
            view.getBackground().setCallback(null);
            view.setBackground(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        // Descends depth-first through every child, so a whole subtree is cleared in one call.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycle(group.getChildAt(i));
            }
        }
    }

    public static void release(View view) {
        recycle(view);
    }

    public static void clearChildren(ViewGroup group) {
        group.removeAllViews();
    }

    public static void clearViews(ViewGroup group) {
        clearChildren(group);
    }

    /**
     * Starts the scroll view at its top once it is laid out.
     */
    public static void setupScrollView(final ScrollView scrollView) {
        // Posting runs the scroll later on the view's message queue, after the current work,
        // rather than during setup.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }
}
