/*
 * Splits the emoticon list from EmoticonHelper into pages for the ViewPager, once, on the first
 * call. It also keeps the dot indicator on the page shown. The click listener may be set before or
 * after the pages exist: it is stored, and it is passed to the adapter whenever both are present.
 */
package com.skplanet.ec2sdk.view.chat.attach;

import app.emoticon.EmoticonHelper;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;
import app.ui.emoticon.EmoticonPagerAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.skplanet.ec2sdk.data.CachedImage;
import com.skplanet.ec2sdk.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Emoticon pages with a dot indicator. Each page holds up to PAGE_SIZE emoticons and ends with the
 * "del" item, which the input bar treats as a backspace.
 */
public class EmoticonAttachView extends LinearLayout {

    private static final int PAGE_SIZE = 20;

    ViewPager viewPager;
    ViewPagerIndicator indicator;
    EmoticonPagerAdapter adapter;
    OnEmoticonClickListener listener;

    public interface OnEmoticonClickListener {
        void onEmoticonClick(CachedImage emoticon);
    }

    public EmoticonAttachView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.layout_attach_emoticon, this);

        viewPager = (ViewPager) findViewById(ViewIds.emoticon_viewpager);
        indicator = (ViewPagerIndicator) findViewById(ViewIds.indicator_view);
        // The indicator follows each swipe; loadEmoticons tells it the page count.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setSelect(position);
            }
        });
    }

    /**
     * Builds the pages the first time the panel opens; later calls keep them.
     */
    public void loadEmoticons() {
        // An empty emoticon list still makes an adapter with no pages, so later calls also return
        // here.
        if (adapter != null) {
            return;
        }
        List<CachedImage> emoticons = EmoticonHelper.getInstance(getContext()).getEmoticons();

        // Pages are keyed 0, 1, 2 and so on in order, because each page is put under the map's
        // current size.
        Map<Integer, List<CachedImage>> panelMap = new HashMap<>();
        for (int start = 0; start < emoticons.size(); start += PAGE_SIZE) {
            // The slice is copied, so adding the delete item leaves the helper's list untouched.
            // With 45 emoticons, pages start at 0, 20 and 40 and hold 20, 20 and 5 emoticons, each
            // followed by the delete item, which makes 3 pages.
            List<CachedImage> page = new ArrayList<>(emoticons.subList(start, Math.min(start + PAGE_SIZE, emoticons.size())));
            CachedImage del = new CachedImage();
            del.setKey("del");
            del.setResourceId(DrawableRes2.tp_btn_emoticon_del);
            page.add(del);
            panelMap.put(panelMap.size(), page);
        }

        adapter = new EmoticonPagerAdapter(getContext(), panelMap);
        // Hands over a listener that was set before the pages existed; it is null if none was set.
        adapter.setOnEmoticonClickListener(listener);
        viewPager.setAdapter(adapter);
        indicator.setAdapter(panelMap.size());
    }

    public void setOnEmoticonClickListener(OnEmoticonClickListener listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.setOnEmoticonClickListener(listener);
        }
    }
}
