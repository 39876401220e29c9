/*
 * Builds one quick-reply chip: a horizontal row holding an icon and a title, styled from a JSON
 * object. The constructor runs initLayout. It applies the margins, gets the rounded background
 * from setBackground and the text colors and size from setTextProperty, then adds both children
 * hidden. Callers show the icon, the title or both with setVisibleIcon and setVisibleText, and
 * fill them through getIconImageView and setText. They then call updateMargins so the inner
 * spacing matches what is visible. The keys bgcolor and text.color are read by both styling
 * methods, each with its own defaults.
 */
package com.skplanet.ec2sdk.view.quickReplies;

import app.util.DimenUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.io.json.JsonObject;

public class QuickReplyItemView extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;

    public QuickReplyItemView(Context context, JsonObject json) {
        this(context, null, json);
    }

    public QuickReplyItemView(Context context, AttributeSet attrs, JsonObject json) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        initLayout(json);
    }

    private void initLayout(JsonObject json) {
        // Every side gets ITEM_MARGIN. These params are set on the view itself, so a parent that
        // passes its own layout params when adding the view replaces them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = QuickRepliesView.ITEM_MARGIN;
        layoutParams.rightMargin = QuickRepliesView.ITEM_MARGIN;
        layoutParams.topMargin = QuickRepliesView.ITEM_MARGIN;
        layoutParams.bottomMargin = QuickRepliesView.ITEM_MARGIN;
        setLayoutParams(layoutParams);

        // Resolves to the JsonObject overload below, not View.setBackground(Drawable); the
        // Drawable overload is reached inside it.
        setBackground(json);

        // The icon is a fixed ICON_SIZE square centered vertically. Its side margins stay zero
        // until updateMargins sets them.
        layoutParams = new LinearLayout.LayoutParams(QuickRepliesView.ICON_SIZE, QuickRepliesView.ICON_SIZE);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        iconView = new ImageView(getContext());
        iconView.setLayoutParams(layoutParams);
        addView(iconView);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleView = new TextView(getContext());
        titleView.setLayoutParams(layoutParams);
        titleView.setGravity(Gravity.CENTER);

        // view component default setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Overrides the 15 dip size set just above, because setTextProperty always sets the size,
        // to 14 dip or to the JSON value.
        setTextProperty(json);

        addView(titleView);

        // Both children start hidden, so the chip shows only its background until a caller makes
        // one visible.
        iconView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    /**
     * A color that Color.parseColor rejects, such as "#12", throws IllegalArgumentException, which
     * is swallowed and leaves the default. Empty strings are skipped before parsing.
     */
    private void setBackground(JsonObject json){
        // default setting;
        int boxColor = 0xFFFFFFFF;
        int textColor = 0xFFB2C9FF;
        int lineColor = 0xFFB2C9FF;
        int lineWidth = 1;

        // 1. background color setting;
        if(json.has("bgcolor")){
            String value = json.getString("bgcolor");
            if(!TextUtils.isEmpty(value)){
                try {
                    boxColor = Color.parseColor(value);
                } catch (IllegalArgumentException e) { }
            }
        }

        // 2. border setting;
        if(json.has("border")){
            JsonObject border = json.getObject("border");

            if(border.has("color")){
                String value = border.getString("color");
                if(!TextUtils.isEmpty(value)){
                    try {
                        lineColor = Color.parseColor(value);
                    } catch (IllegalArgumentException e) { }
                }
            }

            if(border.has("width")) {
                String value = border.getString("width");
                if(!TextUtils.isEmpty(value)){
                    // Unlike the text size, the width is not digit-checked. A non-numeric value
                    // keeps the default width.
                    try {
                        lineWidth = Integer.parseInt(value);
                    } catch (NumberFormatException e) { }
                }
            }
        }

        // 3. text color setting;
        if(json.has("text")){
            JsonObject text = json.getObject("text");

            if(text.has("color")){
                String value = text.getString("color");
                if(!TextUtils.isEmpty(value)){
                    try {
                        textColor = Color.parseColor(value);
                    } catch (IllegalArgumentException e) { }
                }
            }
        }

        // Eight values, all 12 scaled except the third and fourth, which are 1 scaled, so the
        // corner described by the second pair is almost square.
        float radius = DimenUtils.scale(12);
        float[] corners = new float[] { radius, radius, DimenUtils.scale(1), DimenUtils.scale(1), radius, radius, radius, radius };

        Drawable drawable = DimenUtils.createBackground(boxColor, textColor, lineColor, lineWidth, corners);

        // View.setBackground(Drawable) exists only from API 16 (JELLY_BEAN); older releases need
        // the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    /**
     * The defaults, color 0xFF5676DA and size 14 dip, apply when text, text.color or text.size is
     * missing or invalid. The size must pass isDigitsOnly, so "14.5" or "-2" keeps 14.
     */
    private void setTextProperty(JsonObject json){
        // 1. text color, size setting;
        int textColor = 0xFF5676DA;
        int textSize = 14;

        if(json.has("text")){
            JsonObject text = json.getObject("text");

            if(text.has("color")){
                String value = text.getString("color");
                if(!TextUtils.isEmpty(value)){
                    try {
                        textColor = Color.parseColor(value);
                    } catch (IllegalArgumentException e) { }
                }
            }

            if(text.has("size")){
                String value = text.getString("size");
                if(!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)){
                    textSize = Integer.parseInt(value);
                }
            }
        }

        // 2. selector setting;
        int backColor = 0xFFFFFFFF;

        if(json.has("bgcolor")){
            String value = json.getString("bgcolor");
            if(!TextUtils.isEmpty(value)){
                try {
                    backColor = Color.parseColor(value);
                } catch (IllegalArgumentException e) { }
            }
        }

        // The first matching state wins, so the pressed entry must precede the empty set, which
        // matches every state. Pressed, the title takes backColor, parsed from the same bgcolor
        // key as the box color in setBackground; otherwise it shows textColor.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] {}
        };

        int[] colors = new int[] {
                backColor,
                textColor
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        titleView.setTextColor(colorStateList);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    /**
     * Chooses margins by visibility. With the icon only, both icon sides get ITEM_PADDING; with
     * the title only, both title sides get ITEM_PADDING. Otherwise, including when neither is
     * visible, the icon gets ITEM_PADDING on the left and TEXT_ICON_GAP on the right, and the
     * title gets ITEM_PADDING on the right. Margins are set, never reset, so a title left margin
     * from an earlier title-only call stays after switching to icon plus title.
     */
    public void updateMargins(){
        // icon only.
        if(iconView.getVisibility() == VISIBLE && titleView.getVisibility() != VISIBLE){
            LinearLayout.LayoutParams iconLayoutParams = (LayoutParams) iconView.getLayoutParams();
            iconLayoutParams.leftMargin = QuickRepliesView.ITEM_PADDING;
            iconLayoutParams.rightMargin = QuickRepliesView.ITEM_PADDING;

            iconView.setLayoutParams(iconLayoutParams);
        }
        // title only.
        else if(iconView.getVisibility() != VISIBLE && titleView.getVisibility() == VISIBLE){
            LinearLayout.LayoutParams titleLayoutParams = (LayoutParams) titleView.getLayoutParams();
            titleLayoutParams.leftMargin = QuickRepliesView.ITEM_PADDING;
            titleLayoutParams.rightMargin = QuickRepliesView.ITEM_PADDING;

            titleView.setLayoutParams(titleLayoutParams);
        }
        // icon + title
        else{
            LinearLayout.LayoutParams iconLayoutParams = (LayoutParams) iconView.getLayoutParams();
            iconLayoutParams.leftMargin = QuickRepliesView.ITEM_PADDING;
            iconLayoutParams.rightMargin = QuickRepliesView.TEXT_ICON_GAP;

            iconView.setLayoutParams(iconLayoutParams);

            LinearLayout.LayoutParams titleLayoutParams = (LayoutParams) titleView.getLayoutParams();
            titleLayoutParams.rightMargin = QuickRepliesView.ITEM_PADDING;

            titleView.setLayoutParams(titleLayoutParams);
        }
    }

    public ImageView getIconImageView(){
        return iconView;
    }

    /**
     * Returns the current title text, which is empty if setText was never called.
     */
    public String getTitle(){
        return titleView.getText().toString();
    }

    public void setText(String value){
        titleView.setText(value);
    }

    public void setVisibleIcon(int visible){
        iconView.setVisibility(visible);
    }

    public void setVisibleText(int visible){
        titleView.setVisibility(visible);
    }
}
