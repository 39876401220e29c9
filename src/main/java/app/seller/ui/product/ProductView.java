/*
 * Contract for product item views: look up child views once, then bind each item.
 */
package app.seller.ui.product;

import android.view.View;

import com.skplanet.ec2sdk.data.ChatData.ProductInfo;

public interface ProductView {
    void initViews(View parent);

    void bind(ProductInfo item);
}
