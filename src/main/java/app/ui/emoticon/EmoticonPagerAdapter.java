/*
 * Feeds emoticon panels to a ViewPager, one page per entry in panelMap. Each page is a new
 * EmoticonPanelView built from the image list stored under its position. The adapter registers
 * itself as each panel's item click listener and passes clicked emoticons on to the listener set
 * through setOnEmoticonClickListener.
 */
package app.ui.emoticon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.skplanet.ec2sdk.data.CachedImage;
import com.skplanet.ec2sdk.view.chat.attach.EmoticonAttachView;
import com.skplanet.ec2sdk.view.chat.attach.EmoticonPanelView;

import java.util.List;
import java.util.Map;

public class EmoticonPagerAdapter extends PagerAdapter implements EmoticonPanelView.OnContentPanelItemClickListener {

    private Context context;
    /**
     * Looked up by page position, so keys are expected to run from 0 to size minus 1; a missing
     * key hands the panel a null list.
     */
    private Map<Integer, List<CachedImage>> panelMap;
    private EmoticonAttachView.OnEmoticonClickListener clickListener;

    public EmoticonPagerAdapter(Context context, Map<Integer, List<CachedImage>> panelMap) {
        this.context = context;
        this.panelMap = panelMap;
    }

    public void setOnEmoticonClickListener(EmoticonAttachView.OnEmoticonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the panel that instantiateItem added, since that panel is also the page's key
        // object.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.panelMap.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its panel view, so the match is a plain identity check.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EmoticonPanelView emoticonPanelView = new EmoticonPanelView(this.context, this.panelMap.get(position));
        emoticonPanelView.setOnClickContentPanelItem(this);
        // Adds the panel to the container; it does not need to keep any order, since pages are
        // matched by object, not by child index.
        container.addView(emoticonPanelView, 0);
        return emoticonPanelView;
    }

    @Override
    public void onContentPanelItemClick(CachedImage emoticon) {
        // Clicks are dropped until a listener is set.
        if (this.clickListener != null) {
            this.clickListener.onEmoticonClick(emoticon);
        }
    }
}
