package com.skplanet.ec2sdk.view.profile;

import android.content.Context;
import android.graphics.Bitmap;

import com.makeramen.roundedimageview.RoundedDrawable;

/**
 * Draws a bitmap with rounded corners and a border into a new bitmap. The radii and the border
 * width are already in px, so the context is not needed for drawing.
 */
public class RoundedTransformer extends RoundedDrawable {
    RoundedTransformer(Bitmap source) {
        super(source);
    }

    public static RoundedTransformer create(Bitmap source, Context context) {
        return new RoundedTransformer(source);
    }

    public RoundedTransformer setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        setCornerRadius(topLeft, topRight, bottomRight, bottomLeft);
        return this;
    }

    public Bitmap build() {
        return toBitmap();
    }
}
