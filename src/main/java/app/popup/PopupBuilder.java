/*
 * Fluent builder around a PopupWindow: setters record content, anchor, placement, arrow and
 * timing, and show() wraps the content in a LinearLayout with an optional arrow before handing it
 * to showPopup. setContentLayout must come before show() or findView, since both read contentView.
 * The wrapper is built on the first show() only, so side, arrow, margins or matchWidth set
 * afterwards have no effect; the PopupWindow is likewise created once and reused. A main-thread
 * Handler drives the optional auto-dismiss, which dismiss() also cancels.
 */
package app.popup;

import app.util.DimenUtils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;

public class PopupBuilder {

    public enum Side {
        left, top, right, bottom
    }

    Context context;
    private View anchorView;
    private PopupWindow popupWindow;
    private View contentView;
    private int arrowRes = 0;
    private Side side = Side.top;
    /**
     * These margins apply only to the arrow view, and setMarginLeft is the only setter for them.
     */
    private int marginTop = 0, marginLeft = 0, marginBottom = 0, marginRight = 0;
    private int gravity = Gravity.LEFT | Gravity.TOP;
    private boolean focusable = true;
    private int autoDismissDelay = 0;
    /**
     * A null offset shows the popup at (0, 0) relative to the gravity.
     */
    private Point offset;
    private boolean matchWidth = false;
    private LinearLayout wrapper = null;
    /**
     * -1 keeps the PopupWindow's default animation.
     */
    private int animationStyle = -1;

    /**
     * Bound to the main looper so the dismiss task runs on the UI thread whichever thread posts
     * it.
     */
    Handler handler = new Handler(android.os.Looper.getMainLooper());

    public PopupBuilder(Context context) {
        this.context = context;
    }

    private View inflateView(@LayoutRes int res) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root view has no layout params and show() supplies its
        // own.
        return inflater.inflate(res, null);
    }

    private ImageView createArrowView() {
        ImageView ret = new ImageView(context);
        ret.setImageResource(arrowRes);

        // A newly created view normally has no layout params, so the fallback below supplies them.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ret.getLayoutParams();

        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        ret.setLayoutParams(params);

        return ret;
    }

    private void showPopup(View contentView) {
        // Without an anchor or content the call does nothing; the anchor is needed by
        // showAtLocation.
        if (anchorView == null) {
            return;
        }
        if (contentView == null) {
            return;
        }

        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(focusable);
        // A transparent background, so only the content and arrow are visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        if (animationStyle > -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }

        // Gravity and offset are applied within the anchor's window: LEFT|TOP with offset (10, 20)
        // puts the popup 10 px right of and 20 px below that window's top-left corner.
        popupWindow.showAtLocation(anchorView, gravity, offset != null ? offset.x : 0, offset != null ? offset.y: 0);


        if (autoDismissDelay > 0) {
            // Removing first restarts the timer on repeated show() calls instead of queuing
            // several dismissals.
            handler.removeCallbacks(dismissTask);
            handler.postDelayed(dismissTask, autoDismissDelay);
        }
    }

    public PopupBuilder setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    public PopupBuilder setContentLayout(@LayoutRes int res) {
        contentView = inflateView(res);
        return this;
    }

    private Runnable dismissTask = new Runnable() {

        @Override
        public void run() {
            dismiss();
        }
    };

    public void dismiss() {
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            if (handler != null) {
                // Cancels a pending auto-dismiss so it cannot fire after a manual dismiss.
                handler.removeCallbacks(dismissTask);
            }
        } catch (Exception e) {
        }
    }

    public PopupBuilder setOffset(Point p) {
        offset = p;
        return this;
    }

    public PopupBuilder setAutoDismissDelay(int ms) {
        autoDismissDelay = ms;
        return this;
    }

    public View findView(int id) {
        // Requires setContentLayout to have been called; otherwise contentView is null.
        return contentView.findViewById(id);
    }

    public PopupBuilder setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public PopupBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public PopupBuilder setMatchWidth(boolean matchWidth) {
        this.matchWidth = matchWidth;
        return this;
    }

    public PopupBuilder setAnchor(View view) {
        this.anchorView = view;
        return this;
    }

    public PopupBuilder setOnClickListener(View.OnClickListener listener) {
        // Has no effect if called before setContentLayout.
        if (contentView != null) {
            contentView.setOnClickListener(listener);
        }
        return this;
    }

    public void show() {
        if (wrapper == null) {
            wrapper = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wrapper.setLayoutParams(params);
            // Left and right sides put arrow and content in a row; top and bottom stack them.
            wrapper.setOrientation(side == Side.left || side == Side.right ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

            // Existing content params are kept; otherwise the width is the full screen width when
            // matchWidth is set, or wrap_content.
            ViewGroup.LayoutParams committedParams = contentView.getLayoutParams() != null ? contentView
                    .getLayoutParams() : new LinearLayout.LayoutParams(
                    matchWidth ? DimenUtils.getScreenWidth()
                            : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            wrapper.addView(contentView, committedParams);

            // An arrowRes of 0 means no arrow.
            if (arrowRes > 0) {
                // the arrow goes after the content when the popup sits at the bottom or right
                boolean arrowAfterContent = side == Side.bottom || side == Side.right;
                wrapper.addView(createArrowView(), arrowAfterContent ? 1 : 0);
            }

        }

        showPopup(wrapper);
    }

    public PopupBuilder setArrowRes(@DrawableRes int res) {
        arrowRes = res;
        return this;
    }

    public PopupBuilder setSide(Side side) {
        this.side = side;
        return this;
    }

    public PopupBuilder setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
        return this;
    }
}
