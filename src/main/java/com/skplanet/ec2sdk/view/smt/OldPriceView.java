/*
 * Draws a price line by hand instead of through TextView text: a first value split at the
 * price-unit string into a bold part and a regular part, then an optional smaller gray second
 * value with a line through it. parse reads both values, and resizeControl measures every part
 * with its own Paint and sets exact LinearLayout params from those measurements. onDraw reuses the
 * same bounds rects and the size captured in onSizeChanged to place the parts side by side. parse
 * is expected to run before the first draw, since onDraw reads mFirstBoldVal directly.
 */
package com.skplanet.ec2sdk.view.smt;

import app.res.ColorResources;
import app.res.ResourceIds;
import app.util.TextHelper;
import app.util.ViewUtils;
import com.skplanet.ec2sdk.io.json.JsonObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

public class OldPriceView extends TextView {

    String mSecondVal;
    String mFirstBoldVal;

    int mFirstMargin;
    /**
     * -1 means the unit string was not found, so the whole first value is drawn bold.
     */
    int mBoldIndex = -1;
    int mMargin;
    int mMarginRight;
    int mWidth = 0;
    int mHeight = 0;

    Paint mFirstBoldValPaint;
    Paint mFirstValPaint;
    Paint mSecondValPaint;

    Rect mFirstBoldValRect;
    Rect mFirstValRect;
    Rect mSecondValRect;

    @Keep
    public OldPriceView(Context context) {
        this(context, null);
    }

    @Keep
    public OldPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMargin();
        initControl();
    }

    private void initControl() {
        mFirstBoldValPaint = new Paint();
        mSecondValPaint = new Paint();
        mFirstValPaint = new Paint();

        mFirstBoldValRect = new Rect(0, 0, 0, 0);
        mSecondValRect = new Rect(0, 0, 0, 0);
        mFirstValRect = new Rect(0, 0, 0, 0);

        mFirstValPaint.setColor(
                ViewUtils.getColorCompat(getContext(), ColorResources.tp_text_color_default));
        mFirstValPaint.setTextSize(ViewUtils.dpToPx(getContext(), 14));
        mFirstValPaint.setAntiAlias(true);

        mFirstBoldValPaint.setColor(
                ViewUtils.getColorCompat(getContext(), ColorResources.tp_text_color_default));
        mFirstBoldValPaint.setTypeface(Typeface.create("", Typeface.BOLD));
        mFirstBoldValPaint.setTextSize(ViewUtils.dpToPx(getContext(), 14));
        mFirstBoldValPaint.setAntiAlias(true);

        mSecondValPaint.setColor(
                ViewUtils.getColorCompat(getContext(), ColorResources.textcolor_gray));
        mSecondValPaint.setTextSize(ViewUtils.dpToPx(getContext(), 11));
        mSecondValPaint.setAntiAlias(true);
    }

    private void initMargin() {
        mFirstMargin = (int) ViewUtils.dpToPx(getContext(), 0);
        mMargin = (int) ViewUtils.dpToPx(getContext(), 6);
        mMarginRight = (int) ViewUtils.dpToPx(getContext(), 2);
    }

    private void resizeControl() {
        // Text before the unit string is bold; from the unit string to the end uses the regular
        // paint.
        mBoldIndex = mFirstBoldVal.indexOf(TextHelper.getAppString(ResourceIds.tp_price));
        if (mBoldIndex == -1) {
            mFirstBoldValPaint.getTextBounds(mFirstBoldVal, 0, mFirstBoldVal.length(),
                    mFirstBoldValRect);
            // Cleared so the width sum below does not include a regular part from an earlier
            // value.
            mFirstValRect.setEmpty();
        } else {
            mFirstBoldValPaint.getTextBounds(mFirstBoldVal, 0, mBoldIndex, mFirstBoldValRect);
            mFirstValPaint.getTextBounds(mFirstBoldVal, mBoldIndex, mFirstBoldVal.length(),
                    mFirstValRect);
        }
        if (!TextUtils.isEmpty(mSecondVal)) {
            mSecondValPaint.getTextBounds(mSecondVal, 0, mSecondVal.length(), mSecondValRect);
        } else {
            mSecondValRect.setEmpty();
        }

        // Height comes from the bold part alone; the second value is smaller and fits inside it.
        int oneHight = mFirstBoldValRect.height();
        // E.g. bold 80px, regular 20px, second 50px, margins 0 + 6dp + 2dp (12px + 4px at density
        // 2) gives 166px.
        int oneWidth = mFirstMargin + mFirstBoldValRect.width()
                + mFirstValRect.width() + mSecondValRect.width() + mMargin + mMarginRight;

        // Replaces any existing params with LinearLayout params of the measured size plus a 4dp
        // top margin.
        LinearLayout.LayoutParams layoutparms = new LinearLayout.LayoutParams(oneWidth, oneHight);
        layoutparms.topMargin = (int) ViewUtils.dpToPx(getContext(), 4);

        setLayoutParams(layoutparms);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBoldIndex < 0) {
            // Baseline sits 3px above the bottom edge of the view.
            canvas.drawText(mFirstBoldVal, mFirstMargin, mHeight - 3, mFirstBoldValPaint);
        } else {
            canvas.drawText(mFirstBoldVal.substring(0, mBoldIndex), mFirstMargin, mHeight - 3,
                    mFirstBoldValPaint);
            // The regular part starts right where the measured bold part ends.
            canvas.drawText(mFirstBoldVal.substring(mBoldIndex, mFirstBoldVal.length()),
                    mFirstMargin + mFirstBoldValRect.width(), mHeight - 3,
                    mFirstValPaint);
        }

        if (!TextUtils.isEmpty(mSecondVal)) {
            // Uses its own bounds height as baseline, so the smaller second value sits at the top
            // of the view.
            canvas.drawText(mSecondVal,
                    mFirstMargin + mFirstBoldValRect.width() + mFirstValRect.width()
                            + mMargin,
                    mSecondValRect.height(), mSecondValPaint);
            // Strike line at half height from the start of the second value to the right edge,
            // drawn with the bold paint's color.
            canvas.drawLine(
                    mFirstMargin + mFirstBoldValRect.width() + mFirstValRect.width()
                            + mMargin,
                    mHeight / 2,
                    mWidth,
                    mHeight / 2,
                    mFirstBoldValPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept for onDraw, which positions text and the strike line from the laid-out size.
        mWidth = w;
        mHeight = h;
    }

    public void parse(JsonObject comp) {
        try {
            // Any failure to read or measure is swallowed, leaving the previous values and layout
            // in place.
            mFirstBoldVal = comp.getString("a-val");
            mSecondVal = comp.getString("b-val");
            resizeControl();
        } catch (Exception ignored) {
        }
    }
}
