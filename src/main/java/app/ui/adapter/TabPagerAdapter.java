/*
 * Supplies a single tab holding IssueCouponFragment for the given seller and buyer, plus the tab
 * layout that PageSlidingTapStrip inflates for it. Fragments are cached by position in a
 * SparseArray, so getItem and getFragmentAt return the same instance once it exists.
 */
package app.ui.adapter;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.res.LayoutRes2;
import app.coupon.ui.IssueCouponFragment;

import com.skplanet.ec2sdk.view.PageSlidingTapStrip;

public class TabPagerAdapter extends FragmentPagerAdapter implements PageSlidingTapStrip.TabLayoutProvider {
    private SparseArray<Fragment> fragments = null;
    private String seller;
    private String buyer;

    public TabPagerAdapter(FragmentManager fm, String seller, String buyer) {
        super(fm);
        fragments = new SparseArray<>();
        this.seller = seller;
        this.buyer = buyer;
    }

    @Override
    public int getCount() {
        // Only one tab exists, so only position 0 is ever requested.
        return 1;
    }

    @Override
    public int getTabLayout(final int position) {
        switch (position){
            case 0:
                return LayoutRes2.item_tab_coupon_issue;
            default:
                return -1;
        }
    }

    /**
     * Returns null until getItem has created the fragment at that position.
     */
    public Fragment getFragmentAt(int position) {
        return fragments.get(position);
    }

    @Override
    public Fragment getItem(int pos) {
        // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment for
        // the page; the cache also lets getFragmentAt reach the instance.
        Fragment fragment = fragments.get(pos);
        if (fragment == null) {
            switch (pos) {
                case 0:
                    fragment = IssueCouponFragment.newInstance(seller, buyer);
                    break;
            }

            fragments.append(pos, fragment);
        }

        return fragment;
    }
}
