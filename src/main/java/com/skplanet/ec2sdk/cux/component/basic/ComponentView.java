/*
 * Builds a vertical LinearLayout that shows a title TextView with an optional remote icon beside
 * it. It is driven by a JSON model: the model's "Style" object becomes an IconTextStyle, and its
 * "Value" object supplies the title and the icon URL. setup must be called first. It stores the
 * model, applies layout params, margin, padding and background through the style, creates or
 * updates the title, and starts the icon load. It then wires press feedback and a click that
 * dispatches the model's "onPress" actions. setupParentInfo replaces the style's view data, whose
 * label becomes the dispatched message name, so it only works after setup has created the style.
 */
package com.skplanet.ec2sdk.cux.component.basic;

import app.util.DimenUtils;
import app.util.TextHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.skplanet.ec2sdk.cux.CuxDispatcher;
import com.skplanet.ec2sdk.cux.CuxMessage;
import com.skplanet.ec2sdk.cux.CuxViewData;
import com.skplanet.ec2sdk.cux.style.IconTextStyle;
import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ComponentView extends LinearLayout {
    /**
     * Set by setup and read again at click time, so the "onPress" array is looked up on every
     * click rather than cached.
     */
    JsonObject model;
    /**
     * Built from the model's "Style" in setupData and null until setup runs, so every apply method
     * depends on setup having been called.
     */
    IconTextStyle style;
    TextView titleView;
    // Picasso keeps only a weak reference to its Target, so the view holds it until the icon loads.
    Target iconTarget;

    public ComponentView(@NonNull Context context) {
        super(context);
    }

    /**
     * The style's layout params are applied first, and the orientation afterwards stacks the title
     * vertically inside this view.
     */
    private void applyLayout() {
        style.applyLayout(this);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The title must exist before the icon, because the icon is attached to the title as a
     * compound drawable.
     */
    private void applyContent(){
        applyTitle();
        applyIcon();
    }

    /**
     * Creates the title view on the first call and reuses it on later ones. Alignment gravity is
     * fixed at creation, while colour, size and weight are reapplied each time. A null title
     * leaves any earlier text in place.
     */
    private void applyTitle() {
        String text = getTitleValue();
        if(titleView  == null) {
            titleView = new TextView(getContext());
            LayoutParams tl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // A textAlign of "left" maps to START and "right" maps to END. Any other value,
            // including the empty default, centres the title within the layout.
            if(style.titleStyle.textAlign.equals("left")) {
                tl.gravity = Gravity.START;
            } else if(style.titleStyle.textAlign.equals("right")) {
                tl.gravity = Gravity.END;
            } else {
                tl.gravity = Gravity.CENTER;
            }
            addView(titleView, tl);
        }

        titleView.setGravity(Gravity.CENTER_VERTICAL);
        if(text != null) {
            titleView.setText(TextHelper.toHtmlIfNeeded(text));
        }
        titleView.setTextColor(style.titleStyle.fontColor);
        // The fontSize from ComponentStyle is used as raw pixels, not scaled as sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.titleStyle.fontSize);
        if(style.titleStyle.fontWeight.equals("bold")) {
            titleView.setTypeface(null, Typeface.BOLD);
        } else {
            titleView.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Icon spacing is set even when no icon URL is present. The loaded bitmap is sized from the
     * iconStyle width and height, each read as an integer and converted from dp to pixels; for
     * example, width "20" gives dpToPx(20). An iconPosition of "right" places the icon after the
     * text, and any other value places it before. A failed load leaves the title without an icon.
     */
    private void applyIcon() {
        titleView.setCompoundDrawablePadding(style.iconSpacing);
        final String url = this.getIconValue();
        if(TextUtils.isEmpty(url)) return;
        Picasso.with(getContext().getApplicationContext()).load(url).into(iconTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Drawable d = new BitmapDrawable(getContext().getResources(), bitmap);
                // setCompoundDrawables uses these bounds as given, so the icon's size comes from
                // the style rather than from the bitmap.
                d.setBounds(0, 0,
                        DimenUtils.dpToPx(TextHelper.parseIntSafe(style.iconStyle.width)),
                        DimenUtils.dpToPx(TextHelper.parseIntSafe(style.iconStyle.height)));

                if(style.iconPosition.equals("right")) {
                    titleView.setCompoundDrawables(null, null, d, null);
                } else {
                    titleView.setCompoundDrawables(d, null, null, null);
                }
            }

            @Override
            public void onPrepareLoad(Drawable errorDrawable) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }
        });
    }

    private int getLayoutHeight() {
        String hstr = style.height;
        if (hstr.equals("0") || TextUtils.isEmpty(hstr)) return ViewGroup.LayoutParams.MATCH_PARENT;

        return (int)DimenUtils.parseDimension(hstr);
    }

    private int getLayoutWidth() {
        String wstr = this.style.width;
        if (wstr.equals("0") || TextUtils.isEmpty(wstr)) return ViewGroup.LayoutParams.MATCH_PARENT;
        return (int)DimenUtils.parseDimension(wstr);
    }

    private String getTitleValue() {
        if(this.model == null) return null;
        return this.model.getObject("Value").getString("title");
    }

    private String getIconValue() {
        if(this.model == null) return null;
        return this.model.getObject("Value").getString("icon");
    }

    private void setupData(JsonObject data){
        this.model = data;
        JsonObject styleObj = this.model.getObject("Style");
        this.style = new IconTextStyle(styleObj);
    }

    public void setup(JsonObject data){
        this.setupData(data);
        this.applyLayout();
        this.applyContent();
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Down and move dim the view to 30% opacity, and up and cancel restore it.
                // Returning false lets the click listener still receive the tap.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    view.setAlpha(0.3f);
                }
                if(motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setAlpha(1.0f);
                }
                return false;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CuxMessage event = new CuxMessage();
                JsonObject data = model;
                // The label comes from viewData, which setupParentInfo may have replaced;
                // otherwise it is the empty default set by LayoutStyle.
                event.name = (style.viewData.label);

                JsonArray actions = data.getArray("onPress");
                actions.refresh();

                // An empty onPress array dispatches nothing.
                if(actions.size() > 0) {
                    event.data = actions;
                    CuxDispatcher.getInstance().dispatch(event);
                }
            }
        });
    }

    public void setupParentInfo(CuxViewData parentViewData) {
        this.style.viewData = parentViewData;
    }
}
