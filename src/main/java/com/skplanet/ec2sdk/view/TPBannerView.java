/*
 * Shows one banner image, picked at random from a list of Notice items, and reports clicks on it.
 * setBanner stores the list, chooses currentIndex, loads the image with Picasso and may recolor
 * the background. onClick later passes the notice at that same index to the BannerClickListener.
 */
package com.skplanet.ec2sdk.view;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.skplanet.ec2sdk.data.Notice;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;
import java.util.Random;

public class TPBannerView extends LinearLayout implements View.OnClickListener {

    ImageView bannerImage;
    Context context;
    List<Notice> banners;
    /**
     * Index in banners of the notice being shown; it changes only when a non-empty list is given.
     */
    int currentIndex = 0;

    BannerClickListener clickListener;

    public TPBannerView(Context context) {
        this(context, null);
    }

    public TPBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView();
    }

    private void initView() {
        LayoutInflater infalInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater nothing is inflated and bannerImage stays null.
        if (infalInflater == null) {
            return;
        }

        infalInflater.inflate(LayoutRes2.tp_layout_banner_view, this);

        bannerImage = (ImageView) findViewById(ViewIds.imageview_banner);
        bannerImage.setOnClickListener(this);
    }

    /**
     * Picasso shows the placeholder until the download finishes, then puts the image into
     * bannerImage; an empty or null URL leaves the current image as it is.
     */
    private void loadImage(String imageUrl) {
        // no url
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        RequestCreator requestCreator = Picasso.with(context).load(imageUrl);
        requestCreator.placeholder(DrawableRes2.default_banner);
        requestCreator.into(bannerImage);
    }

    @Override
    public void onClick(View v) {
        // No banner in the current list matches the shown image.
        if (banners == null || currentIndex >= banners.size()) {
            return;
        }
        clickListener.onBannerClick(banners.get(currentIndex));
    }

    public void setBanner(List<Notice> banners) {
        this.banners = banners;

        // An empty list is stored but nothing is shown; onClick then finds no notice at
        // currentIndex and returns.
        if (banners.size() == 0) {
            return;
        }

        // Example: with 3 banners, nextInt(3) gives 0, 1 or 2.
        currentIndex = new Random().nextInt(this.banners.size());
        Notice notice = banners.get(currentIndex);

        // The notice's title field is used as the image URL and its date field as the color
        // string.
        loadImage(notice.title);

        String backgroundColor = notice.date;
        if (!TextUtils.isEmpty(backgroundColor)) {
            try {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException otherwise; an invalid value is ignored and the previous
                // background stays.
                int color = Color.parseColor(backgroundColor);
                setBackgroundColor(color);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public void setBannerClickListener(BannerClickListener listener) {
        clickListener = listener;
    }

    public interface BannerClickListener {
        void onBannerClick(Notice banner);
    }
}
