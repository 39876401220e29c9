/*
 * Icon styling that uses only the layout fields LayoutStyle parses and adds none of its own.
 */
package com.skplanet.ec2sdk.cux.style;

import com.skplanet.ec2sdk.io.json.JsonObject;

public class IconStyle extends LayoutStyle {
    public IconStyle(JsonObject style) {
        super(style);
        parse(style);
    }

    private void parse(JsonObject style) {
    }
}
