package app.talk.core.adapter.pager;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.chat.room.RoomListFragment;
import app.chat.room.SellerListFragment;
import app.chat.room.SellerMoreFragment;
import app.res.ChatConfig;
import app.res.LayoutRes2;

import com.skplanet.ec2sdk.view.PageSlidingTapStrip;

/**
 * The two main tabs: ROOM (the room list) and SELLER: the seller page in a seller room ("04"),
 * else the buyer's seller list. Fragments are
 * cached by position, so findFragment returns null for a page getItem has not built yet.
 */
public class TabPagerAdapter extends FragmentPagerAdapter implements PageSlidingTapStrip.TabLayoutProvider {
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getTabLayout(final int position) {
        switch (position) {
            case 0:
                return LayoutRes2.item_tab_chat;
            default:
                return LayoutRes2.item_tab_more;
        }
    }

    public Fragment findFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment fragment = fragments.get(pos);
        if (fragment == null) {
            fragment = pos == 0 ? RoomListFragment.newInstance()
                    : ChatConfig.isSellerRoom() ? SellerMoreFragment.newInstance() : SellerListFragment.newInstance();
            fragments.put(pos, fragment);
        }
        return fragment;
    }
}
