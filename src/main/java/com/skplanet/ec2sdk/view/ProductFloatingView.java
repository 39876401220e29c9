/*
 * A floating product card that toggles between two states. Collapsed, it shows only the maximize
 * button; expanded, it shows the info layout and the minimize button. The constructor inflates the
 * layout into this view and wires both buttons to onClick. setData fills the oval image, the name
 * and the formatted price from a ProductData.
 */
package com.skplanet.ec2sdk.view;

import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.InteractionData.ProductData;

public class ProductFloatingView extends RelativeLayout implements View.OnClickListener {
    Context context;
    ProductImageView productImage;
    TextView nameText;
    TextView priceText;
    ImageButton maximizeButton;
    ImageButton minimizeButton;
    LinearLayout infoLayout;
    public ProductFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(LayoutRes2.layout_product_floating, this);

        productImage = v.findViewById(ViewIds.imageview_product);
        nameText = v.findViewById(ViewIds.textview_name);
        priceText = v.findViewById(ViewIds.textview_price);
        maximizeButton = v.findViewById(ViewIds.button_maximize);
        minimizeButton = v.findViewById(ViewIds.button_minimize);
        infoLayout = v.findViewById(ViewIds.layout_product_info);

        maximizeButton.setOnClickListener(this);
        minimizeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch hides the pressed button and shows the other, so after a click exactly one
        // of the two buttons is visible.
        if(id == ViewIds.button_maximize){
            maximizeButton.setVisibility(GONE);
            infoLayout.setVisibility(VISIBLE);
            minimizeButton.setVisibility(VISIBLE);
        }else if(id == ViewIds.button_minimize){
            infoLayout.setVisibility(GONE);
            minimizeButton.setVisibility(GONE);
            maximizeButton.setVisibility(VISIBLE);
        }
    }

    public void setData(ProductData d){
        productImage.loadImage(d.getImageUrl(), ProductImageView.ImageShape.oval);
        nameText.setText(d.getName());
        // A null or empty price leaves the previous price text in place. Otherwise the price must
        // parse as an int, or Integer.parseInt throws NumberFormatException, and the number is
        // passed to the tp_price_format1 format string.
        if(!TextUtils.isEmpty(d.getPrice()))
            priceText.setText(String.format(context.getString(ResourceIds.tp_price_format1), Integer.parseInt(d.getPrice())));
    }
}
