/*
 * Adds a column count to LayoutStyle, read from the "column-count" entry and defaulting to one
 * column.
 */
package com.skplanet.ec2sdk.cux.style;

import app.util.TextHelper;

import android.text.TextUtils;

import com.skplanet.ec2sdk.io.json.JsonObject;

public class StyleInfo extends LayoutStyle {
    public Integer columnCount;

    public StyleInfo(JsonObject style) {
        super(style);
        setDefaults();
        parse(style);
    }

    private void setDefaults() {
        this.columnCount = 1;
    }

    private void parse(JsonObject style) {
        String count = style.getString("column-count");
        // An empty or absent entry keeps the default of 1; otherwise the count comes from
        // parseIntSafe.
        if(!TextUtils.isEmpty(count)) {
            this.columnCount = TextHelper.parseIntSafe(count);
        }
    }
}
