/*
 * Shows a row of page dots as a GridView with one column per page, and marks one item as selected.
 * setAdapter must run first, since it builds the items and the adapter. setSelect then moves the
 * selection and refreshes the grid.
 */
package com.skplanet.ec2sdk.view;

import app.res.ChatConfig;
import app.res.LayoutRes2;
import app.res.ViewIds;
import app.ui.adapter.IndicatorAdapter;
import app.util.ViewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicator extends LinearLayout {

    Context context;
    List<Item> items;
    GridView gridView;
    IndicatorAdapter adapter;

    public ViewPagerIndicator(Context context , AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        init();
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.layout_viewpager_indicator, this);
        gridView = (GridView) findViewById(ViewIds.indicator_gridview);
    }

    /**
     * Rebuilds the items from scratch with page 0 selected. For example, a count of 3 gives 2*3+1
     * = 7 units of 4 each, so the width is 28 times dpToPx(1).
     */
    public void setAdapter(int count){
        items = new ArrayList<Item>();
        for(int i = 0 ; i < count ; i++){
            final Item item = new Item();
            item.selected = i == 0;
            items.add(item);
        }

        gridView.setNumColumns(count);
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        // count dots and count + 1 gaps, 4dp each
        layoutParams.width = 4 * (int) ViewUtils.dpToPx(ChatConfig.getContext(), 1.0F) * ((2 * count) + 1);
        gridView.setLayoutParams(layoutParams);
        adapter = new IndicatorAdapter(context, items);
        gridView.setAdapter(adapter);
    }

    /**
     * A position outside 0 to size-1 leaves no item selected.
     */
    public void setSelect(int position){
        for(int i = 0 ; i < items.size() ; i++){
            items.get(i).selected = (i == position);
        }

        adapter.notifyDataSetChanged();
    }

    public class Item{
        public boolean selected;
    }
}
