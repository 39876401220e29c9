/*
 * Renders a JSON node as a TextView: the text comes from "Value"."text", passed through
 * TextHelper.toHtmlIfNeeded, and the typography and alignment come from a ComponentStyle built
 * from "Style". setup runs the generic style layout before the text step, because the text step
 * casts getLayoutParams to LinearLayout.LayoutParams and edits it, so it relies on params being
 * present by then.
 */
package com.skplanet.ec2sdk.cux.component.basic;

import app.util.TextHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.cux.style.ComponentStyle;
import com.skplanet.ec2sdk.io.json.JsonObject;

@SuppressLint("ViewConstructor")
public class TextComponent extends TextView {

    // model
    JsonObject model;
    /**
     * Package-visible so ComponentLayout can label and size this view after setup.
     */
    ComponentStyle style;

    public TextComponent(Context context) {
        super(context);
    }

    private void applyStyle() {
        style.applyLayout(this);
    }

    private void applyTextStyle() {

        String v = getValue();
        this.setText(TextHelper.toHtmlIfNeeded(v));

        this.setIncludeFontPadding(false);

        this.setTextColor(this.style.fontColor);

        this.setMaxLines(this.style.maxLine);

        // fontSize is taken as raw pixels with no density scaling.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.style.fontSize);

        if (this.style.lineSpacing > 0) {
            // Converting from px to px leaves the value unchanged. The spacing is added per line
            // with a 1.0 multiplier, and only when it is positive.
            float spx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float)this.style.lineSpacing, getResources().getDisplayMetrics());
            this.setLineSpacing(spx, 1.0f);
        }

        // Any weight other than exactly "bold" gives normal weight.
        if (this.style.fontWeight.equals("bold")) {
            this.setTypeface(null, Typeface.BOLD);
        } else {
            this.setTypeface(null, Typeface.NORMAL);
        }

        // A "center" or "right" layoutAlign shrinks both dimensions to the content so the gravity
        // can position the view in its parent. Any other value aligns to the start and replaces
        // only those dimensions that have no positive pixel size.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)this.getLayoutParams();
        if (this.style.layoutAlign.equals("center")) {
            p.gravity = Gravity.CENTER;
            p.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else if (this.style.layoutAlign.equals("right")) {
            p.gravity = Gravity.END;
            p.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            p.gravity = Gravity.START;
            if (style.getWidthPx() <= 0) {
                p.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
            if (style.getHeightPx() <= 0) {
                p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
        }

        // Runs after layoutAlign, so it can override its width. Example: layoutAlign "center",
        // textAlign "center" and width 0 end as MATCH_PARENT with centered text inside.
        if (this.style.textAlign.equals("center")) {
            if (style.getWidthPx() <= 0) {
                p.width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
            this.setGravity(Gravity.CENTER);
        } else if (this.style.textAlign.equals("right")) {
            if (style.getWidthPx() <= 0) {
                p.width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
            this.setGravity(Gravity.END);
        } else {
            this.setGravity(Gravity.START);
        }

        this.setLayoutParams(p);
    }

    /**
     * Returns null when setup has not stored a model.
     */
    private String getValue() {
        if (this.model == null) {
            return null;
        }
        return this.model
                .getObject("Value")
                .getString("text");
    }

    // setup
    private void setupData(JsonObject jo) {
        this.model = jo;
        JsonObject s = jo.getObject("Style");
        this.style = new ComponentStyle(s);
    }

    public void setup(JsonObject jo) {
        setupData(jo);

        applyStyle();
        applyTextStyle();
    }
}
