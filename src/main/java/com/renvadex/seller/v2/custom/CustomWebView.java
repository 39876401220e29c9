/*
 * A WebView that reports every scroll change to one optional listener, adding a flag that says
 * whether the visible area has reached the bottom of the page content. The listener is set through
 * setOnScrollEventListener and can be replaced, or cleared with null.
 */
package com.renvadex.seller.v2.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    public interface OnScrollEventListener {
        void onScroll(int l, int t, int oldl, int oldt,boolean isEnd);
    }

    private OnScrollEventListener scrollListener = null;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(isInEditMode()) {
            return;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Content height is scaled by the current zoom before comparing, e.g. content 1000 ×
            // scale 1.5 gives 1500, so a 600-pixel-high view scrolled to 900 counts as at the end.
            int webcontentHeight = (int) (Math.floor(getContentHeight() * getScale()));
            int webViewHeight = getMeasuredHeight();
            if(getScrollY() + webViewHeight >= webcontentHeight) {
                scrollListener.onScroll(l, t, oldl, oldt,true);
            } else {
                scrollListener.onScroll(l, t, oldl, oldt,false);
            }
        }
    }

    public void setOnScrollEventListener(OnScrollEventListener listener) {
        this.scrollListener =  listener;
    }
}
