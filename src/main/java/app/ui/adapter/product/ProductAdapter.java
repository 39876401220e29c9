/*
 * Adapts one seller card's product list for an AdapterView, with one of two row layouts per
 * product. getView picks the layout and a matching ProductView holder (ProductViewHolder or
 * EmptyProductView) from getItemViewType. It keeps the holder in the row's tag and binds the row's
 * ProductInfo through it on every call, recycled or not. setItems swaps the list and redraws.
 */
package app.ui.adapter.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import app.res.LayoutRes2;
import app.seller.ui.product.EmptyProductView;
import app.seller.ui.product.ProductView;
import app.seller.ui.product.ProductViewHolder;

import com.skplanet.ec2sdk.data.ChatData.ProductInfo;

/**
 * Product thumbnails of one seller card. The placeholder product with id "-1" (SellerInfo.getProducts
 * appends it after ten products) is view type 1, the "more" cell; every other product is type 0.
 */
public class ProductAdapter extends BaseAdapter {
    private final Context context;
    private List<ProductInfo> items;

    public ProductAdapter(Context context, List<ProductInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<ProductInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no cells.
        return items == null ? 0 : items.size();
    }

    @Override
    public ProductInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the list keeps recycled rows of
        // each layout apart and never hands a "more" row to a product position.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return "-1".equals(getItem(position).getProductId()) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductView holder;
        if (convertView == null) {
            boolean product = getItemViewType(position) == 0;
            convertView = LayoutInflater.from(context).inflate(product
                    ? LayoutRes2.seller_list_item_product : LayoutRes2.seller_list_item_product_more, parent, false);
            holder = product ? new ProductViewHolder() : new EmptyProductView();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            // The recycled view came from a row of the same view type, so its tag holds the
            // matching holder kind and the cast succeeds.
            holder = (ProductView) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }
}
