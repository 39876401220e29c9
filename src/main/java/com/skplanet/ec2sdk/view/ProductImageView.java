/*
 * An ImageView that loads a product image from a URL with Picasso. It applies a bordered
 * rectangular or oval transformation and a placeholder that matches the shape.
 */
package com.skplanet.ec2sdk.view;

import app.res.ColorResources;
import app.res.DrawableRes2;
import app.util.ViewUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

public class ProductImageView extends ImageView {
    Context context;
    public ProductImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public enum ImageShape{rect, oval}

    /**
     * The size argument becomes the border width, so loadImage, which passes 0, sets a zero border
     * width.
     */
    private Transformation buildOptions(ImageShape shape, int size) {
        ImageTransformBuilder builder = new ImageTransformBuilder();
        builder.setBorderColor(ViewUtils.getColorCompat(getContext(), ColorResources.tp_seller_list_divider));
        builder.setBorderWidth(size);
        builder.setOval((shape == ImageShape.oval ? true : false));

        return builder.roundedTransform();
    }

    public void loadImageSized(String url, int size, ImageShape shape) {
        // A null or empty URL returns before any request is made, leaving the current image in
        // place.
        if( TextUtils.isEmpty(url) )
            return;

        RequestCreator load = Picasso.with(context).load(url);

        Transformation transformation = buildOptions(shape, size);
        load.transform(transformation);

        // The rect shape uses the square placeholder and oval uses the round one.
        load.placeholder(shape == ProductImageView.ImageShape.rect ? DrawableRes2.tp_no_bg_image : DrawableRes2.tp_no_bg_image_round);
        load.into(this);
    }

    public void loadImage(String url, ProductImageView.ImageShape shape){
        loadImageSized(url, 0, shape);
    }
}
