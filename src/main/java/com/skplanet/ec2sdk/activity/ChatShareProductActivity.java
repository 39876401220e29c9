/*
 * Fires three shop API requests at creation, each answered by its own RowsCallback. Each callback
 * appends ready-made rows of three to the shared rows list and refreshes RowAdapter. RowAdapter
 * draws each row as three equal-width item views, and a tap on one calls share, which sets the
 * result and finishes. Rows appear in the order the callbacks run, which this code does not fix,
 * and a failed request leaves its section out.
 */
package com.skplanet.ec2sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.core.ModuleProvider;
import app.res.LayoutRes2;
import app.res.ViewIds;

import com.skplanet.ec2sdk.data.ChatData.ProductInfo;
import com.skplanet.ec2sdk.view.ViewHeader;
import com.skplanet.ec2sdk.view.chat.ShareProductItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Product picker for sharing a product in the chat room (request 106), with the extras "seller"
 * and "buyer". It lists the products in the cart, the favourites and the recently viewed ones,
 * three to a row, and a tap on one ends the screen with result 200 and prodCode, prodName,
 * prodPrice and prodThumb.
 */
public class ChatShareProductActivity extends TalkPlusActivity {

    /**
     * Filled only by RowsCallback and read only by RowAdapter. Each element is one display row
     * whose array is read at indices 0 to 2, so it must have at least three slots.
     */
    final ArrayList<ProductInfo[]> rows = new ArrayList<>();
    RowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_chat_share_product);

        ViewHeader header = (ViewHeader) findViewById(ViewIds.viewheader);
        header.setOnHeaderLeftClickListener(new ViewHeader.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                // Leaving by the header finishes without setResult, so the caller gets the default
                // canceled result.
                finish();
            }
        });

        adapter = new RowAdapter();
        ((ListView) findViewById(ViewIds.list_product)).setAdapter(adapter);

        String seller = getIntent().getStringExtra("seller");
        String buyer = getIntent().getStringExtra("buyer");
        ModuleProvider moduleProvider = new ModuleProvider();
        // Each request gets its own callback instance, and all three append to the same rows list.
        moduleProvider.getShopApi().getCart(seller, buyer, new RowsCallback());
        moduleProvider.getShopApi().getFavorites(seller, buyer, new RowsCallback());
        moduleProvider.getShopApi().getRecentProducts(seller, buyer, new RowsCallback());
    }

    void share(ProductInfo product) {
        Intent data = new Intent();
        data.putExtra("prodCode", product.getProductId());
        data.putExtra("prodName", product.getProductName());
        data.putExtra("prodPrice", product.getProductPrice());
        data.putExtra("prodThumb", product.getProductThumb());
        // The caller checks for code 200, and finish hands these extras back to it.
        setResult(200, data);
        finish();
    }

    /**
     * Appends one list's rows of three. A failed list adds nothing.
     */
    class RowsCallback implements ModuleProvider.LogCallback {
        @Override
        @SuppressWarnings("unchecked")
        public void info(Object... args) {
            // A response that arrives after the screen started finishing, or one with no payload,
            // is dropped.
            if (isFinishing() || args.length == 0) {
                return;
            }
            // If args[0] is not a List, this cast throws ClassCastException.
            rows.addAll((List<ProductInfo[]>) args[0]);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void warn(Object... args) {
        }
    }

    /**
     * Each row holds up to three products; the slots of a short last row stay empty.
     */
    class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already holds its three item views, so they are built only when
            // convertView is null.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(ChatShareProductActivity.this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < 3; i++) {
                    // A width of 0 with weight 1 splits the row into three equal columns.
                    row.addView(new ShareProductItemView(ChatShareProductActivity.this, null), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                }
            }

            ProductInfo[] products = rows.get(position);
            for (int i = 0; i < 3; i++) {
                ShareProductItemView itemView = (ShareProductItemView) row.getChildAt(i);
                final ProductInfo product = products[i];
                // INVISIBLE rather than GONE keeps an empty slot's space. In a row of two
                // products, the items therefore stay in the first two columns instead of widening.
                itemView.setVisibility(product == null ? View.INVISIBLE : View.VISIBLE);
                if (product == null) {
                    continue;
                }
                itemView.setData(product);
                // The listener is set again on every bind, so a recycled view shares the product
                // it now shows, not the one from its earlier row.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share(product);
                    }
                });
            }
            return row;
        }
    }
}
