/*
 * Shows prices as text: setText blanks empty or "undefined" input, formats digit-only strings with
 * the app's price format, and on platforms above API 16 recolors and resizes the last character
 * with the unit color and size from parse. onDraw catches a StackOverflowError from drawing and
 * schedules another draw instead of letting it propagate.
 */
package com.skplanet.ec2sdk.view.smt;

import app.res.ResourceIds;
import app.util.ViewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.skplanet.ec2sdk.io.json.JsonObject;

public class PriceView extends TextView {

    /**
     * Both stay zero until parse runs; setText's spans use whatever parse last stored.
     */
    int unitColor;
    int unitSize;
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

    @Keep
    public PriceView(Context context) {
        this(context, null);
    }

    @Keep
    public PriceView(Context context, AttributeSet attrs) {
       super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A StackOverflowError while drawing is caught; above API 16 a redraw is posted 100ms
        // later, otherwise the frame is skipped.
        try {
            super.onDraw(canvas);
        } catch (StackOverflowError e) {
            if (Build.VERSION.SDK_INT > 16) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                }, 100);
            }
        }
    }

    public void parse(JsonObject comp) {
        try {
            // Defaults apply when keys are absent; an unparsable color throws here, so unitSize
            // keeps its old value.
            unitColor = Color.parseColor(comp.optString("unit_color", "#333333"));
            unitSize = comp.optInt("unit_size", 12);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(text)) {
            super.setText("", type);
            return;
        }
        String toString = text.toString();
        if (toString.equals("undefined")) {
            super.setText("", type);
            return;
        }
        // Only all-digit text is formatted and styled, e.g. "12000"; text such as "1,000" is shown
        // as given.
        Boolean isFormattedNumber = TextUtils.isDigitsOnly(toString);
        if (isFormattedNumber) {
            toString = String.format(getContext().getString(ResourceIds.tp_price_format1),
                    Integer.parseInt(toString));
        }

        // On API 16 and below the text is set plain, without spans.
        if (Build.VERSION.SDK_INT <= 16) {
            super.setText(toString, type);
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(toString);
        if (isFormattedNumber) {
            // Spans cover only the last character, e.g. a formatted string of length 7 gets [6,7);
            // unitSize is read as dp.
            builder.setSpan(new ForegroundColorSpan(unitColor), toString.length() - 1,
                    toString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(
                    new AbsoluteSizeSpan((int) ViewUtils.dpToPx(getContext(), unitSize)),
                    toString.length() - 1,
                    toString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        super.setText(builder, type);
    }
}
