/*
 * A frame that inflates the empty-list layout into itself and exposes its description text through
 * setDescriptionTextview. The text view is found once at construction, so the setter can be called
 * any time afterwards.
 */
package com.skplanet.ec2sdk.view.fragment.seller.sellerList;

import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SellerListEmptyView extends FrameLayout {
    Context context;
    TextView descriptionText;

    public SellerListEmptyView(@NonNull Context context) {
        this(context, null);
    }

    public SellerListEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this view as root so that textview_description becomes a descendant that
        // findViewById can reach.
        inflater.inflate(LayoutRes2.list_seller_empty_layout, this);
        this.descriptionText = findViewById(ViewIds.textview_description);
    }

    public void setDescriptionTextview(String text) {
        this.descriptionText.setText(text);
    }
}
