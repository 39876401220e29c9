package com.skplanet.ec2sdk.view.profile;

import android.graphics.Bitmap;

import com.makeramen.roundedimageview.RoundedDrawable;

/**
 * Draws a bitmap with rounded corners, or as an oval, and a border, into a new bitmap.
 */
public class CircleTransformer extends RoundedDrawable {
    CircleTransformer(Bitmap source) {
        super(source);
    }

    public static CircleTransformer create(Bitmap source) {
        return new CircleTransformer(source);
    }

    public CircleTransformer setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        setCornerRadius(topLeft, topRight, bottomRight, bottomLeft);
        return this;
    }

    public Bitmap transform() {
        return toBitmap();
    }
}
