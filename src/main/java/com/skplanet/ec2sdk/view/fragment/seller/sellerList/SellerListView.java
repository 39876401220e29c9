/*
 * Wraps a ListView backed by a SellerListAdapter, plus an empty container that the ListView shows
 * while the adapter has no rows. Clicks arrive in two ways: whole-row clicks through onItemClick,
 * which tags the row with its SellerInfo before passing it on, and clicks the adapter forwards
 * through onClick. Both reach the single listener set by setOnSellerListItemClickListener.
 * setItems keeps the list so that row positions can be mapped back to sellers.
 */
package com.skplanet.ec2sdk.view.fragment.seller.sellerList;

import app.res.ColorResources;
import app.res.LayoutRes2;
import app.res.ViewIds;
import app.chat.core.ui.adapter.seller.SellerListAdapter;
import app.util.DimenUtils;
import app.util.ViewUtils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Keep;

import com.skplanet.ec2sdk.data.seller.SellerInfo;
import com.skplanet.ec2sdk.view.listener.ViewClickListener;

import java.util.List;

public class SellerListView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener  {
    Context context;
    ViewClickListener itemClickListener;
    ListView listView;
    LinearLayout emptyContainer;
    SellerListAdapter adapter;
    List<SellerInfo> items;
    boolean dividerEnabled;
    boolean dividerSpaced;

    @Keep
    public SellerListView(Context context, boolean dividerEnabled, boolean dividerSpaced, View view) {
        super(context, null);
        this.context = context;
        this.dividerEnabled = dividerEnabled;
        this.dividerSpaced = dividerSpaced;
        initViews(view);
    }

    private void initViews(View view) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.seller_list_view, this);
        listView = findViewById(ViewIds.listview);
        emptyContainer = findViewById(ViewIds.layout_empty);
        listView.setOnItemClickListener(this);
        adapter = new SellerListAdapter(this.context, this.dividerEnabled, this.dividerSpaced);
        adapter.setClickListener(this);
        listView.setAdapter(adapter);
        // The ListView shows emptyContainer in place of rows while the adapter reports no items.
        listView.setEmptyView(emptyContainer);

        if (view != null) {
            emptyContainer.addView(view);
        }

        // Either flag turns on a 1 dp coloured divider; with both false the ListView keeps its own
        // default divider.
        if (this.dividerEnabled || this.dividerSpaced) {
            ColorDrawable colorDrawable = new ColorDrawable(ViewUtils.getColorCompat(this.getContext(), ColorResources.tp_seller_list_divider));
            listView.setDivider(colorDrawable);
            listView.setDividerHeight(DimenUtils.dpToPx(1));
        }
    }

    public void setItems(List<SellerInfo> items) {
        // A null list is ignored and the previous items stay.
        if (items == null)  return;

        this.items = items;

        adapter.setItems(items);
        // Makes the ListView rebuild its rows from the new list.
        adapter.notifyDataSetChanged();
    }

    public void loadItems(String query, boolean init) {
        // Hands the query and the init flag to the adapter's setFavorite, which decides how they
        // change the rows.
        adapter.setFavorite(query, init);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onClick(v);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the stored list, so it matches only while items is the list the adapter
        // shows, as setItems keeps it.
        SellerInfo item = items.get(position);

        view.setTag(ViewIds.tp_seller_info, item);
        if (itemClickListener != null) {
            itemClickListener.onClick(view);
        }
    }

    public void setEmptyView(View view) {
        // Adds to the container without removing anything, so views added here and in the
        // constructor are shown together.
        emptyContainer.addView(view);
    }

    public void setOnSellerListItemClickListener(ViewClickListener listener) {
        this.itemClickListener = listener;
    }
}
