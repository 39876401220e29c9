/*
 * Product row for sharing: it inflates a thumbnail, name, price and a check frame, and setData
 * fills them from a ProductInfo. setCheck switches the check frame's foreground between on and off
 * drawables, and setData drives it from the product's enabled flag.
 */
package com.skplanet.ec2sdk.view.chat;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.ProductInfo;
import com.squareup.picasso.Picasso;

public class ShareProductItemView extends LinearLayout {

	ImageView thumbView;
	TextView nameView;
	TextView priceView;
	FrameLayout checkView;
	Context context;

	public ShareProductItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(LayoutRes2.partial_share_product_item, this);

		thumbView = (ImageView) findViewById(ViewIds.product_thumb);
		nameView = (TextView) findViewById(ViewIds.product_name);
		priceView = (TextView) findViewById(ViewIds.product_price);
		checkView = (FrameLayout) findViewById(ViewIds.product_check);
	}

	/**
	 * From Lollipop on, the getDrawable overload taking a theme is used with null; older versions
	 * use the one-argument form.
	 */
	public void setCheck(boolean check) {
		if (check) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				checkView.setForeground(getResources().getDrawable(DrawableRes2.share_check_on, null));
			} else {
				checkView.setForeground(getResources().getDrawable(DrawableRes2.share_check_on));
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				checkView.setForeground(getResources().getDrawable(DrawableRes2.share_check_off, null));
			} else {
				checkView.setForeground(getResources().getDrawable(DrawableRes2.share_check_off));
			}

		}
	}

	public void setData(ProductInfo product) {
		// The thumbnail loads asynchronously into thumbView.
		Picasso.with(context.getApplicationContext()).load(product.getProductThumb()).into(thumbView);
		nameView.setText(product.getProductName());

		// An all-digit price is formatted with the price resource, e.g. "15000" is parsed to 15000
		// and passed to the format. An empty string counts as all digits but fails to parse, as
		// does a number beyond int range; both are shown as given, as is any non-digit price.
		if(TextUtils.isDigitsOnly(product.getProductPrice())){
			//price format
			try {
				priceView.setText(String.format(context.getString(ResourceIds.tp_price_format),Integer.parseInt(product.getProductPrice())));
			} catch (NumberFormatException e) {
				priceView.setText(product.getProductPrice());
			}
		}else{
			priceView.setText(product.getProductPrice());
		}

		// Enabled products show the check-on drawable.
		setCheck(product.isEnabled());
	}
}
