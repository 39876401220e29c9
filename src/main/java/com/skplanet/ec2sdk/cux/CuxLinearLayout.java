/*
 * A LinearLayout that clips its children to a rounded rectangle once setRadii supplies corner
 * radii; with null radii it draws as usual.
 */
package com.skplanet.ec2sdk.cux;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class CuxLinearLayout extends LinearLayout {
    public CuxLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Eight values, an x and a y radius per corner, passed to Path.addRoundRect. setRadii does not
     * redraw, so a change shows on the next draw.
     */
    float[] radii = null;
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(radii != null) {
            Path path = new Path();
            int H = canvas.getHeight();
            int W = canvas.getWidth();
            RectF roundRect = new RectF( 0 , 0, W, H);
            path.addRoundRect( roundRect , radii, Path.Direction.CW);
            // Clipping before super.dispatchDraw is what makes the children follow the rounded
            // corners.
            canvas.clipPath(path);
        }
        super.dispatchDraw(canvas);
    }

    public void setRadii(float[] radii) {
        this.radii = radii;
    }
}
