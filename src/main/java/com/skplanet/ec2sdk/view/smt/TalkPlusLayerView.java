/*
 * Vertical layout showing one styled text line described by JSON. parse reads only the first
 * object of the array and applies the keys bgcolor, color, size, txt and padding to a TextView;
 * other keys are ignored. The TextView is created on the first non-empty call and reused
 * afterwards. Values that cannot be applied are skipped and leave the current setting. Empty text
 * hides the whole layout.
 */
package com.skplanet.ec2sdk.view.smt;

import app.util.DebugLog;
import app.util.TextHelper;
import app.util.DimenUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;

import java.util.Iterator;

public class TalkPlusLayerView extends LinearLayout {
    Context mContext;
    TextView mTextView;

    @Keep
    public TalkPlusLayerView(Context context) {
        this(context, null);
    }

    @Keep
    public TalkPlusLayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init();
    }

    private void init() {
        this.setOrientation(VERTICAL);
    }

    /**
     * An empty array returns before anything is created. Later calls reuse the same TextView, so
     * keys missing from a later object keep their earlier values.
     */
    public void parse(JsonArray innateJSON) {
        if(innateJSON.size() == 0) return;

        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        if(mTextView == null) {
            mTextView = new TextView(mContext);
            this.addView(mTextView, lp);
        }

        JsonObject properties = innateJSON.get(0).asObject();
        Iterator<String> iterator = properties.keySet().iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            // Every value is read as a string, and each apply method does its own parsing.
            String value = properties.getString(key);
            switch (key) {
                case "bgcolor":
                    applyBackgroundColor(mTextView, value);
                    break;
                case "color":
                    applyTextColor(mTextView, value);
                    break;
                case "size":
                    applyTextSize(mTextView, value);
                    break;
                case "txt":
                    applyText(mTextView, value);
                    break;
                case "padding":
                    applyPadding(mTextView, value);
                    break;
            }
        }
    }

    private void applyBackgroundColor(TextView textView, String color) {
        if(textView == null) return;

        try {
            textView.setBackgroundColor(TextHelper.parseColor(color));
        } catch (NumberFormatException e) {
            DebugLog.log(e);
        }
    }

    private void applyTextColor(TextView textView, String color) {
        if(textView == null) return;

        int textColor = 0;
        // Any exception while parsing returns before the color is touched.
        try {
            textColor = TextHelper.parseColor(color);
        } catch (Exception e) {
            DebugLog.log(e);
            return;
        }
        textView.setTextColor(textColor);
    }

    /**
     * Empty or null text hides this whole layout, not just the TextView, and non-empty text shows
     * it again. The text first passes through TextHelper.toHtmlIfNeeded.
     */
    private void applyText(TextView textView, String text) {
        if(textView == null) return;

        textView.setText(TextHelper.toHtmlIfNeeded(text));
        if(TextUtils.isEmpty(text)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Only whole numbers are accepted: "14" becomes "14dp" and a negative such as "-2" is passed
     * on without a unit. "14sp" or "12.5" is logged and ignored. The parseDimen result is applied
     * as pixels.
     */
    private void applyTextSize(TextView textView, String size) {
        if(textView == null) return;

        String sizeWithUnit;
        try {
            int check = Integer.parseInt(size);
            sizeWithUnit = check >= 0 ? size + "dp" : size;
        } catch (NumberFormatException e) {
            DebugLog.log("check!!!!!" + e);
            return;
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.parseDimen(sizeWithUnit));
    }

    /**
     * Expects exactly four semicolon-separated dimensions in left;top;right;bottom order, e.g.
     * "4dp;8dp;4dp;8dp". Any other count is ignored without logging. One part that fails to parse
     * skips all four. Each value is truncated to int.
     */
    private void applyPadding(View textView, String padding) {
        if(textView == null) return;

        String[] paddings = padding.split(";");
        if(paddings.length == 4) {
            try {
                textView.setPadding(
                        (int)DimenUtils.parseDimen(paddings[0]),
                        (int)DimenUtils.parseDimen(paddings[1]),
                        (int)DimenUtils.parseDimen(paddings[2]),
                        (int)DimenUtils.parseDimen(paddings[3]));
            } catch (NumberFormatException e) {
                DebugLog.log(e);
            }
        }
    }
}
