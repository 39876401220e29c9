/*
 * One page of an image viewer: it inflates a layout that holds a TalkPlusImageView and loads a URL
 * into it. URLs that ImageUtil.isGifFile accepts go through the ImageLoader2 builder; all others
 * go through Picasso. Both paths show the same placeholder while loading.
 */
package com.skplanet.ec2sdk.view;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;
import app.util.ImageUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.skplanet.ec2sdk.view.imageview.ImageLoader2;
import com.skplanet.ec2sdk.view.imageview.ImageRequestBuilder;
import com.skplanet.ec2sdk.view.imageview.TalkPlusImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class TPImageViewerItem extends RelativeLayout {

    Context context;
    TalkPlusImageView imageView;

    public TPImageViewerItem(Context context) {
        this(context, null);
    }

    public TPImageViewerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.layout_imageviewer_item, this);

        imageView = (TalkPlusImageView) findViewById(ViewIds.imageview_viewer);
    }

    public void setImage(String url) {
        if( ImageUtil.isGifFile(url) ) {
            // GIFs take the ImageLoader2 path with withKeepAspect instead of Picasso.
            ImageRequestBuilder builder = ImageLoader2.getInstance(context).load(url);
            builder.withKeepAspect();
            builder.withPlaceholder(DrawableRes2.sample_profile);
            builder.intoView(imageView);
        } else {
            RequestCreator requestCreator = Picasso.with(context).load(url);
            requestCreator.placeholder(DrawableRes2.sample_profile);
            // fit waits until the view is measured and resizes the image to the view's bounds;
            // centerInside then scales it to fit fully inside them, keeping its aspect ratio.
            requestCreator.fit();
            requestCreator.centerInside();
            requestCreator.into(imageView);
        }
    }
}
