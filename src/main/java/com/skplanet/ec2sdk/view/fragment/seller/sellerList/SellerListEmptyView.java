package com.skplanet.ec2sdk.view.fragment.seller.sellerList;

import app.chat.core.LayoutResources;
import app.chat.core.ViewResources;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Placeholder shown when a seller list has no entries. The caller supplies the description text.
 */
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
        inflater.inflate(LayoutResources.list_seller_empty_layout, this);
        this.descriptionText = findViewById(ViewResources.textview_description);
    }

    /**
     * Replaces the text from the inflated layout.
     */
    public void setDescriptionTextview(String text) {
        this.descriptionText.setText(text);
    }
}
