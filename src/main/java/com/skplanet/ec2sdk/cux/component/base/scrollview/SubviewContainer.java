/*
 * Lays out a list of JSON subviews either as swipeable pages with a dot indicator or as one
 * horizontally scrolling row. render stores the data, builds a PagingStyle from its "Style" map,
 * applies that style and height, then builds one of the two layouts; in row mode it fills the row
 * with addSubviews. The container also listens to its own pager so the indicator follows the
 * selected page.
 */
package com.skplanet.ec2sdk.cux.component.base.scrollview;

import app.res.ChatConfig;
import app.util.DimenUtils;
import app.util.ViewUtils;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.skplanet.ec2sdk.cux.style.PagingStyle;
import com.skplanet.ec2sdk.cux.component.basic.ComponentLayout;
import com.skplanet.ec2sdk.io.json.JsonList;
import com.skplanet.ec2sdk.io.json.JsonMap;

public class SubviewContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
    JsonMap data;
    public PagingStyle style;
    HorizontalScrollView scrollView;
    ViewGroup content;
    CuxViewPagerIndicator indicator;
    ViewPager pager;
    SubviewPagerAdapter pagerAdapter;

    public SubviewContainer(Context context) {
        super(context);
    }

    private ViewGroup createRow(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.START);
        layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 0.0f));
        return layout;
    }

    private void applyStyle() {
        this.style.applyLayout(this);
        // Requires layout params of the FrameLayout type to be set before render, since they are
        // cast and changed in place here.
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.height = (int) DimenUtils.toPixels(this.style.height);
        setLayoutParams(layoutParams);
    }

    private void buildLayout() {
        JsonList subviews = this.data.getList("Subviews");
        // a single subview is never paged
        if (subviews.size() < 2) {
            this.style.pagingEnabled = false;
        }
        // The style object is changed in place, so render later reads this same pagingEnabled
        // value to decide whether to call addSubviews.
        if (this.style.pagingEnabled) {
            this.pagerAdapter = new SubviewPagerAdapter(getContext(), subviews);
            this.pager = new ViewPager(getContext());
            this.pager.setAdapter(this.pagerAdapter);
            this.pager.addOnPageChangeListener(this);
            // A wrap-content frame holds the indicator at the bottom with an 8dp margin; it is
            // added after the pager so it is drawn over the pages.
            FrameLayout indicator = new FrameLayout(getContext());
            LayoutParams indicatorParams = new LayoutParams(-2, -2);
            indicatorParams.gravity = 81;
            indicatorParams.bottomMargin = (int) ViewUtils.dpToPx(ChatConfig.getContext(), 8.0f);
            indicator.setLayoutParams(indicatorParams);
            addView(this.pager);
            this.indicator = new CuxViewPagerIndicator(getContext());
            LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(-2, -1, 0.0f);
            this.indicator.setLayoutParams(pagerParams);
            // One dot per subview, matching the pager adapter's page count.
            this.indicator.setAdapter(subviews.size());
            indicator.addView(this.indicator);
            addView(indicator);
            return;
        }
        // Non-paging path: a scroll view with no bars or fading edges holding one horizontal row,
        // which render then fills.
        this.scrollView = new HorizontalScrollView(getContext());
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, -1, 0.0f);
        this.scrollView.setLayoutParams(scrollParams);
        this.scrollView.setVerticalScrollBarEnabled(false);
        this.scrollView.setHorizontalScrollBarEnabled(false);
        this.scrollView.setHorizontalFadingEdgeEnabled(false);
        this.scrollView.setVerticalFadingEdgeEnabled(false);
        this.content = createRow(getContext());
        this.scrollView.addView(this.content);
        addView(this.scrollView);
    }

    private void setupData(JsonMap data) {
        this.data = data;
        this.style = new PagingStyle(this.data.getMap("Style"));
    }

    public boolean render(JsonMap data) {
        setupData(data);
        applyStyle();
        buildLayout();
        // In paging mode the pager adapter builds the pages and content is null; otherwise this
        // returns whatever addSubviews reports.
        if (!this.style.pagingEnabled && !ComponentLayout.addSubviews(this.content, data.getList("Subviews"), this.style, false)) {
            return false;
        }
        return true;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        // Keeps the indicator dot in step with the page; only paging mode registers this listener,
        // so indicator is set whenever this runs.
        this.indicator.setSelect(position);
    }

    public void onPageScrollStateChanged(int state) {
    }
}
