/*
 * Builds a vertical button from the vertical_image_button layout: the constructor inflates it into
 * this LinearLayout, finds the icon, tag image and label, then applies the VerticalImageButton
 * attributes written in XML. Giving a tag image also moves the icon down and pads the label, so
 * these layout changes happen only when a tag is set. The two setters change the icon and label
 * afterwards.
 */
package com.skplanet.ec2sdk.view;

import app.res.LayoutRes2;
import com.renvadex.seller.R;
import app.res.ViewIds;
import app.util.DimenUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class TalkPlusVerticalImageButton extends LinearLayout {

    ImageView iconView;
    ImageView tagImageView;
    TextView buttonTextView;

    public TalkPlusVerticalImageButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, LayoutRes2.vertical_image_button, this);
        this.iconView = findViewById(ViewIds.imageview_icon);
        this.tagImageView = findViewById(ViewIds.imageview_tag);
        this.buttonTextView = findViewById(ViewIds.textview_button);

        // getIndexCount covers only the attributes actually written in XML, so anything left unset
        // keeps what the inflated layout defines.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalImageButton);

        for (int i = 0; i < a.getIndexCount(); i++) {
            int attr = a.getIndex(i);

            if (attr == R.styleable.VerticalImageButton_buttonIcon) {
                int icon = a.getResourceId(attr, 0);
                // getResourceId falls back to 0 here, and a 0 is skipped rather than clearing the
                // layout's own icon.
                if (icon != 0) {
                    iconView.setImageResource(icon);
                }
            }

            if (attr == R.styleable.VerticalImageButton_buttonText) {
                String text = a.getString(attr);
                if (!TextUtils.isEmpty(text)) {
                    buttonTextView.setText(text);
                }
            }

            if (attr == R.styleable.VerticalImageButton_tagImage) {
                int src = a.getResourceId(attr, 0);

                // With a tag, the icon gets an 8dp top margin and the label a 5dp right margin,
                // both converted by DimenUtils.dpToPx. The casts assume the icon sits in a
                // FrameLayout and the label in a LinearLayout; any other parent type throws
                // ClassCastException.
                if (src != 0) {
                    tagImageView.setImageResource(src);
                    tagImageView.setVisibility(VISIBLE);

                    FrameLayout.LayoutParams frameLayout = (FrameLayout.LayoutParams)iconView.getLayoutParams();
                    if (frameLayout != null) {
                        frameLayout.topMargin = DimenUtils.dpToPx(8);
                        // The params must be set back on the view so the changed margin causes a
                        // new layout pass.
                        iconView.setLayoutParams(frameLayout);
                    }

                    LayoutParams textLayout = (LayoutParams)buttonTextView.getLayoutParams();
                    if (textLayout != null) {
                        textLayout.rightMargin = DimenUtils.dpToPx(5);
                        buttonTextView.setLayoutParams(textLayout);
                    }
                }
            }
        }

        // Must stay after the loop, because a recycled TypedArray can no longer be read.
        a.recycle();
    }

    public void setButtonText(String text) {
        buttonTextView.setText(text);
    }

    public void setIconImage(int resource) {
        iconView.setImageResource(resource);
    }
}
