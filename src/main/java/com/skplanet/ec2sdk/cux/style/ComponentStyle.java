/*
 * Parses text styling from a JSON style object on top of LayoutStyle: colour, size, line limit,
 * weight, alignment and line spacing. Defaults are set first, and then each non-empty string entry
 * overrides one of them.
 */
package com.skplanet.ec2sdk.cux.style;

import app.util.DimenUtils;
import app.util.TextHelper;

import android.graphics.Color;
import android.text.TextUtils;

import com.skplanet.ec2sdk.io.json.JsonObject;

public class ComponentStyle extends LayoutStyle {
    public Integer maxLine;
    public Integer fontSize;
    public Integer fontColor;
    public String textAlign;
    public String layoutAlign;
    public String fontWeight;
    public Integer lineSpacing;

    public ComponentStyle(JsonObject style) {
        super(style);
        setDefaults();
        parse(style);
    }

    /**
     * Accepts "0x" hex, read as a raw 32-bit ARGB value, or hex with or without "#". For example,
     * "11223380" becomes "#11223380", and because it has nine characters it is reordered to
     * "#80112233".
     */
    private int parseColor(String color) {
        if(color.startsWith("0x")){
            String colorString = color.substring(2);
            long value = Long.parseLong(colorString, 16);
            // Casting the long keeps the low 32 bits, so "0xFF000000" yields opaque black.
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

    private void setDefaults() {
        this.fontColor = Color.BLACK;
        this.fontSize = 12;
        this.maxLine = Integer.MAX_VALUE;
        this.fontWeight = "";
        this.textAlign = "";
        // layoutAlign defaults to "left", while textAlign defaults to empty, which ComponentView
        // treats as centred.
        this.layoutAlign = "left";
        this.lineSpacing = 0;
    }

    private void parse(JsonObject style) {
        String fontColor = style.getString("fontColor");
        String fontSize = style.getString("fontSize");
        String maxLine = style.getString("maxLine");
        String fontWeight = style.getString("fontWeight");
        String textAlign = style.getString("textAlign");
        String layoutAlign = style.getString("layoutAlign");
        String lineSpacing = style.getString("lineSpacing");

        if(!TextUtils.isEmpty(fontColor)){
            this.fontColor = parseColor(fontColor);
        }

        if(!TextUtils.isEmpty(fontSize)){
            // One is subtracted before conversion: "14" becomes "13", and parseDimension turns
            // that into the stored size, which ComponentView applies in pixels.
            String sizeText = String.valueOf((TextHelper.parseIntSafe(fontSize)-1));
            this.fontSize = (int)DimenUtils.parseDimension(sizeText);
        }

        if(!TextUtils.isEmpty(maxLine)){
            this.maxLine = TextHelper.parseIntSafe(maxLine);
        }

        if(!TextUtils.isEmpty(fontWeight)){
            this.fontWeight = fontWeight;
        }

        if(!TextUtils.isEmpty(textAlign)){
            this.textAlign = textAlign;
        }

        if(!TextUtils.isEmpty(layoutAlign)){
            this.layoutAlign = layoutAlign;
        }

        if(!TextUtils.isEmpty(lineSpacing)){
            this.lineSpacing = (int) DimenUtils.parseDimension(lineSpacing);
        }
    }
}
