/*
 * Fills a ListView with coupon rows, all inflated from one layout but with a different ViewStub
 * filled in by coupon type. getView inflates a row when none is recycled. A CouponViewHolder then
 * inflates the price or the rate stub, caches the row's views, and is stored in the row's tag. On
 * every call, bindData writes the coupon's texts and tags both buttons with the coupon. Clicks on
 * either button go to the listener set through setOnCouponClickListener, which can read the coupon
 * from the clicked view's tag.
 */
package app.ui.coupon;

import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.Coupon;

import java.util.ArrayList;

public class CouponListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Coupon> coupons;
    /**
     * May stay null; button clicks are then ignored.
     */
    CouponClickListener clickListener;

    public CouponListAdapter(Context context, ArrayList<Coupon> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    public void setOnCouponClickListener(CouponClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make ListView only recycle a row into a position of the same type. That
        // matters because a row's stub is inflated once, in init, and cannot be swapped later.
        return 2;
    }

    // Type "0" coupons use the price layout, all others the rate layout.
    @Override
    public int getItemViewType(int position) {
        String type = coupons.get(position).type;
        // Example: type "0" maps to view type 0 (price stub); "1" or any other string maps to 1
        // (rate stub).
        return type.equals("0") ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder viewHolder = null;
        Coupon coupon = coupons.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutRes2.coupon_list_item, null);

            viewHolder = new CouponViewHolder();
            // The coupon at this position only decides which stub gets inflated. A recycled row
            // keeps that choice, which getItemViewType keeps matching.
            viewHolder.init(coupon, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CouponViewHolder) convertView.getTag();
        }

        // Rebinding runs for both new and recycled rows, so recycled rows never show the previous
        // coupon's text.
        if (viewHolder != null) {
            viewHolder.bindData(coupon);
        }

        return convertView;
    }


    public interface CouponClickListener {
        void onCouponClick(View v);
    }

    /**
     * Inner class, so onClick can reach the adapter's current clickListener, including one set
     * after rows were created.
     */
    public class CouponViewHolder implements View.OnClickListener {
        private TextView imageText;
        private TextView titleText;
        private TextView descriptionText;
        private TextView dateText;
        private LinearLayout detailButton;
        private LinearLayout issueButton;

        private View inflatedView;
        private ViewStub priceStub;


        public void init(Coupon coupon, View parentView) {
            if (coupon.type.equals("0")) {
                priceStub = (ViewStub) parentView.findViewById(ViewIds.coupon_price_stub);
            } else {
                priceStub = (ViewStub) parentView.findViewById(ViewIds.coupon_rate_stub);
            }

            // A ViewStub can be inflated only once, because it replaces itself in the hierarchy;
            // that is why this runs only when a row is first created.
            this.inflatedView = priceStub.inflate();
            // The discount text lives inside the inflated stub layout; the remaining views are
            // looked up in the row itself.
            this.imageText = (TextView) inflatedView.findViewById(ViewIds.coupon_image_text);
            this.titleText = (TextView) parentView.findViewById(ViewIds.coupon_title_text);
            this.descriptionText = (TextView) parentView.findViewById(ViewIds.coupon_description);
            this.dateText = (TextView) parentView.findViewById(ViewIds.coupon_date);
            this.detailButton = (LinearLayout) parentView.findViewById(ViewIds.btn_detail);
            this.issueButton = (LinearLayout) parentView.findViewById(ViewIds.btn_issue);

            detailButton.setOnClickListener(this);
            issueButton.setOnClickListener(this);
        }

        public void bindData(Coupon coupon) {
            imageText.setText(coupon.getDiscountText());
            titleText.setText(coupon.name);
            descriptionText.setText(coupon.getMaxDiscountText());
            dateText.setText(coupon.getDateText());
            // Tagging the buttons with the coupon lets the click listener tell which coupon's
            // button was pressed.
            detailButton.setTag(coupon);
            issueButton.setTag(coupon);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onCouponClick(v);
            }
        }
    }
}
