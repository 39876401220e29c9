/*
 * Shows ProductInfo rows. An id of "-1" marks a title row, inflated from the title layout and
 * bound by TitleViewHolder; every other row uses the product item layout and ProductViewHolder.
 * getItemViewType separates four types: 2 for "-1", 3 for "-2", 1 for the row whose id matches the
 * selected item, and 0 otherwise. This keeps recycled title views away from product rows. addItem,
 * setItems and setSelectedItem do not refresh the list, so the refresh is left to the caller.
 */
package app.chat.adapter;

import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.ProductInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ProductInfo> items;
    private ProductInfo selectedItem = null;

    interface ViewHolder {
        void initViews(View convertView);

        void bind(ProductInfo item);
    }

    private class ProductViewHolder implements ViewHolder {
        private ImageView thumbView;
        private TextView nameView, priceView, secondPriceView;
        private FrameLayout checkView;

        @Override
        public void initViews(View view) {
            thumbView = (ImageView) view.findViewById(ViewIds.product_thumb);
            nameView = (TextView) view.findViewById(ViewIds.product_name);
            priceView = (TextView) view.findViewById(ViewIds.product_price);
            checkView = (FrameLayout) view.findViewById(ViewIds.product_check);
            secondPriceView = (TextView) view.findViewById(ViewIds.price_textview_2);
        }

        @Override
        public void bind(ProductInfo item) {
            // A product with a price shows its name, a thumbnail loaded by Picasso and the
            // formatted price. A product with an empty price hides every view, the second price
            // included.
            if (!TextUtils.isEmpty(item.getProductPrice())) {
                checkView.setVisibility(View.VISIBLE);
                thumbView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
                priceView.setVisibility(View.VISIBLE);
                nameView.setText(item.getProductName());
                // The price string is parsed as an int before formatting, so a price that is not a
                // plain integer makes parseInt throw.
                String priceStr = String.format(context.getString(ResourceIds.tp_price_format),
                        Integer.parseInt(item.getProductPrice()));
                priceView.setText(priceStr);
                Picasso.with(context.getApplicationContext())
                        .load(item.getProductThumb())
                        .into(thumbView);

            } else {
                thumbView.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
                priceView.setVisibility(View.GONE);
                checkView.setVisibility(View.GONE);
                secondPriceView.setVisibility(View.GONE);
            }
        }
    }

    private class TitleViewHolder implements ViewHolder {
        private TextView titleView;

        @Override
        public void initViews(View view) {
            titleView = (TextView) view.findViewById(ViewIds.title_textview);
        }

        @Override
        public void bind(ProductInfo item) {
            // A title row shows the product name field as its heading text.
            titleView.setText(item.getProductName());

        }
    }

    public ProductListAdapter(Context context, ArrayList<ProductInfo> items) {
        this.context = context;
        this.items = items;
    }


    /**
     * Appends to the current list, which may be the caller's own list because lists are kept by
     * reference.
     */
    public void addItem(ProductInfo item) {
        this.items.add(item);
    }

    /**
     * Clears the old list first unless it is the same list, so a list passed to the constructor or
     * to an earlier call is emptied as well.
     */
    public void setItems(ArrayList<ProductInfo> items) {
        if (this.items != items) {
            this.items.clear();
        }
        this.items = null;
        this.items = items;
    }

    public void setSelectedItem(ProductInfo selected) {
        this.selectedItem = selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // A null row falls back to type 0. The "-1" and "-2" checks come before the selection
        // check, so those rows never take type 1. For example, with a selected id of "42", the row
        // with id "42" gets type 1 and the others get 0.
        ProductInfo item = items.get(position);
        if (item == null) {
            return 0;
        }

        if (item.getProductId().equals("-1")) {
            return 2;
        }

        if (item.getProductId().equals("-2")) {
            return 3;
        }

        if (selectedItem == null) {
            return 0;
        }

        return item.getProductId().equals(selectedItem.getProductId()) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductInfo product = items.get(position);
        ViewHolder holder;

        // Only "-1" rows get the title layout, which is made unclickable and disabled; rows of
        // types 0, 1 and 3 all use the product layout.
        if (convertView == null) {
            if (product.getProductId().equals("-1")) {
                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView =
                        inflater.inflate(LayoutRes2.product_grid_title, parent, false);
                convertView.setClickable(false);
                convertView.setEnabled(false);
                holder = new TitleViewHolder();
                holder.initViews(convertView);
            } else {
                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(LayoutRes2.partial_share_product_item, parent, false);
                holder = new ProductViewHolder();
                holder.initViews(convertView);
            }
            convertView.setTag(holder);
        } else {
            // On reuse, the tag is cast to the holder class that matches the row id. This holds
            // because the list recycles views only within one view type.
            if (product.getProductId().equals("-1")) {
                holder = (TitleViewHolder) convertView.getTag();
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }
        }

        holder.bind(product);
        return convertView;
    }
}
