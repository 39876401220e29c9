/*
 * Adds a paging flag to LayoutStyle, read from "pagingEnabled" with false as the lookup's default.
 */
package com.skplanet.ec2sdk.cux.style;

import com.skplanet.ec2sdk.io.json.JsonObject;

public class PagingStyle extends LayoutStyle {
    public boolean pagingEnabled;

    public PagingStyle(JsonObject style) {
        super(style);
        setDefaults();
        parse(style);
    }

    private void setDefaults() {
        this.pagingEnabled = false;
    }

    private void parse(JsonObject style) {
        this.pagingEnabled = style.getBoolean("pagingEnabled", false);
    }
}
