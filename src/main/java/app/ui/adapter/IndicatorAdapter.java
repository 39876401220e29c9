/*
 * Supplies one page-indicator dot per item to an AdapterView, picking the selected or normal dot
 * drawable from each item's selected flag. getView recycles rows through an IndicatorItemHolder
 * stored in the view's tag, so lookups happen only when a row is first inflated.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import com.skplanet.ec2sdk.view.ViewPagerIndicator;

import java.util.List;

public class IndicatorAdapter extends BaseAdapter {

    Context context;
    List<ViewPagerIndicator.Item> items;

    public IndicatorAdapter(final Context context, final List<ViewPagerIndicator.Item> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list is used by reference and is not copied, so changes to it show up after the next
        // data-set notification.
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        IndicatorItemHolder viewHolder;
        // A new row is inflated and gets a holder stored in its tag; a recycled row reuses the
        // holder from its tag.
        if (v == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, so layout params from the item layout's root are not
            // applied.
            v = inflater.inflate(LayoutRes2.layout_indicator_item, null);
            viewHolder = new IndicatorItemHolder();
            viewHolder.init(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (IndicatorItemHolder) v.getTag();
        }

        // Each bind sets the image in both cases, so a recycled dot never keeps the previous
        // state.
        viewHolder.bind(items.get(position));

        return v;
    }

    public class IndicatorItemHolder {
        private ImageView indicatorImage;

        public void init(View view) {
            indicatorImage = (ImageView) view.findViewById(ViewIds.indicater_item);
        }

        public void bind(ViewPagerIndicator.Item item) {
            if (item.selected) {
                indicatorImage.setImageResource(DrawableRes2.indicator_dot_sel);
            } else {
                indicatorImage.setImageResource(DrawableRes2.indicator_dot_nor);
            }
        }
    }
}
