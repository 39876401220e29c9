/*
 * Shows orders in a list with number, date, state, product name and price, and reports row clicks
 * through OrderClickListener. getView inflates a row once and keeps an OrderItemHolder in its tag.
 * The holder keeps the order it last bound, so the click handler set up in initViews reports
 * whichever order the row currently shows.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.res.LayoutRes2;
import app.res.ViewIds;

import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.data.order.OrderOption;

import java.util.List;
import java.util.Locale;

public class OrderListAdapter extends BaseAdapter {

    public interface OrderClickListener {
        void onOrderClick(Order order);
    }

    Context context;
    List<Order> orders;
    /**
     * Stays null until setOnOrderClickListener is called; the row click handler checks it on every
     * click.
     */
    OrderClickListener listener;

    public OrderListAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public Order getItem(int position) {
        return orders.get(position);
    }

    public void setOnOrderClickListener(OrderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderItemHolder viewHolder = null;
        View view = convertView;

        // Rows are inflated with the parent for layout params but not attached (false); the holder
        // is created once and recycled through the tag.
        if (view == null) {
            viewHolder = new OrderItemHolder();
            view = LayoutInflater.from(context).inflate(LayoutRes2.new_order_list_item, parent, false);
            viewHolder.initViews(view);

            view.setTag(viewHolder);
        } else {
            viewHolder = (OrderItemHolder) view.getTag();
        }

        viewHolder.bind(getItem(position));
        return view;
    }

    class OrderItemHolder {

        /**
         * Replaced on every bind, so the click listener created once in initViews always reports
         * the current order.
         */
        Order order;

        TextView orderNumberText;
        TextView orderDateText;
        TextView orderStateText;
        TextView productNameText;
        TextView priceText;

        public void bind(Order order) {
            this.order = order;
            orderNumberText.setText(order.getOrderNo());

            // Every "-" in the date becomes "."; an empty date leaves the text unchanged from the
            // row's previous use.
            if (!TextUtils.isEmpty(order.getOrderDate())) {
                orderDateText.setText(order.getOrderDate().replace("-", "."));
            }

            productNameText.setText(order.getProductName());
            List<OrderOption> options = order.getOptions();

            // Only the first option is used for state and price. An order with no options leaves
            // both fields unchanged.
            if (options.size() > 0) {
                orderStateText.setText(options.get(0).getOrdState());
                // A non-empty, all-digit price is grouped with commas, e.g. "35000" becomes "주문금액
                // : 35,000원"; any other value leaves the price text as it was.
                if (!TextUtils.isEmpty(options.get(0).getOrdPrice())
                        && TextUtils.isDigitsOnly(options.get(0).getOrdPrice())) {
                    String price = String.format(Locale.KOREAN
                            , "주문금액 : %,d원"
                            , Integer.parseInt(options.get(0).getOrdPrice()));
                    priceText.setText(price);
                }
            }
        }

        public void initViews(View view) {
            orderNumberText = (TextView) view.findViewById(ViewIds.textview_order_number);
            orderDateText = (TextView) view.findViewById(ViewIds.textview_order_date);
            orderStateText = (TextView) view.findViewById(ViewIds.textview_order_state);
            productNameText = (TextView) view.findViewById(ViewIds.textview_product);
            priceText = (TextView) view.findViewById(ViewIds.textview_price);

            // Set once per row view; the listener field is read at click time, so it can be
            // registered after rows exist.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOrderClick(order);
                    }
                }
            });
        }
    }
}
