/*
 * A header bar with a left button, a centre title or image, and a right side that holds either an
 * image button or a text button, inflated from layout_view_header into this LinearLayout. The
 * constructor finds every child, applies the headerAttribute values from XML through the same
 * setters used at runtime, then routes taps from the left and right areas to the two listener
 * interfaces. Most setters work by toggling visibility: the left side hides with INVISIBLE, which
 * keeps its space, and the right side with GONE, which frees it. The header also registers itself
 * as a global layout listener, registering again on attach and removing itself on detach.
 */
package com.skplanet.ec2sdk.view;

import app.res.LayoutRes2;
import com.renvadex.seller.R;
import app.res.ViewIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHeader extends LinearLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private ImageButton  leftButton;
    private ImageButton  rightButton;
    private Button       rightTextButton;
    private TextView     centerText;
    private RelativeLayout centerTextLayout;
    private FrameLayout  leftLayout;
    private FrameLayout  rightLayout;
    private RelativeLayout rootLayout;
    private View bottomLine;
    private OnLeftClickListener leftClickListener;
    private OnRightClickListener rightClickListener;
    private ImageView centerImage;

    /**
     * Selects which of the two right-side buttons setRightButtonType shows.
     */
    public enum ButtonType {
        text, image
    }

    public ViewHeader(Context context) {
        this(context, null);
    }

    /**
     * The title text goes GONE while its container is forced VISIBLE, because setTitleText may
     * have left the container INVISIBLE and that would hide the image too.
     */
    private void setCenterImage(int icon) {
        this.centerText.setVisibility(View.GONE);
        this.centerTextLayout.setVisibility(View.VISIBLE);
        this.centerImage.setImageResource(icon);
        this.centerImage.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the right side to the text button; a missing button or empty text leaves everything
     * unchanged. A drawableRes of -1 keeps the current background, and the pixel size is applied
     * only together with a background and only when both values are 0 or more, e.g. width 120 with
     * height -1 leaves the size alone.
     */
    public void setRightText(String text, int drawableRes, int width, int height) {

        if (this.rightTextButton == null) {
            return;
        }

        if (TextUtils.isEmpty(text)) {
            return;
        }

        this.rightLayout.setVisibility(View.VISIBLE);

        if (drawableRes != -1) {
            this.rightTextButton.setBackgroundResource(drawableRes);

            if (width > -1 && height > -1) {
                this.rightTextButton.setWidth(width);
                this.rightTextButton.setHeight(height);
            }
        }

        this.rightTextButton.setVisibility(View.VISIBLE);
        this.rightTextButton.setText(text);
        // Hiding the image button keeps only one right control showing.
        this.rightButton.setVisibility(View.GONE);
    }

    public ViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With this header as root the inflated views are attached to it and the header itself is
        // returned, so the lookups below search the header.
        View view = LayoutInflater.from(context).inflate(LayoutRes2.layout_view_header,
                                                         this);

        leftButton      = (ImageButton) view.findViewById(ViewIds.button_left_image);
        rightButton     = (ImageButton) view.findViewById(ViewIds.button_right_image);
        rightTextButton = (Button) view.findViewById(ViewIds.button_right_text);
        centerText = (TextView) view.findViewById(ViewIds.centerText);
        centerTextLayout = (RelativeLayout) view.findViewById(ViewIds.centerTextLayout);
        leftLayout = (FrameLayout)view.findViewById(ViewIds.leftLayout);
        rightLayout = (FrameLayout)view.findViewById(ViewIds.rightLayout);
        rootLayout = (RelativeLayout)view.findViewById(ViewIds.layout_root);
        centerImage = (ImageView)findViewById(ViewIds.centerImage);
        bottomLine = findViewById(ViewIds.bottom_line);

        // Each attribute present in XML is handled by one branch; attributes not written keep the
        // inflated layout's defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.headerAttribute);
        int count = a.getIndexCount();

        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);

            if (attr == R.styleable.headerAttribute_left_button) {
                int drawable = a.getResourceId(attr, 0);
                if (drawable != 0) {
                    setLeftButton(drawable);
                }

            } else if (attr == R.styleable.headerAttribute_left_button_src) {
                int drawable = a.getResourceId(attr, 0);
                if (drawable != 0) {
                    setLeftButtonSrc(drawable);
                }

            } else if (attr == R.styleable.headerAttribute_right_button) {
                int drawable = a.getResourceId(attr, 0);
                if (drawable != 0) {
                    setRightButton(drawable);
                }

            } else if (attr == R.styleable.headerAttribute_right_button_src) {
                int drawable = a.getResourceId(attr, 0);
                if (drawable != 0) {
                    setRightButtonSrc(drawable);
                }

            } else if (attr == R.styleable.headerAttribute_title_text) {
                String text = a.getString(attr);
                if (!TextUtils.isEmpty(text)) {
                    setTitleText(text);
                }
            } else if (attr == R.styleable.headerAttribute_title_text_color) {
                // The title colour is applied even when it is 0 (transparent), unlike the right
                // text colour and bottom line colour below, which skip 0.
                int color = a.getColor(attr, 0);
                setTitleTextColor(color);
            } else if (attr == R.styleable.headerAttribute_right_text) {

                String text = a.getString(attr);

                if (!TextUtils.isEmpty(text)) {
                    // The background and size are read directly by index, so they are found
                    // wherever right_text falls in the iteration order; the -1 defaults tell
                    // setRightText to skip them.
                    int background = a.getResourceId(R.styleable.headerAttribute_right_button_src, -1);
                    int width =      a.getDimensionPixelSize(R.styleable.headerAttribute_right_width, -1);
                    int height =     a.getDimensionPixelSize(R.styleable.headerAttribute_right_height, -1);

                    setRightText(text, background, width, height);
                }

            } else if (attr == R.styleable.headerAttribute_right_text_color) {
                int color = a.getColor(attr, 0);
                if (color != 0) {
                    setRightTextColor(color);
                }
            } else if (attr == R.styleable.headerAttribute_right_text_size) {
                // The default is 14, and setTextSize(float) treats the number as sp, so an
                // unreadable value gives 14sp.
                setRightTextSize(a.getInt(attr, 14));
            } else if (attr == R.styleable.headerAttribute_center_image) {
                int res = a.getResourceId(attr, 0);

                if (res != 0) {
                    setCenterImage(res);
                }
            } else if (attr == R.styleable.headerAttribute_bottom_line_color) {
                int color = a.getColor(attr, 0);
                if (color != 0) {
                    this.bottomLine.setBackgroundColor(color);
                }
            }
        }

        a.recycle();

        // Each container and its button get the same listener, so taps anywhere on a side reach
        // onClick.
        leftLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightTextButton.setOnClickListener(this);
        centerTextLayout.setOnClickListener(this);

        // Registered once here; onAttachedToWindow removes and adds it again.
        getViewTreeObserver().addOnGlobalLayoutListener(ViewHeader.this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Taps are matched by id, and a listener runs only if one is set and the tapped view is
        // enabled, so a disabled view swallows the tap.
        if (id == ViewIds.leftLayout || id == ViewIds.button_left_image) {
            if (leftClickListener != null) {
                if (!v.isEnabled()) {
                    return;
                }

                leftClickListener.onLeftClick(v);
            }
        } else if (id == ViewIds.rightLayout || id == ViewIds.button_right_image || id == ViewIds.button_right_text) {
            if (rightClickListener != null) {
                if (!v.isEnabled()) {
                    return;
                }

                rightClickListener.onRightClick(v);
            }
        }
    }

    @Override
    public void onGlobalLayout() {

        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first avoids a second registration, since the constructor has already added
        // this listener.
        getViewTreeObserver().removeOnGlobalLayoutListener(ViewHeader.this);
        getViewTreeObserver().addOnGlobalLayoutListener(ViewHeader.this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before detaching so the tree observer stops calling a header that has left the
        // window.
        getViewTreeObserver().removeOnGlobalLayoutListener(ViewHeader.this);
        super.onDetachedFromWindow();
    }

    /**
     * The height is in pixels; -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) are also accepted by
     * LayoutParams.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.height = height;
        rootLayout.setLayoutParams(params);
    }

    /**
     * res becomes the button background; 0 keeps the old background but hides both container and
     * button with INVISIBLE, so their space stays reserved.
     */
    public void setLeftButton(int res) {
        if (res != 0)
            leftButton.setBackgroundResource(res);


        leftLayout.setVisibility(res != 0 ? View.VISIBLE : View.INVISIBLE);

        leftButton.setVisibility(res == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Same visibility rule as setLeftButton, but res becomes the button's image instead of its
     * background.
     */
    public void setLeftButtonSrc(int res) {
        if (res != 0)
            leftButton.setImageResource(res);

        leftLayout.setVisibility(res != 0 ? View.VISIBLE : View.INVISIBLE);
        leftButton.setVisibility(res == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    public void setOnHeaderLeftClickListener(OnLeftClickListener listener) {
        leftClickListener = listener;
    }

    public void setOnHeaderRightClickListener(OnRightClickListener listener) {
        rightClickListener = listener;
    }

    /**
     * Like setLeftButton for the right side, except that 0 hides with GONE so the space is
     * released.
     */
    public void setRightButton(int res) {
        if (res != 0)
            rightButton.setBackgroundResource(res);

        rightLayout.setVisibility(res != 0 ? View.VISIBLE : View.GONE);

        rightButton.setVisibility(res == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Disables only the image button, so taps on rightLayout still reach the listener;
     * setRightEnabled disables both.
     */
    public void setRightButtonEnable(boolean enable) {
        rightButton.setEnabled(enable);
    }

    public void setRightButtonSrc(int res) {
        if (res != 0)
            rightButton.setImageResource(res);

        rightLayout.setVisibility(res != 0 ? View.VISIBLE : View.GONE);

        rightButton.setVisibility(res == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * res is a string resource id, passed to setText(int).
     */
    public void setRightButtonText(int res) {
        if (rightTextButton == null)
            return;
        rightTextButton.setText(res);
    }

    /**
     * Only swaps the two buttons and does not touch rightLayout, so the swap stays hidden if no
     * other call has made that container visible.
     */
    public void setRightButtonType(ButtonType type) {
        if (type == ButtonType.image) {
            rightButton.setVisibility(View.VISIBLE);
            rightTextButton.setVisibility(View.GONE);
        } else {
            rightTextButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Disabling both the image button and its container makes onClick drop taps on either; the
     * text button keeps its own enabled state.
     */
    public void setRightEnabled(boolean enable) {
        rightButton.setEnabled(enable);
        rightLayout.setEnabled(enable);
    }

    public void setRightTextBold(boolean bold) {
        if (rightTextButton == null)
            return;
        // Bold keeps the current typeface and asks for BOLD; not bold first derives a NORMAL
        // variant of the current typeface, so an earlier bold is removed.
        rightTextButton.setTypeface(bold ? rightTextButton.getTypeface() : Typeface.create(rightTextButton.getTypeface(), Typeface.NORMAL), bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void setRightTextColor(int color) {
        rightTextButton.setTextColor(color);
    }

    /**
     * size is in sp, as setTextSize(float) uses.
     */
    public void setRightTextSize(float size) {
        if (rightTextButton == null)
            return;
        rightTextButton.setTextSize(size);
    }

    /**
     * visibility takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setRightTextbuttonVisibility(int visibility) {
        if (rightTextButton != null) {
            rightTextButton.setVisibility(visibility);
        }
    }

    public void setRightVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }

    /**
     * A null or empty title hides both the text and its container with INVISIBLE, so the header
     * keeps its height; any other title shows both.
     */
    public void setTitleText(String title) {
        if (centerText == null)
            return;

        boolean empty = TextUtils.isEmpty(title);
        centerTextLayout.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        centerText.setVisibility(!empty ? View.VISIBLE : View.INVISIBLE);
        centerText.setText(empty ? "" : title);    // an empty title clears the previous text
    }

    public void setTitleTextColor(int color) {
        centerText.setTextColor(color);
    }

    public void setTitleTextSize(float size) {
        if (centerText == null) {
            return;
        }
        centerText.setTextSize(size);
    }

    /**
     * Switches between the title text and the image without touching centerTextLayout, so if
     * setTitleText left that container INVISIBLE, neither one appears.
     */
    public void setVisibleCenterImage(boolean isImage) {
        if (isImage) {
            centerText.setVisibility(View.GONE);
            centerImage.setVisibility(View.VISIBLE);
        } else {
            centerText.setVisibility(View.VISIBLE);
            centerImage.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the tapped view, which is either the left container or the left button.
     */
    public interface OnLeftClickListener {
        void onLeftClick(View v);
    }

    /**
     * Receives the tapped view, which is the right container, the image button or the text button.
     */
    public interface OnRightClickListener {
        void onRightClick(View v);
    }
}
