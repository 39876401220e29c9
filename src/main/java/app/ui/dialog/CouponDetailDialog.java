/*
 * Shows one coupon's details in a dialog fragment. newInstance stores the coupon in the arguments
 * under "coupon_data". onCreateDialog builds the themed dialog and sets its layout, then
 * bindCoupon reads the coupon back from those arguments to fill the text views and wire the OK
 * button. The OK tap is handed to whatever listener was set through setActionListener.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.res.LayoutRes2;
import app.res.StyleRes;
import app.res.ViewIds;

import com.skplanet.ec2sdk.data.Coupon;

public class CouponDetailDialog extends DialogFragment {

    /**
     * Receives the tapped OK view; the dialog itself does not dismiss on that tap, so closing is
     * left to the receiver.
     */
    public interface CouponActionListener {
        void onAction(View action);
    }

    private CouponActionListener listener;

    public CouponDetailDialog() {

    }

    /**
     * Must run after setContentView, since every view is looked up in the dialog's layout. With no
     * coupon in the arguments nothing is filled and the OK button gets no click handler.
     */
    private void bindCoupon(Dialog dialog) {
        Coupon coupon = (Coupon) getArguments().getParcelable("coupon_data");
        if (coupon == null) {
            return;
        }
        ((TextView) dialog.findViewById(ViewIds.coupon_no)).setText(coupon.couponId);
        ((TextView) dialog.findViewById(ViewIds.coupon_name)).setText(coupon.name);
        ((TextView) dialog.findViewById(ViewIds.coupon_kind)).setText(coupon.kind);
        ((TextView) dialog.findViewById(ViewIds.coupon_discount)).setText(coupon.getDiscountText());
        ((TextView) dialog.findViewById(ViewIds.coupon_count)).setText(coupon.remainQty);
        ((TextView) dialog.findViewById(ViewIds.coupon_date)).setText(coupon.getIssuePeriodText());
        ((TextView) dialog.findViewById(ViewIds.coupon_expire_date)).setText(coupon.getDateText());
        ((TextView) dialog.findViewById(ViewIds.coupon_issue_object)).setText(coupon.issuerName);
        ((TextView) dialog.findViewById(ViewIds.coupon_dup_dsc_yn)).setText(coupon.duplicateDiscount);
        ((TextView) dialog.findViewById(ViewIds.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener is not restored when the fragment is re-created, so it may be null here.
                if (listener != null) {
                    listener.onAction(view);
                }
            }
        });
    }

    /**
     * The coupon goes into the arguments rather than a field, so it is still there when the
     * framework re-creates the fragment with the screen.
     */
    public static CouponDetailDialog newInstance(Coupon cp) {

        CouponDetailDialog frag = new CouponDetailDialog();
        Bundle args = new Bundle();
        args.putParcelable("coupon_data", cp);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Until this is called, OK taps are ignored.
     */
    public void setActionListener(CouponActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        Dialog dialog = new Dialog(getActivity(), StyleRes.CustomDialogTheme);
        dialog.setContentView(LayoutRes2.dialog_coupon_detail);
        // Touching outside the window closes the dialog without reaching the listener.
        dialog.setCanceledOnTouchOutside(true);
        bindCoupon(dialog);
        return dialog;
    }


}
