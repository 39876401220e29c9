/*
 * A ProductView that does nothing, used where a product item needs no view setup or binding.
 */
package app.seller.ui.product;

import android.view.View;

import com.skplanet.ec2sdk.data.ChatData.ProductInfo;

public class EmptyProductView implements ProductView {
    @Override
    public void initViews(View parent) {
        // no-op
    }

    @Override
    public void bind(ProductInfo item) {
        // no-op
    }
}
