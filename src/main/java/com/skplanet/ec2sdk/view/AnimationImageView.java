/*
 * Starts a frame animation as soon as the view is built, by casting its background to an
 * AnimationDrawable in each constructor, so the layout must give it an animation-list background.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimationImageView extends ImageView {
    AnimationDrawable animation;

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animation = (AnimationDrawable) getBackground();
        animation.start();
    }

    public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        animation = (AnimationDrawable) getBackground();
        animation.start();
    }
}
