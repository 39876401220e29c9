/*
 * Shows a dimmed, cancelable popup that holds a single permission-guide image with a close control
 * that dismisses it. The image is sized in density-independent pixels and enlarged on large
 * screens.
 */
package com.renvadex.seller.v2.activity;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renvadex.seller.R;
import com.renvadex.seller.SellerOfficeApplication;

public class PermissionAgreeDialog extends Dialog {

    public PermissionAgreeDialog(Context context) {
        super(context, R.style.SmallPopup);
        // Dim 처리(Dialog 뒤 배경 어둡게)
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Dims the background to half strength; this only takes effect together with
        // FLAG_DIM_BEHIND added below.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = 0.50f;
        getWindow().setAttributes(layoutParams);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setContentView(R.layout.dialog_permission_agree);
        this.setCancelable(true);

        adjustLayout(context);

    }

    /**
     * Converts 296×485 dp to pixels for the current density and scales both by 1.5 on large
     * screens. For example, at density 2.0 the width is 592 px, or 888 px when large, and the cast
     * to int drops any fraction.
     */
    private void adjustLayout(Context context) {
        double base_dialog_view_width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 296, context.getResources().getDisplayMetrics());
        double base_dialog_view_height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 485, context.getResources().getDisplayMetrics());

        // Setting even a null listener marks the root view clickable, so taps on it are consumed
        // there.
        this.findViewById(R.id.rootView).setOnClickListener(null);
        ImageView img = (ImageView) findViewById(R.id.img);
        img.setImageResource(R.drawable.permission_pop);

        if (SellerOfficeApplication.isLargeScreen) {
            base_dialog_view_width = base_dialog_view_width * (1.5);
            base_dialog_view_height = base_dialog_view_height * (1.5);
        }

        img.getLayoutParams().width = (int) (base_dialog_view_width);
        img.getLayoutParams().height = (int) (base_dialog_view_height);
        img.requestLayout();

        this.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
