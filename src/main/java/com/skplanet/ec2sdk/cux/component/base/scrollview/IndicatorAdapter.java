/*
 * Supplies one dot view per indicator item to the indicator's grid, reusing inflated views through
 * a holder stored in each view's tag. The item list is the same one CuxViewPagerIndicator changes
 * in setSelect, so a notifyDataSetChanged call redraws each dot with its current selection.
 */
package com.skplanet.ec2sdk.cux.component.base.scrollview;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class IndicatorAdapter extends BaseAdapter {
    Context context;
    List<CuxViewPagerIndicator.IndicatorItem> items;

    public class IndicatorViewHolder {
        private ImageView icon;

        public void bindViews(View view) {
            this.icon = (ImageView) view.findViewById(ViewIds.indicater_item);
        }

        public void updateSelection(CuxViewPagerIndicator.IndicatorItem item) {
            // Selected items show the pagination_bk image and all others pagination_wh.
            if (item.selected) {
                this.icon.setImageResource(DrawableRes2.pagination_bk);
            } else {
                this.icon.setImageResource(DrawableRes2.pagination_wh);
            }
        }
    }

    public IndicatorAdapter(Context context, List<CuxViewPagerIndicator.IndicatorItem> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        // Ids are simply positions.
        return (long) position;
    }

    public View getView(int position, View reuseView, ViewGroup parent) {
        LayoutInflater systemService = (LayoutInflater) this.context.getSystemService("layout_inflater");
        IndicatorViewHolder indicatorViewHolder;
        // A new view is inflated and tagged with its holder only here; recycled views carry their
        // holder in the tag, which avoids repeated findViewById lookups.
        if (reuseView == null) {
            reuseView = systemService.inflate(LayoutRes2.layout_indicator_item, null);
            indicatorViewHolder = new IndicatorViewHolder();
            indicatorViewHolder.bindViews(reuseView);
            reuseView.setTag(indicatorViewHolder);
        } else {
            indicatorViewHolder = (IndicatorViewHolder) reuseView.getTag();
        }
        indicatorViewHolder.updateSelection(this.items.get(position));
        return reuseView;
    }
}
