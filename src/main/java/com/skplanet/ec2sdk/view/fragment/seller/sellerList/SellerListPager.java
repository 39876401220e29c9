/*
 * Shows sellers split into tabbed pages. setData builds a SellerPagerAdapter over a map from page
 * index to seller list, wires the tab strip to the pager and computes one height per page. It then
 * sets the pager's height to the selected page's height, and onPageSelected and refreshData resize
 * it as the page or the data changes. setData must run before refreshData, since it creates the
 * adapter and fills pageHeights, which refreshData overwrites by index.
 */
package com.skplanet.ec2sdk.view.fragment.seller.sellerList;

import app.chat.room.SellerListFragment;
import app.res.ChatConfig;
import app.res.LayoutRes2;
import app.res.ViewIds;
import app.chat.core.ui.adapter.seller.SellerPagerAdapter;
import app.util.DimenUtils;
import app.util.ViewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.skplanet.ec2sdk.data.seller.SellerInfo;
import com.skplanet.ec2sdk.view.PageSlidingTapStrip;
import com.skplanet.ec2sdk.view.TalkPlusViewPager;
import com.skplanet.ec2sdk.view.listener.ViewClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SellerListPager extends LinearLayout implements ViewPager.OnPageChangeListener {
    Context context;
    TalkPlusViewPager viewPager;
    PageSlidingTapStrip tabStrip;
    SellerPagerAdapter adapter;
    /**
     * One height in pixels per page index, filled by setData and overwritten in place by
     * updatePageHeights.
     */
    List<Integer> pageHeights;
    private ViewClickListener clickListener;

    /**
     * Starts at 1 and then tracks the last selected page; refreshData resizes to it when no tab is
     * auto-selected.
     */
    private int currentPage;
    /**
     * Turned off by the first tab click and never turned back on, so from then on a forced refresh
     * no longer jumps to a tab.
     */
    private boolean autoSizeEnabled = true;

    public SellerListPager(Context context) {
        this(context, null);
    }

    public SellerListPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.currentPage = 1;
        this.pageHeights = new ArrayList<>();
        initViews();
    }

    /**
     * Only page 0 is inspected: if its list is empty, tab 1 is chosen without checking tab 1's
     * list; otherwise tab 0 is chosen. The map keys must be page indexes starting at 0.
     */
    private void selectFirstNonEmptyTab(Map<Integer, List<SellerInfo>> map) {
        if (map == null) return;
        if (map.size() == 0) return;

        int index = 0;
        List<SellerInfo> firstPage = map.get(0);

        if ( firstPage.size() <= 0 ) {
            index = 1;
        }

        this.tabStrip.setCurrentTab(index);
        setViewPagerHeight(index);
        this.currentPage = index;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.layout_seller_list_view, this);
        this.tabStrip = findViewById(ViewIds.hlv_tabslide);
        this.viewPager = findViewById(ViewIds.pager);
        viewPager.setSwipeEnable(false);
    }

    private void updatePageHeights(Map<Integer, List<SellerInfo>> map) {
        // Replaces each index in place, so pageHeights must already hold an entry for every page,
        // as setData leaves it.
        for (int i=0; i< map.size(); i++) {
            List<SellerInfo> list = map.get(i);
            // Example: 4 sellers with an item height of 150 give 600, which is raised to
            // getMinHeight() if that is larger.
            int height = SellerListFragment.getItemHeight(i) * list.size();
            if (height < getMinHeight()) {
                height = getMinHeight();
            }
            this.pageHeights.remove(i);
            this.pageHeights.add(i, height);
        }
    }

    private int getMinHeight() {
        // Screen height minus a fixed 391 dp in total, so a page is never shorter than this, even
        // with few or no sellers.
        return ViewUtils.getScreenHeight(ChatConfig.getContext()) - DimenUtils.dpToPx(48) - DimenUtils.dpToPx(48) - DimenUtils.dpToPx(25) - DimenUtils.dpToPx(270);
    }

    private void setViewPagerHeight(int page) {
        // page must be a valid index into pageHeights.
        int height = this.pageHeights.get(page);
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        viewPager.setLayoutParams(lp);
    }

    public void refreshData(Map<Integer, List<SellerInfo>> items, boolean force) {
        updatePageHeights(items);
        adapter.updateData(items);

        // A forced refresh picks a tab only while the user has not clicked one; otherwise the
        // current page keeps its tab and only gets its new height.
        if (force && this.autoSizeEnabled) {
            selectFirstNonEmptyTab(items);
        } else {
            setViewPagerHeight(this.currentPage);
        }
    }


    @Override
    public void onPageSelected(int position) {
        // Stored so that later refreshData calls resize the pager to this page.
        this.currentPage = position;
        setViewPagerHeight(position);
    }

    public void setData(Map<Integer, List<SellerInfo>> items) {
        this.adapter = new SellerPagerAdapter(context, items);
        adapter.setItemClickListener(this.clickListener);
        this.viewPager.setAdapter(adapter);
        this.tabStrip.setShouldExpand(true);
        this.tabStrip.setTag("SellerList");
        this.tabStrip.setViewPager(viewPager);
        this.tabStrip.setOnPageChangeListener(this);
        this.tabStrip.setOnPageCallback(new PageSlidingTapStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Any tab click turns auto-selection off.
                autoSizeEnabled = false;
            }
        });


        // Appends one height per page, in page order 0 to size minus 1.
        for (int i=0; i<items.size(); i++) {
            List<SellerInfo> list = items.get(i);
            int height = SellerListFragment.getItemHeight(i) * list.size();
            if (height < getMinHeight()) {
                height = getMinHeight();
            }
            this.pageHeights.add(height);
        }

        // Picks the initial tab and sizes the pager for it.
        selectFirstNonEmptyTab(items);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setOnSellerListItemClickListener(ViewClickListener listener) {
        this.clickListener = listener;
    }
}
