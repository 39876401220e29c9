/*
 * Lays out every view the adapter gives side by side in one horizontal LinearLayout inside the
 * scroll view. setAdapter moves the data set observer to the new adapter and then rebuilds the
 * row. Each later change or invalidation rebuilds the whole row again. Clicks go through a
 * listener on each child that reads itemClickListener at click time, so the listener can be set
 * before or after the adapter.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling row of the adapter's views. Every view is made at once and the row is
 * rebuilt whenever the adapter's data changes, so it suits short lists.
 */
public class HorizontalListView extends HorizontalScrollView {

    LinearLayout container;
    ListAdapter adapter;
    AdapterView.OnItemClickListener itemClickListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the row grow wider than the screen, which is what gives the
        // scroll view something to scroll.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its later changes from rebuilding this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    /**
     * The listener gets no AdapterView: this row is a scroll view, so parent is null.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void rebuild() {
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No view is offered for reuse, since the old children were just removed, so the
            // adapter must make a new view for each position.
            View child = adapter.getView(position, null, container);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The reported id is read from the adapter when the click happens, not
                        // when the row was built.
                        itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                    }
                }
            });
            container.addView(child);
        }
    }
}
