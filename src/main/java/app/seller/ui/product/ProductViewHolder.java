/*
 * Binds one product cell, showing the thumbnail through Picasso and the price as formatted text.
 * initViews must run first to resolve the two views that bind writes to.
 */
package app.seller.ui.product;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.util.TextHelper;

import com.skplanet.ec2sdk.data.ChatData.ProductInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ProductViewHolder implements ProductView {
    private ImageView productImage;
    private TextView priceText;

    @Override
    public void bind(ProductInfo item) {
        // The thumbnail is requested only when the URL is non-empty; the placeholder drawable is
        // shown while it loads.
        if (!TextUtils.isEmpty(item.getProductThumb())) {
            RequestCreator request = Picasso.with(productImage.getContext())
                    .load(item.getProductThumb());
            request.placeholder(DrawableRes2.tp_img_no_ec2);
            request.into(productImage);
        }
        // The price is formatted only when it is non-empty and all digits. For example, "12000" is
        // parsed to 12000 and passed as the sole argument to the tp_price_format1 string; "12,000"
        // is skipped.
        if (!TextUtils.isEmpty(item.getProductPrice())
                && TextUtils.isDigitsOnly(item.getProductPrice())) {
            final String price = String.format(TextHelper.getAppString(ResourceIds.tp_price_format1)
                    , Integer.parseInt(item.getProductPrice()));
            priceText.setText(price);
        }
    }

    @Override
    public void initViews(View parent) {
        productImage = (ImageView) parent.findViewById(ViewIds.imageview_product);
        priceText = (TextView) parent.findViewById(ViewIds.textview_price);
    }
}
