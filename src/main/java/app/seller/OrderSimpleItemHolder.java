/*
 * Holds the views of one order row and fills them from an Order. init must run once on the
 * inflated row before bind, because bind writes to the views that init finds. After that, bind can
 * run again for each order the recycled row shows. Both buttons share one click listener that
 * forwards the pressed view to the adapter's ViewClickListener, and the Order stored as each
 * button's tag tells the receiver which row was clicked.
 */
package app.seller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ViewIds;
import app.ui.adapter.OrderSimpleAdapter;

import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.data.order.OrderOption;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

/**
 * One row of OrderSimpleAdapter (layout order_list_item). The detail and send buttons carry the
 * bound order as their tag and report clicks to the adapter's listener.
 */
public class OrderSimpleItemHolder {

    Context context;
    OrderSimpleAdapter.ViewClickListener listener;

    TextView orderNumberText;
    TextView orderDateText;
    TextView productNameText;
    TextView priceText;
    ImageView thumbView;
    View detailButton;
    View sendButton;

    public OrderSimpleItemHolder(Context context, OrderSimpleAdapter.ViewClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void init(View view) {
        orderNumberText = (TextView) view.findViewById(ViewIds.textview_order_num);
        orderDateText = (TextView) view.findViewById(ViewIds.textview_order_date);
        productNameText = (TextView) view.findViewById(ViewIds.textview_product);
        priceText = (TextView) view.findViewById(ViewIds.textview_order_price);
        thumbView = (ImageView) view.findViewById(ViewIds.imageview_product);
        detailButton = view.findViewById(ViewIds.btn_detail);
        sendButton = view.findViewById(ViewIds.btn_send);

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves the buttons doing nothing instead of throwing.
                if (listener != null) {
                    listener.onViewClick(v);
                }
            }
        };
        detailButton.setOnClickListener(click);
        sendButton.setOnClickListener(click);
    }

    public void bind(Order order) {
        // The tags are reset on every bind, so a recycled row never reports the order it showed
        // before.
        detailButton.setTag(order);
        sendButton.setTag(order);

        orderNumberText.setText(order.getOrderNo());
        // Dates come as "yyyy-MM-dd" and are shown as "yyyy.MM.dd".
        orderDateText.setText(TextUtils.isEmpty(order.getOrderDate()) ? "" : order.getOrderDate().replace("-", "."));
        productNameText.setText(order.getProductName());

        // The first option carries the order price.
        List<OrderOption> options = order.getOptions();
        // A null or empty option list leaves the price blank.
        String price = (options != null && options.size() > 0) ? options.get(0).getOrdPrice() : "";
        // Only plain digit strings are formatted: "12000" becomes "12,000원", while "12,000" or
        // "-500" fail isDigitsOnly and show nothing.
        if (!TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price)) {
            priceText.setText(String.format(Locale.KOREAN, "%,d원", Long.parseLong(price)));
        } else {
            priceText.setText("");
        }

        if (!TextUtils.isEmpty(order.getProductThumb())) {
            // The image is requested only when a thumbnail url is present.
            Picasso.with(context.getApplicationContext()).load(order.getProductThumb()).into(thumbView);
        }
    }
}
