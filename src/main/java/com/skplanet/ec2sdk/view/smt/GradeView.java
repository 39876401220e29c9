/*
 * Draws a five-star rating followed by a gray label on one row of fixed height. parse sets the
 * grade and label from JSON. onDraw draws the stars through drawGrade, which picks each bitmap
 * with getBitmapAt and returns the x where the stars end, then draws the label from there.
 * onMeasure sizes the row to fit both when the width is AT_MOST.
 */
package com.skplanet.ec2sdk.view.smt;

import app.res.ColorResources;
import app.res.DrawableRes2;
import app.util.DimenUtils;
import app.util.ViewUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import com.skplanet.ec2sdk.io.json.JsonObject;

public class GradeView extends View {

    private static final int sNumStars = 5;
    private int mDrawableWidth;
    private int mDrawableHeight;
    private Bitmap mFullStar, mHalfStar, mEmptyStar;
    private String mText;
    private int mTextLeftMargin = 0;
    /**
     * Row height, 18 scaled. Stars and text are centered in it, and onMeasure always uses it as
     * the measured height.
     */
    private int mHeight = 0;
    private double mGrade;
    private TextPaint mTextPaint = new TextPaint();

    @Keep
    public GradeView(Context context) {
        this(context, null);
    }

    @Keep
    public GradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mText = "";
        mGrade = 0;

        initView(context);
    }

    /**
     * Star i is full when the grade reaches i + 1 and empty when the grade is at most i. For the
     * partial star the remainder decides: below 0.3 empty, below 0.7 half, otherwise full. For
     * 3.5, stars 0 to 2 are full, star 3 has remainder 0.5 and is half, and star 4 is empty. A
     * grade of 3.8 makes star 3 full; 3.2 makes it empty.
     */
    private Bitmap getBitmapAt(int index) {
        if(index >= mGrade){
            return mEmptyStar;
        }else if (index < mGrade && (float) (mGrade - index) < 1) {
            if ((float)(mGrade - index) < 0.3) {
                return mEmptyStar;
            } else if ((float)(mGrade - index) < 0.7) {
                return mHalfStar;
            } else {
                return mFullStar;
            }
        }else{
            return mFullStar;
        }
    }

    private void initView(Context context) {
        mHeight = DimenUtils.scaleFor(context, 18);
        mTextLeftMargin = DimenUtils.scaleFor(context, 4);

        mFullStar = BitmapFactory.decodeResource(getResources(), DrawableRes2.img_star1);
        mHalfStar = BitmapFactory.decodeResource(getResources(), DrawableRes2.img_star3);
        mEmptyStar = BitmapFactory.decodeResource(getResources(), DrawableRes2.img_star2);
        // All three bitmaps are laid out on the full star's height and width.
        mDrawableHeight = mFullStar.getHeight();
        mDrawableWidth = mFullStar.getWidth();

        mTextPaint.setColor(ViewUtils.getColorCompat(getContext(), ColorResources.textcolor_gray));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(DimenUtils.scale(13));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * With 20 px stars, left ends at 100 after five stars, which is where the label starts before
     * its margin.
     */
    public int drawGrade(final Canvas canvas){
        int top = (mHeight - mDrawableHeight) / 2;
        int left = 0;
        for(int i = 0; i < sNumStars; i++, left += mDrawableWidth){
            canvas.drawBitmap(getBitmapAt(i), left, top, null);
        }
        return left;
    }

    public Rect getTextRect(String text, int length){
        Rect textRect = new Rect();
        mTextPaint.getTextBounds(text, 0, length, textRect);
        return  textRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = drawGrade(canvas);

        if(TextUtils.isEmpty(mText)){
            return;
        }

        // Only the first character is measured, so the label's vertical position does not depend
        // on its later glyphs. top centers that box in the row, then subtracts its bottom, which
        // is positive for glyphs that descend below the baseline.
        Rect textRect = getTextRect(mText, 1);
        int top = (mHeight - textRect.height()) / 2 + textRect.height() - textRect.bottom;
        canvas.drawText(mText, left+ mTextLeftMargin, top, mTextPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST){
            Rect textRect = getTextRect(mText, mText.length());
            // Width is the label width plus its left bound, five star widths and the gap; height
            // is mHeight.
            setMeasuredDimension(textRect.width() + textRect.left + mDrawableWidth * 5 + mTextLeftMargin, mHeight);
        }else{
            // Other modes keep the default width handling but still fix the height to mHeight.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * val defaults to "0.0", and a non-number throws before mText changes. If reading txt throws,
     * mGrade has already been updated when false is returned.
     */
    public boolean parse(JsonObject bubble){
        try{
            String grade = bubble.optString("val", "0.0");
            mGrade = Double.parseDouble(grade);
            mText = bubble.getString("txt");
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
