/*
 * Link preview card: loadPreview remembers the URL and asks OpenGraphLoader for its Open Graph
 * data. The response is applied only if it belongs to the latest URL and has both an image URL and
 * a title. Picasso then loads the image resized to 300x150 dp, center-cropped and transformed, the
 * title and the URL's domain are set, and the image and title are shown. hide sets this view and
 * both parts GONE, while show only makes the two parts visible.
 */
package com.skplanet.ec2sdk.view.chat;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;
import app.chat.room2.EventBus;
import app.opengraph.OpenGraphData;
import app.opengraph.OpenGraphLoader;
import app.util.CookieUtils;
import app.util.DimenUtils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.skplanet.ec2sdk.view.ImageTransformBuilder;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/** Shows the Open Graph preview (image, title and domain) of a URL */
public class OpenGraphView extends LinearLayout {
	private Context context;
	private String url;

	private ImageView thumbnail;
	private LinearLayout titleLayout;
	private TextView titleView;
	private TextView domainView;

	@Keep
	public OpenGraphView(Context context) {
		this(context, null);
	}

	@Keep
	public OpenGraphView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		inflateViews();
	}

	/**
	 * Returns false and leaves the child fields null when no inflater is available.
	 */
	private boolean inflateViews() {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutInflater == null) {
			return false;
		}

		layoutInflater.inflate(LayoutRes2.layout_opengraph, this);

		thumbnail = (ImageView) findViewById(ViewIds.imageview_opengraph);
		titleLayout = (LinearLayout) findViewById(ViewIds.layout_title);
		titleView = (TextView) findViewById(ViewIds.textview_opengraph_title);
		domainView = (TextView) findViewById(ViewIds.textview_opengraph_domain);

		return true;
	}

	/**
	 * No border width, and an 11 dp radius on the corners at indexes 0 and 1.
	 */
	private Transformation createImageTransform() {
		ImageTransformBuilder b = new ImageTransformBuilder();

		b.setContext(getContext());
		b.setBorderColor(Color.GRAY);
		b.setBorderWidth(0);
		b.setCornerRadiusDp(0, 11);
		b.setCornerRadiusDp(1, 11);

		return b.circleTransform();
	}

	//@formatter:off
	public void hide() {
		setVisibility(View.GONE);
		thumbnail.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
	}

	public String getUrl() {
		return url; } //@formatter:on

	public void loadPreview(final String url) {
		this.url = url;

		OpenGraphLoader.fetch(url, new OpenGraphLoader.ResponseCallback<OpenGraphData>() {
			@Override
			public void onResponse(@Nullable OpenGraphData data) {
				// Drops stale responses: after loadPreview(A) then loadPreview(B), the answer for
				// A finds url set to B and is ignored.
				if (!TextUtils.equals(url, OpenGraphView.this.url)) {
					return;
				}

				if (data == null) {
					return;
				}

				// Both an image URL and a title are needed; missing either leaves the view
				// unchanged.
				boolean empty = TextUtils.isEmpty(data.getImageUrl());
				empty |= TextUtils.isEmpty(data.getTitle());

				if (empty) {
					return;
				}

				// The placeholder shows until the image loads.
				RequestCreator transform = Picasso.with(context)
						.load(data.getImageUrl())
						.placeholder(DrawableRes2.tp_img_no_ec2);

				transform.resize(DimenUtils.dp(300), DimenUtils.dp(150))
						.centerCrop();

				transform.transform(createImageTransform()).into(thumbnail);

				titleView.setText(data.getTitle());
				// The domain comes from the requested URL, not from the response.
				domainView.setText(CookieUtils.extractDomain(url));

				show();

				((EventBus) null).getInstance().fire(227);
			}
		});
	}

	//@formatter:off
	public void show() {
		thumbnail.setVisibility(View.VISIBLE);
		titleLayout.setVisibility(View.VISIBLE);
	} //@formatter:on

}
