/*
 * A ViewPager whose finger swiping can be switched off with setSwipeEnable; when it is off, both
 * touch hooks decline every event, so the pager neither steals drags from its children nor
 * scrolls, while the inherited setCurrentItem still changes pages.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Keep;
import androidx.viewpager.widget.ViewPager;

public class TalkPlusViewPager extends ViewPager {

    /**
     * Starts true, so the pager acts like a plain ViewPager until told otherwise.
     */
    private boolean swipeEnabled = true;

    @Keep
    public TalkPlusViewPager(Context context) {
        super(context);
    }

    @Keep
    public TalkPlusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public void setSwipeEnable(boolean enabled) {
        swipeEnabled = enabled;
    }
}
