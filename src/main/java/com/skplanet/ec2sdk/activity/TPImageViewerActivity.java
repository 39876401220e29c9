/*
 * Shows a chat message's images full screen in a swipeable pager, opened on the image that was
 * tapped. onCreate reads the tapped URL and a Chat from the intent. parsePayload then walks the
 * Chat's etc JSON, and parseItem appends one URL per item to imageUrls. If that parse fails, the
 * list is reset to the tapped URL alone. ImageAdapter pages over imageUrls, so the list must be
 * filled before the adapter is set.
 */
package com.skplanet.ec2sdk.activity;

import app.res.ViewIds;
import app.res.LayoutRes2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.view.TPImageViewerItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TPImageViewerActivity extends FragmentActivity {
    ViewPager viewPager;
    ImageAdapter imageAdapter;
    List<String> imageUrls = new ArrayList<>();

    /**
     * Follows freedom.data[0].action[0].value.url and turns missing objects into empty ones. An
     * empty data or action array makes getJSONObject(0) throw, which ends the whole parse. Empty
     * URLs are skipped.
     */
    private void parseItem(JSONObject object) throws JSONException {
        JSONObject freedom = object.has("freedom") ? object.getJSONObject("freedom") : new JSONObject();
        JSONArray data = freedom.has("data") ? freedom.getJSONArray("data") : new JSONArray();
        JSONObject firstData = data.getJSONObject(0);
        JSONArray action = firstData.has("action") ? firstData.getJSONArray("action") : new JSONArray();
        JSONObject firstAction = action.getJSONObject(0);
        JSONObject value = firstAction.has("value") ? firstAction.getJSONObject("value") : new JSONObject();
        String url = value.has("url") ? value.getString("url") : "";
        if (!TextUtils.isEmpty(url)) {
            imageUrls.add(url);
        }
    }

    /**
     * Returns true once every item has parsed, even when there are no items. URLs added before a
     * failing item stay in imageUrls, so the caller has to clear them.
     */
    private boolean parsePayload(String payloadString) {
        try {
            JSONObject payload = new JSONObject(payloadString);
            JSONObject value = payload.has("payload") ? payload.getJSONObject("payload") : new JSONObject();
            JSONArray items = value.has("items") ? value.getJSONArray("items") : new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                parseItem(item);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * When the URL is not found this returns 0, the first page.
     */
    int indexOfUrl(String url) {
        // Gives the position of the first match; for example, url b in [a, b, c] gives 1.
        int index = 0;
        for (String thisUrl : imageUrls) {
            if (url.equals(thisUrl)) {
                return index;
            }
            index++;
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_gif_viewer);
        viewPager = (ViewPager)findViewById(ViewIds.viewpager_imageview);

        Intent intent = getIntent();
        String url = intent.getStringExtra("image_url");

        Chat chat = intent.getParcelableExtra("chat");
        String etc = chat.etc;
        boolean parse = parsePayload(etc);
        // On a failed parse the collected URLs are dropped and the pager shows just the tapped
        // image. For example, if items 1 and 2 were read but item 3 lacks data, both URLs are
        // discarded.
        if (!parse) {
            imageUrls.clear();
            imageUrls.add(url);
        }

        imageAdapter = new ImageAdapter();
        viewPager.setAdapter(imageAdapter);
        // A successful parse of zero items leaves the list empty, so no page is selected.
        if (imageUrls.size() > 0) {
            viewPager.setCurrentItem(indexOfUrl(url));
        }
        ImageButton closeButton = (ImageButton)findViewById(ViewIds.gallery_viewer_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TPImageViewerActivity.this.finish();
            }
        });
    }

    /**
     * Builds each page on demand as a TPImageViewerItem loaded with the URL at that position. The
     * page view itself is the key object, so destroyItem removes it and isViewFromObject compares
     * by identity.
     */
    public class ImageAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TPImageViewerItem item = new TPImageViewerItem(getApplicationContext());
            item.setImage(imageUrls.get(position));
            container.addView(item);
            return item;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }
    }
}
