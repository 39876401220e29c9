/*
 * An ImageView that, outside the layout editor, replaces any image given in the layout with the
 * drawable loaded from the anim_splash resource.
 */
package com.renvadex.seller.v2.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvadex.seller.R;
import com.renvadex.seller.support.AppLogger;

public class CustomSplashAnimation extends ImageView {
    private static final String TAG = CustomSplashAnimation.class.getSimpleName();

    public CustomSplashAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppLogger.logInfo(TAG, "*** HCustomProgressbar(Context, AttributeSet)");

        // The layout editor preview returns early, so the resource lookup only happens on a
        // device.
        if(isInEditMode()) {
            return;
        }

        setImageDrawable(getResources().getDrawable(R.anim.anim_splash));

    }
}
