/*
 * Builds one SellerListView page per entry of a map from page position to seller list, each with
 * an empty view whose text depends on the position. Built pages are kept in pages from
 * instantiateItem until destroyItem, and updateData pushes new lists straight into them. Positions
 * 0 and 1 pass true as the page's third constructor argument, and other positions pass false. Tab
 * layouts and empty texts fall back to the favorite variant for any position from 2 up.
 */
package app.chat.core.ui.adapter.seller;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;
import java.util.Map;

import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.util.TextHelper;

import com.skplanet.ec2sdk.data.seller.SellerInfo;
import com.skplanet.ec2sdk.view.PageSlidingTapStrip;
import com.skplanet.ec2sdk.view.fragment.seller.sellerList.SellerListEmptyView;
import com.skplanet.ec2sdk.view.fragment.seller.sellerList.SellerListView;
import com.skplanet.ec2sdk.view.listener.ViewClickListener;

/**
 * Seller list pages keyed by position: 0 recent, 1 recommended, 2 favorite sellers. Pages 0 and 1
 * have tall rows with product lists (SellerListFragment.getItemHeight).
 */
public class SellerPagerAdapter extends PagerAdapter implements PageSlidingTapStrip.TabLayoutProvider {
    private Context context;
    /**
     * Looked up with Integer keys equal to the page position, so getCount is the map size and a
     * missing key gives the page a null list.
     */
    private Map<Integer, List<SellerInfo>> items;
    private ViewClickListener itemClickListener;
    private SparseArray<SellerListView> pages = new SparseArray<>();

    public SellerPagerAdapter(Context context, Map<Integer, List<SellerInfo>> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(ViewClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Pages already built get their new lists at once.
     */
    public void updateData(Map<Integer, List<SellerInfo>> items) {
        this.items = items;
        for (int i = 0; i < pages.size(); i++) {
            // Without getItemPosition overridden, PagerAdapter's default keeps existing pages, so
            // their lists are set here; notifyDataSetChanged then picks up a changed page count.
            pages.valueAt(i).setItems(items.get(pages.keyAt(i)));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getTabLayout(int position) {
        switch (position) {
            case 0:
                return LayoutRes2.item_tab_recent_seller;
            case 1:
                return LayoutRes2.item_tab_recommend_seller;
            default:
                return LayoutRes2.item_tab_favorite_seller;
        }
    }

    private int getEmptyText(int position) {
        switch (position) {
            case 0:
                return ResourceIds.tp_empty_recent_seller;
            case 1:
                return ResourceIds.tp_empty_recommend_seller;
            default:
                return ResourceIds.tp_empty_favorite_seller;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SellerListEmptyView emptyView = new SellerListEmptyView(context);
        emptyView.setDescriptionTextview(TextHelper.getAppString(getEmptyText(position)));
        SellerListView page = new SellerListView(context, true, position < 2, emptyView);
        page.setItems(items.get(position));
        page.setOnSellerListItemClickListener(itemClickListener);
        container.addView(page);
        // Remembered so updateData can refresh it; this replaces any page already stored for the
        // same position.
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages.remove(position);
    }
}
