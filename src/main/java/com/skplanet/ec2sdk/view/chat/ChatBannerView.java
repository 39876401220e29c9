/*
 * Custom LinearLayout that keeps a stack of text banners, each tagged coupon or network, and
 * displays only the most recently added one. addBanner pushes to the front of the list and
 * removeFirstBanner pops it; both then call updateBanner, which shows that banner's text or hides
 * the whole view when the list is empty. A click anywhere on the view reports the type of the
 * shown banner to the registered listener.
 */
package com.skplanet.ec2sdk.view.chat;

import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ChatBannerView extends LinearLayout {

    Context context;

    TextView bannerText;

    OnBannerClickListener listener;

    /**
     * Index 0 is the newest banner; it is the one displayed and the one a click reports.
     */
    List<Banner> banners;

    public ChatBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        banners = new ArrayList<>();
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.layout_chat_banner, this);

        bannerText = (TextView) findViewById(ViewIds.textview_banner);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setOnChatBannerListener is called are ignored.
                if (listener == null) {
                    return;
                }
                // Reports the type of the banner currently displayed, which updateBanner keeps in
                // sync with index 0.
                listener.onBannerClick(banners.get(0).getType());
            }
        });
    }

    public interface OnBannerClickListener {
        public void onBannerClick(BannerType type);
    }

    class Banner {
        private BannerType type;
        private String text;

        Banner(String text, BannerType type) {
            this.text = text;
            this.type = type;
        }

        public BannerType getType() {
            return type;
        }

        public String getText() {
            return text;
        }
    }

    public enum BannerType {
        coupon, network
    }

    // Shows the newest banner, or hides the view when none is left.
    private void updateBanner() {
        if (banners.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        bannerText.setText(banners.get(0).getText());
        setVisibility(View.VISIBLE);
    }

    public void removeFirstBanner() {
        if (banners.size() == 0) {
            return;
        }

        // Removing index 0 exposes the banner added before it, so banners come back in reverse
        // order of addition: after adding A then B, B is shown, and one removal shows A.
        banners.remove(0);
        updateBanner();
    }

    public void addBanner(String text, BannerType type) {
        Banner banner = new Banner(text, type);

        // Inserting at index 0 rather than appending makes the new banner the visible one
        // immediately.
        banners.add(0, banner);

        updateBanner();
    }

    public void setOnChatBannerListener(OnBannerClickListener listener) {
        this.listener = listener;
    }
}
