/*
 * Pages through a ChatItemSource, building one PhotoViewerFragment per MediaItem from its path,
 * title, names, orientation and size. FragmentStatePagerAdapter keeps only nearby fragments and
 * saves the state of the others. Because getItemPosition always returns POSITION_NONE, every page
 * is rebuilt when the data set changes.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.skplanet.ec2sdk.view.PhotoViewer.ChatItemSource;
import com.skplanet.ec2sdk.view.PhotoViewer.PhotoViewerFragment;
import com.skplanet.ec2sdk.view.gallery.album.MediaItem;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    private ChatItemSource itemSource;
    private int viewMode;

    public PhotoPagerAdapter(FragmentManager fm, ChatItemSource itemSource, int viewMode) {
        super(fm);
        this.viewMode = viewMode;
        this.itemSource = itemSource;
    }

    @Override
    public int getCount() {
        // With no source the pager shows zero pages; otherwise the count works out to
        // itemSource.size(), e.g. 5 items give 5 pages.
        if (itemSource == null) return 0;

        int itemCount = itemSource.size();
        if (itemCount == 0) {
            return itemCount;
        }

        if (itemSource.size() - 0 >= 0) {
            itemCount = itemSource.size() + 0;
        } else {
            itemCount = 0;
        }
        return itemCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells ViewPager that no existing page keeps its position, so notifyDataSetChanged
        // recreates all fragments from the current source.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Fragment getItem(final int position) {
        if (itemSource != null) {

            MediaItem mediaItemInfo = itemSource.getItem(position);
            // A missing source or item returns null instead of a fragment.
            if (mediaItemInfo == null) return null;
            // The orientation is passed as the rotation degree, with width and height, so the
            // viewer can display the photo upright at its real size.
            int degree = mediaItemInfo.getOrientation();

            return PhotoViewerFragment.newInstance(
                    mediaItemInfo.getPath()
                    , mediaItemInfo.getTitle()
                    , mediaItemInfo.getFileName()
                    , viewMode
                    , mediaItemInfo.getDisplayName()
                    , false
                    , degree
                    , mediaItemInfo.getWidth()
                    , mediaItemInfo.getHeight());
        }
        return null;
    }
}
