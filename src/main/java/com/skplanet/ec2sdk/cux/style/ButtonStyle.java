/*
 * Adds a show-button flag to LayoutStyle, read from the style's "isDisplayButton" entry.
 */
package com.skplanet.ec2sdk.cux.style;

import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonValue;

public class ButtonStyle extends LayoutStyle {
    private String displayButton;

    public ButtonStyle(JsonObject style) {
        super(style);
        parse(style);
    }

    private void parse(JsonObject style) {
        // Defaults to shown. A present value that reads as true replaces the default with its
        // string form, and isDisplayButton is true only when that string equals "Y".
        displayButton = "Y";
        JsonValue buttonObj = style.getValue("isDisplayButton");
        if (buttonObj != null && buttonObj.asBoolean() ) {
            displayButton = style.getString("isDisplayButton");
        }
    }

    public boolean isDisplayButton() {
        if ( displayButton.equals("Y") ) {
            return true;
        } else {
            return false;
        }
    }
}
