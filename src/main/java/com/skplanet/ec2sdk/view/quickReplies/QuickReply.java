package com.skplanet.ec2sdk.view.quickReplies;

import app.util.DimenUtils;

import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

public class QuickReply {
    private String label;
    private String iconUrl;
    private int width;
    public int lineCount = 1;
    private JsonArray action;
    private JsonObject property;

    /**
     * The label must be non-null, because measureWidth calls label.length().
     */
    public QuickReply(String label, String iconUrl, JsonArray action, JsonObject property) {
        this.label = label;
        this.iconUrl = iconUrl;
        this.action = action;
        // Measured before property is assigned; the width depends only on the label and iconUrl.
        width = measureWidth();
        this.property = property;
    }

    private int measureWidth() {
        int width = 0;
        // Width = 2 * margin + 2 * padding + text + icon + gap. E.g. 14 + 60 + 100 + 60 + 9 =
        // 243px when both text and icon are present.
        width += QuickRepliesView.ITEM_MARGIN * 2;
        Rect bounds = new Rect();
        float pxWidth;
        Paint paint = new Paint();
        // Text is measured at 15dp. The paging layout uses this width to wrap items, so it should
        // match the size the item actually renders.
        paint.setTextSize(DimenUtils.dpToPx(15));
        pxWidth = paint.measureText(label);
        paint.getTextBounds(label, 0, label.length(), bounds);

        boolean hasText = !TextUtils.isEmpty(label);
        boolean hasIcon = !TextUtils.isEmpty(iconUrl);
        // padding
        width += QuickRepliesView.ITEM_PADDING * 2;
        if(hasText) width += pxWidth;
        if(hasIcon) width += QuickRepliesView.ICON_SIZE;
        if(hasText && hasIcon) width += QuickRepliesView.TEXT_ICON_GAP;

        return width;
    }

    public JsonArray getAction() {
        return action;
    }

    public JsonObject getProperty() {
        return property;
    }

    public String getLabel() {
        return label;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getWidth() {
        return width;
    }
}
