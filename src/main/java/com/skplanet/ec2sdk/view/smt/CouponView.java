/*
 * Draws three lines of centered text on a coupon background: a large white middle line at the
 * vertical center, a small black line above it and a small white line below it. parse reads the
 * top, middle and bottom strings from a JSON message and measures each with its paint. onDraw then
 * places each line from those bounds.
 */
package com.skplanet.ec2sdk.view.smt;

import app.res.ColorResources;
import app.res.DrawableRes2;
import app.util.ViewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponView extends View {

    /**
     * Null until parse succeeds; onDraw skips any null or empty line.
     */
    private String top, middle, bottom;
    private Paint topPaint = new Paint();
    private Paint middlePaint = new Paint();
    private Paint bottomPaint = new Paint();
    private Rect topTextBound = new Rect();
    private Rect middleTextBound = new Rect();
    private Rect bottomTextBound = new Rect();

    @Keep
    public CouponView(Context context) {
        this(context, null);
    }

    @Keep
    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    /**
     * All three strings must be non-null, or getTextBounds fails on length(). parse calls this
     * only after assigning all three.
     */
    private void calTextBounds() {
        middlePaint.getTextBounds(middle, 0, middle.length(), middleTextBound);
        topPaint.getTextBounds(top, 0, top.length(), topTextBound);
        bottomPaint.getTextBounds(bottom, 0, bottom.length(), bottomTextBound);
    }

    private void initPaint() {
        topPaint.setColor(ViewUtils.getColorCompat(getContext(), ColorResources.tp_black));
        topPaint.setAntiAlias(true);
        topPaint.setTextSize((int) ViewUtils.dpToPx(getContext(), 14));

        middlePaint.setColor(ViewUtils.getColorCompat(getContext(), ColorResources.tp_white));
        middlePaint.setAntiAlias(true);
        middlePaint.setTextSize((int) ViewUtils.dpToPx(getContext(), 28));

        bottomPaint.setColor(ViewUtils.getColorCompat(getContext(), ColorResources.tp_white));
        bottomPaint.setAntiAlias(true);
        bottomPaint.setTextSize((int) ViewUtils.dpToPx(getContext(), 12));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int baseY = 0;
        if (!TextUtils.isEmpty(middle)) {
            // The middle text box is centered: x is (width - textWidth) / 2, and the baseline is
            // the box bottom raised 5 px. With height 100 and text height 30, the baseline is 35 +
            // 30 - 5 = 60.
            canvas.drawText(middle, (getWidth() - middleTextBound.width()) / 2, (getHeight() - middleTextBound.height()) / 2 + middleTextBound.height() - 5,
                    middlePaint);
            // baseY is the box bottom without the 5 px lift, 65 in that example, and the other two
            // lines are placed from it.
            baseY = (getHeight() - middleTextBound.height()) / 2 + middleTextBound.height();
        }

        if (!TextUtils.isEmpty(top)) {
            // The baseline sits one middle-text height plus 4 dp above baseY, just above the
            // middle box.
            canvas.drawText(top, (getWidth() - topTextBound.width()) / 2, baseY - middleTextBound.height() - ViewUtils.dpToPx(getContext(), 4), topPaint);
        }

        if (!TextUtils.isEmpty(bottom)) {
            // The baseline is 4 dp plus the bottom text's height below baseY.
            canvas.drawText(bottom, (getWidth() - bottomTextBound.width()) / 2, baseY + ViewUtils.dpToPx(getContext(), 4) + bottomTextBound.height(), bottomPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The coupon drawable is applied on every size change rather than in the constructor.
        setBackgroundResource(DrawableRes2.tp_chat_new_coupon);
    }

    /**
     * All three keys must be present. getString throws JSONException for a missing one, which is
     * printed, and the previous strings stay, because the fields are assigned only after every
     * read succeeds.
     */
    public void parse(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String newTop = jsonObject.getString("top");
            String newMiddle = jsonObject.getString("middle");
            String newBottom = jsonObject.getString("bottom");
            top = newTop;
            middle = newMiddle;
            bottom = newBottom;
            calTextBounds();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
