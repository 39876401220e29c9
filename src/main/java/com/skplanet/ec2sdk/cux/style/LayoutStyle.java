/*
 * A base style parsed from a JSON style object into size, colour, border, margin, padding and
 * direction fields, which it applies to Android views. Subclass constructors call this one first,
 * so these fields are parsed before any subclass defaults or parsing run. Each class's private
 * setDefaults and parse are separate methods, not overrides. applyLayout is the main entry point:
 * it sets layout params from width and height, then applies margin, padding and background in that
 * order. viewData carries a label and a maximum size, and ComponentView uses the label as its
 * message name.
 */
package com.skplanet.ec2sdk.cux.style;

import app.util.DimenUtils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.skplanet.ec2sdk.cux.CuxDirection;
import com.skplanet.ec2sdk.cux.CuxViewData;
import com.skplanet.ec2sdk.io.json.JsonObject;

public class LayoutStyle {
    public String width;
    public String height;
    public Integer backgroundColor;
    public Integer borderRadius;
    public Integer borderWidth;
    public Integer borderColor;
    public String margin;
    public String padding;
    public CuxDirection direction;
    /**
     * Created empty in setDefaults and changed by setLabel, setLabelWithSize or a view's
     * setupParentInfo.
     */
    public CuxViewData viewData;

    public LayoutStyle(JsonObject style) {
        setDefaults();
        parse(style);
    }

    /**
     * For example, "0x80FF0000" keeps its bits as half-transparent red, while "FF0000" gains a "#"
     * and parses as opaque red.
     */
    private int parseColor(String color) {
        if(color.startsWith("0x")){
            String colorString = color.substring(2);
            long value = Long.parseLong(colorString, 16);
            return (int) value;
        } else {
            if(!color.contains("#")) {
                color = String.format("#%s", color.toString());
            }
            // #RRGGBBAA is reordered to #AARRGGBB for Color.parseColor
            if(color.contains("#") && color.length() == 9) {
                String alpha_color = color.substring(7, 9);
                String rgb_color = color.substring(1, 7);
                color = String.format("#%s%s", alpha_color, rgb_color);
            }
            return Color.parseColor(color);
        }
    }

    private void setDefaults(){
        // A size of "0" means match parent, 0 colours are fully transparent, and margin and
        // padding hold four zeros.
        this.width = "0";
        this.height = "0";
        this.backgroundColor = 0;
        this.borderRadius = 0;
        this.borderWidth = 0;
        this.borderColor = 0;
        this.margin = "0;0;0;0;";
        this.padding = "0;0;0;0;";
        this.direction = CuxDirection.column;
        this.viewData = new CuxViewData();
        viewData.maxWidth = 0;
        viewData.maxHeight = 0;
        viewData.label = "";
    }

    private void parse(JsonObject style) {
        String width = style.getString("width");
        String height = style.getString("height");
        String margin = style.getString("margin");
        String padding = style.getString("padding");
        String backgroundColor = style.getString("backgroundColor");
        String borderRadius = style.getString("borderRadius");
        String borderColor = style.getString("borderColor");
        String borderWidth = style.getString("borderWidth");
        String flexDirection = style.getString("flexDirection");

        // Width, height, margin and padding are copied even when the entry is empty, replacing the
        // defaults. The other fields keep their defaults unless a non-empty value is given.
        this.width = width;
        this.height = height;

        this.margin = margin;
        this.padding = padding;

        if(!TextUtils.isEmpty(backgroundColor)) {
            this.backgroundColor = parseColor(backgroundColor);
        }

        if(!TextUtils.isEmpty(borderRadius)) {
            this.borderRadius = (int) DimenUtils.parseDimension(borderRadius);
        }

        if(!TextUtils.isEmpty(borderColor)) {
            this.borderColor = parseColor(borderColor);
        }

        if(!TextUtils.isEmpty(borderWidth)) {
            this.borderWidth = (int) DimenUtils.parseDimension(borderWidth);
        }

        // Only "row" selects a row; any other value gives a column.
        if(flexDirection.equals("row")){
            this.direction = CuxDirection.row;
        } else {
            this.direction = CuxDirection.column;
        }
    }

    /**
     * "0" or empty means MATCH_PARENT. Anything else goes through parseDimension, so "100" gives
     * the int of parseDimension("100").
     */
    public int getHeightPx() {
        String heightStr = this.height;
        if (heightStr.equals("0") || TextUtils.isEmpty(heightStr)) return ViewGroup.LayoutParams.MATCH_PARENT;
        return (int)DimenUtils.parseDimension(heightStr);
    }

    public int getWidthPx() {
        String widthStr = this.width;
        if (widthStr.equals("0") || TextUtils.isEmpty(widthStr)) return ViewGroup.LayoutParams.MATCH_PARENT;
        return (int)DimenUtils.parseDimension(widthStr);
    }

    /**
     * With a border, builds a rectangle drawable with the fill colour, a stroke of borderWidth and
     * corners of borderRadius converted from dp. Without a border it sets a flat colour, so
     * borderRadius has no effect when borderWidth is 0.
     */
    public void applyBackground(View v) {
        if(this.borderWidth > 0) {
            GradientDrawable shapedrawable = new GradientDrawable();
            shapedrawable.setShape(GradientDrawable.RECTANGLE);
            shapedrawable.setColor(this.backgroundColor);
            shapedrawable.setStroke(this.borderWidth, this.borderColor);
            shapedrawable.setCornerRadius(DimenUtils.dpToPx(this.borderRadius));
            // setBackground is available from JELLY_BEAN; older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackground(shapedrawable);
            } else {
                v.setBackgroundDrawable(shapedrawable);
            }
        } else {
            v.setBackgroundColor(this.backgroundColor);
        }
    }

    /**
     * LinearLayouts and views of any other type get LinearLayout params sized from width and
     * height, while a FrameLayout always fills its parent. The params must be set before
     * applyMargin, which reads them back from the view.
     */
    public void applyLayout(View v) {
        if(v instanceof LinearLayout) {
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                    getWidthPx(), getHeightPx());
            v.setLayoutParams(lp);
        } else if(v instanceof FrameLayout) {
            ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                    getWidthPx(), getHeightPx());
            v.setLayoutParams(lp);
        }

        applyMargin(v);
        applyPadding(v);
        applyBackground(v);
    }

    /**
     * Margins are only applied to LinearLayout or FrameLayout params; other params are left
     * unchanged.
     */
    public void applyMargin(View v) {
        String margin = this.margin;
        ViewGroup.LayoutParams lp = v.getLayoutParams();

        if(lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) v.getLayoutParams();
            // split drops trailing empty pieces, so the default "0;0;0;0;" gives four values. Any
            // other count, such as "1;2;3", is ignored.
            String[] values = margin.split(";");
            if(values.length == 4) {
                linearParams.setMargins((int) DimenUtils.parseDimension(values[0]) /* left */,
                        (int) DimenUtils.parseDimension(values[1]) /* top */,
                        (int) DimenUtils.parseDimension(values[2]) /* right */,
                        (int) DimenUtils.parseDimension(values[3]) /* bottom */);
                v.setLayoutParams(linearParams);
            }
        } else if(lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) v.getLayoutParams();
            String[] values = margin.split(";");
            if(values.length == 4) {
                frameParams.setMargins((int) DimenUtils.parseDimension(values[0]) /* left */,
                        (int) DimenUtils.parseDimension(values[1]) /* top */,
                        (int) DimenUtils.parseDimension(values[2]) /* right */,
                        (int) DimenUtils.parseDimension(values[3]) /* bottom */);
                v.setLayoutParams(frameParams);
            }
        }
    }

    /**
     * Uses the same four-part rule as margins, in left, top, right, bottom order, and applies the
     * result to the view itself.
     */
    public void applyPadding(View v) {
        String[] values = this.padding.split(";");
        if(values.length == 4) {
            v.setPadding( (int)DimenUtils.parseDimension(values[0]) /* left */,
                    (int)DimenUtils.parseDimension(values[1]) /* top */,
                    (int)DimenUtils.parseDimension(values[2]) /* right */,
                    (int)DimenUtils.parseDimension(values[3]) /* bottom */);
        }
    }

    public void setLabel(String label) {
        this.viewData.label = label;
    }

    /**
     * w and h become the view data's maximum width and height, stored alongside the label.
     */
    public void setLabelWithSize(String label, int w, int h) {
        this.setLabel(label);
        this.viewData.maxWidth = w;
        this.viewData.maxHeight = h;
    }
}
