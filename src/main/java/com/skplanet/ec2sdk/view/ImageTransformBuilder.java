package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.skplanet.ec2sdk.view.profile.RoundedTransformer;
import com.skplanet.ec2sdk.view.profile.CircleTransformer;
import com.squareup.picasso.Transformation;

import java.util.Arrays;

/**
 * 둥근 모서리와 테두리(border)를 가지는 transformation을 위한 빌더.
 */
public final class ImageTransformBuilder {
    /**
     * Only read by circleTransform(), which passes it to RoundedTransformer.create, so call
     * setContext before that transform runs.
     */
    Context context;

    /**
     * One radius per corner in px, indexed 0 to 3. setCornerRadius throws
     * ArrayIndexOutOfBoundsException for any other index.
     */
    private float[] cornerRadii = new float[] { 0, 0, 0, 0 };
    private boolean oval = false;
    private float borderWidth = 0;
    private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    /**
     * dp values are converted with the system display metrics, not those of a given Context.
     */
    private final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    /**
     * Set the color of the image border.
     *
     * @param color
     *            the border color.
     */
    public ImageTransformBuilder setBorderColor( int color) {
        borderColor = ColorStateList.valueOf(color);
        return this;
    }

    /**
     * Set the width of the image border.
     *
     * @param width
     *            the width of the border in dp.
     */
    public ImageTransformBuilder setBorderWidth( float width) {
        this.borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, metrics);
        return this;
    }

    public Transformation roundedTransform() {
        // The anonymous Transformation reads the builder's fields when it runs. Setter calls made
        // after this still change both the output and key().
        return new Transformation() {

            @Override public Bitmap transform( Bitmap source) {
                CircleTransformer transformer = CircleTransformer.create(source);

                transformer.setScaleType(scaleType);
                transformer.setCornerRadii(cornerRadii[0], cornerRadii[1], cornerRadii[2], cornerRadii[3]);
                transformer.setBorderWidth(borderWidth);
                transformer.setBorderColor(borderColor);
                transformer.setOval(oval);
                final Bitmap result = transformer.transform();

                // Picasso expects the source to be recycled when a new bitmap is returned. If the
                // transformer handed back the source itself, recycling it would break the result.
                if (!source.equals(result)) {
                    source.recycle();
                }
                return result;
            }

            @Override public String key() {
                // Picasso caches results by this string, e.g. "r:[0.0, 0.0, 0.0,
                // 0.0]b:0.0c:...o:false".
                return "r:" + Arrays.toString(cornerRadii) + "b:" + borderWidth + "c:" + borderColor + "o:" + oval;
            }
        };
    }

    public Transformation circleTransform() {
        return new Transformation() {

            @Override public Bitmap transform(Bitmap source) {
                RoundedTransformer transformer = RoundedTransformer.create(source, context);

                transformer.setScaleType(scaleType);
                transformer.setCornerRadii(cornerRadii[0], cornerRadii[1], cornerRadii[2], cornerRadii[3]);
                transformer.setBorderWidth(borderWidth);
                transformer.setBorderColor(borderColor);

                final Bitmap result = transformer.build();

                if (!source.equals(result)) {
                    source.recycle();
                }

                return result;
            }

            @Override public String key() {
                return "circle:r:" + Arrays.toString(cornerRadii) + "b:" + borderWidth + "c:" + borderColor + "o:" + oval;
            }
        };
    }

    /**
     * Set the corner radius of the specific corner.
     *
     * @param corner
     *            the corner to apply the radius.
     *
     * @param radius
     *            the radius in px of the specified corner.
     */
    public ImageTransformBuilder setCornerRadius( int corner,  float radius) {
        cornerRadii[corner] = radius;
        return this;
    }

    /**
     * Set the corner radius of the specific corner.
     *
     * @param corner
     *            the corner to apply the radius.
     *
     * @param radius
     *            the radius in dp of the specified corner.
     */
    public ImageTransformBuilder setCornerRadiusDp( int corner,  float radius) {
        return setCornerRadius(corner, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, metrics));
    }

    /**
     * Set whether the shape should be an oval.
     *
     * @param oval
     *            set to true to enable oval.
     */
    public ImageTransformBuilder setOval( boolean oval) {
        this.oval = oval;
        return this;
    }

    public ImageTransformBuilder setContext(Context context) {
        this.context = context;
        return this;
    }
}
