/*
 * Shows a list of SellerInfo as rows, each bound through a SellerCardView kept in the row's tag.
 * The card is built once per inflated row with the shared click listener and the spacing flag.
 * Each later getView call only stores the current seller under tp_seller_info and binds it to the
 * card.
 */
package app.chat.core.ui.adapter.seller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import app.res.LayoutRes2;
import app.res.ViewIds;
import app.seller.ui.SellerCardView;

import com.skplanet.ec2sdk.data.seller.SellerInfo;

/**
 * Rows of a seller list, one SellerCardView each (layout seller_list_item). Spaced lists are the
 * tall-row pages (SellerListFragment.headerHeight) and show each seller's product list. The divider
 * itself is drawn by SellerListView.
 */
public class SellerListAdapter extends BaseAdapter {
    private final Context context;
    private final boolean dividerSpaced;
    private List<SellerInfo> items = new ArrayList<>();
    private View.OnClickListener clickListener;

    public SellerListAdapter(Context context, boolean dividerEnabled, boolean dividerSpaced) {
        this.context = context;
        this.dividerSpaced = dividerSpaced;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setItems(List<SellerInfo> items) {
        // Keeps the caller's list itself, not a copy, so setFavorite changes the caller's
        // SellerInfo objects too.
        this.items = items;
    }

    /**
     * Gives the seller with this usn the favorite state and redraws the rows.
     */
    public void setFavorite(String usn, boolean favorite) {
        // Every seller with this usn changes, not just the first; usn must not be null, since
        // equals is called on it.
        for (SellerInfo item : items) {
            if (usn.equals(item.usn)) {
                item.setFavorite(favorite);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SellerInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SellerCardView card;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutRes2.seller_list_item, parent, false);
            card = new SellerCardView();
            card.initViews(convertView, false, dividerSpaced);
            // The listener is read only when a row is first inflated, so setClickListener must
            // come before the list draws its rows.
            card.setClickListener(clickListener);
            convertView.setTag(card);
        } else {
            card = (SellerCardView) convertView.getTag();
        }
        SellerInfo seller = getItem(position);
        // Stored under its own key, apart from the plain tag that holds the card, and refreshed on
        // every bind of a recycled row.
        convertView.setTag(ViewIds.tp_seller_info, seller);
        card.bind(seller);
        return convertView;
    }
}
