/*
 * Style for an icon beside a title. Nested "titleStyle" and "iconStyle" objects become a
 * ComponentStyle and an IconStyle, and "iconPosition" and "iconSpacing" override defaults of
 * "left" and 10.
 */
package com.skplanet.ec2sdk.cux.style;

import app.util.TextHelper;

import android.text.TextUtils;

import com.skplanet.ec2sdk.io.json.JsonObject;

public class IconTextStyle extends LayoutStyle {
    public ComponentStyle titleStyle;
    public String iconPosition;
    public Integer iconSpacing;
    public IconStyle iconStyle;

    public IconTextStyle(JsonObject style) {
        super(style);
        setDefaults();
        parse(style);
    }

    private void setDefaults() {
        this.iconPosition = "left";
        this.iconSpacing = 10;
    }

    private void parse(JsonObject style) {
        // Both nested objects are passed straight to their style constructors, which read their
        // fields from them.
        JsonObject titleStyleObj = style.getObject("titleStyle");
        JsonObject iconStyleObj = style.getObject("iconStyle");
        this.titleStyle = new ComponentStyle(titleStyleObj);
        this.iconStyle = new IconStyle(iconStyleObj);
        String position = style.getString("iconPosition");
        if(!TextUtils.isEmpty(position)) {
            this.iconPosition = position;
        }
        String spacing = style.getString("iconSpacing");
        if(!TextUtils.isEmpty(spacing)) {
            this.iconSpacing = TextHelper.parseIntSafe(spacing);
        }
    }
}
