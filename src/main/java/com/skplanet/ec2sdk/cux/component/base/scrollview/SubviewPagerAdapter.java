/*
 * Feeds a ViewPager one page per JSON subview, building each page from its "Component" value when
 * the pager asks for it. Each page view is itself the key object returned to the pager, which is
 * why isViewFromObject compares identity and destroyItem can cast the key back to a view and
 * remove it.
 */
package com.skplanet.ec2sdk.cux.component.base.scrollview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.skplanet.ec2sdk.cux.component.basic.ComponentLayout;
import com.skplanet.ec2sdk.cux.component.basic.ImageTarget;
import com.skplanet.ec2sdk.io.json.JsonList;
import com.skplanet.ec2sdk.io.json.JsonObject;

public class SubviewPagerAdapter extends PagerAdapter {
    private Context context;
    private JsonList subviews;

    public SubviewPagerAdapter(Context context, JsonList subviews) {
        this.context = context;
        this.subviews = subviews;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public int getCount() {
        return this.subviews.size();
    }

    public Object instantiateItem(ViewGroup container, int position) {
        Object obj;
        JsonObject data = this.subviews.get(position).asMap();
        String viewType = data.optString("Component", "");
        int i = -1;
        // The hash picks a candidate and equals confirms it, so a different name with the same
        // hash falls through to the placeholder.
        switch (viewType.hashCode()) {
            case 70760763:
                if (viewType.equals("Image")) {
                    i = 1;
                    break;
                }
                break;
            case 2666181:
                if (viewType.equals("View")) {
                    i = 0;
                    break;
                }
                break;
        }
        switch (i) {
            // "View" pages are inserted at index 0 of the container, "Image" pages are appended,
            // and any other or missing component becomes an empty full-size view.
            case 0:
                ComponentLayout componentLayout = new ComponentLayout(this.context);
                componentLayout.setup(data, "", 0, 0, false);
                container.addView((View) componentLayout, 0);
                obj = componentLayout;
                break;
            case 1:
                ImageTarget imageTarget = new ImageTarget(this.context);
                imageTarget.setup(data);
                container.addView(imageTarget);
                obj = imageTarget;
                break;
            default:
                View view = new View(this.context);
                view.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 0.0f));
                container.addView(view, 0);
                obj = view;
                break;
        }
        return obj;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
