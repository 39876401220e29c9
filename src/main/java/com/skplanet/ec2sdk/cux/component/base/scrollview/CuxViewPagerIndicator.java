/*
 * Row of page dots for a pager: setAdapter builds one item per page with the first selected and
 * sizes the grid, and setSelect marks the current page and refreshes the IndicatorAdapter that
 * draws each dot.
 */
package com.skplanet.ec2sdk.cux.component.base.scrollview;

import app.res.ChatConfig;
import app.res.LayoutRes2;
import app.res.ViewIds;
import app.util.ViewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CuxViewPagerIndicator extends LinearLayout {
    IndicatorAdapter adapter;
    Context context;
    GridView gridView;
    List<IndicatorItem> items;

    public class IndicatorItem {
        public boolean selected;

        public IndicatorItem() {
        }
    }

    public CuxViewPagerIndicator(Context context) {
        this(context, null);
    }

    public void init() {
        ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(LayoutRes2.layout_cux_viewpager_indicator, this);
        this.gridView = (GridView) findViewById(ViewIds.cux_indicator_gridview);
    }

    public void setAdapter(int count) {
        this.items = new ArrayList();
        for (int i = 0; i < count; i++) {
            IndicatorItem indicatorItem = new IndicatorItem();
            indicatorItem.selected = i == 0;
            this.items.add(indicatorItem);
        }
        this.gridView.setNumColumns(count);
        ViewGroup.LayoutParams layoutParams = this.gridView.getLayoutParams();
        // Each dot gets 10dp of width, so 3 pages give a 30dp-wide grid with 3 columns.
        layoutParams.width = ((int) ViewUtils.dpToPx(ChatConfig.getContext(), 10.0f)) * count;
        this.gridView.setLayoutParams(layoutParams);
        this.adapter = new IndicatorAdapter(this.context, this.items);
        this.gridView.setAdapter(this.adapter);
    }

    public void setSelect(int position) {
        // Requires setAdapter first, which creates items and adapter; a position outside the list
        // leaves no dot selected.
        for (int i = 0; i < this.items.size(); i++) {
            this.items.get(i).selected = i == position;
        }
        this.adapter.notifyDataSetChanged();
    }

    public CuxViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
}
