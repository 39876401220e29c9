/*
 * Popup that inflates a fixed cart-info layout as soon as it is constructed and fills its text
 * view with a formatted delivery message; anchoring and showing come from PopupBuilder.
 */
package app.popup;

import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;

import android.content.Context;
import android.widget.TextView;

public class DeliveryPopup extends PopupBuilder {

    TextView deliveryView;

    public DeliveryPopup(Context context) {
        super(context);

        setupViews();

    }

    private void setupViews() {

        setContentLayout(LayoutRes2.cart_info_popup_view);

        deliveryView = (TextView) findView(ViewIds.textview_delivery);

    }

    @Override
    public void dismiss() {
        // Dismisses only while the window is showing, and swallows any exception.
        try {
            if(null != getPopupWindow() & getPopupWindow().isShowing())
                super.dismiss();
        } catch (Exception e) {
        }
    }

    public void showDeliveryMessage(String msg) {

        // msg fills the format argument of the string resource.
        String content = context.getString(ResourceIds.tp_cart_delivery_popup, msg);

        deliveryView.setText(content);
    }
}
