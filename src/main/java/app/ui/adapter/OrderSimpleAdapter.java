/*
 * Lists orders through OrderSimpleItemHolder rows, with the holder recycled through each view's
 * tag. Each holder receives the adapter's click listener when it is created, so
 * setItemClickListener must be called before rows are first inflated for them to report clicks.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.res.LayoutRes2;
import app.seller.OrderSimpleItemHolder;

import com.skplanet.ec2sdk.data.order.Order;

import java.util.ArrayList;

public class OrderSimpleAdapter extends BaseAdapter {

    Context context;
    ArrayList<Order> orders;
    /**
     * Passed into each new holder's constructor; changing it later does not reach rows already
     * created.
     */
    ViewClickListener listener;

    public interface ViewClickListener {
        void onViewClick(View view);
    }

    public OrderSimpleAdapter(Context context, ArrayList<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    public void setItemClickListener(ViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(final int position) {
        return orders.get(position);
    }

    /**
     * Both overrides defer to BaseAdapter, which gives a single view type, so every recycled row
     * has the same holder type.
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(final int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Order order = orders.get(position);
        OrderSimpleItemHolder viewHolder = null;
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(LayoutRes2.order_list_item, null);
            if (view != null) {
                // The holder takes the listener current at this moment; rows reused later keep
                // that listener.
                viewHolder = new OrderSimpleItemHolder(context, listener);
                viewHolder.init(view);

                view.setTag(viewHolder);
            }
        } else {
            // A recycled row always has a holder in its tag, because every inflated row stores one
            // above.
            viewHolder = (OrderSimpleItemHolder) view.getTag();
        }

        viewHolder.bind(order);
        return view;
    }
}
