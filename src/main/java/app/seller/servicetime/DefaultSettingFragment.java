/*
 * Shows a fixed list of buyer settings and passes the chosen page to the host activity, which must
 * implement ServiceTimeListener. MenuAdapter builds each row from MENU_PAGES and MENU_LABELS at
 * the same position. onListItemClick passes the MENU_PAGES entry at that position to
 * onSettingChanged, and the header's left button calls onBack.
 */
package app.seller.servicetime;

import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.ui.list.ListFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.skplanet.ec2sdk.activity.TalkPlusSettingActivity.SettingPage;
import com.skplanet.ec2sdk.view.ViewHeader;

/**
 * 설정 기본 화면. Opened when the settings screen starts without a page (from the buyer's room
 * list); each row hands its page to the host activity.
 */
public class DefaultSettingFragment extends ListFragment {
    /**
     * Rows in display order, each with the label at the same index of MENU_LABELS.
     */
    private static final SettingPage[] MENU_PAGES = {
            SettingPage.SET_BUYER_PROFILE,
            SettingPage.SET_ALARM,
            SettingPage.SHOW_BLOCK_SELLER
    };
    /**
     * Must stay the same length as MENU_PAGES, because getCount uses MENU_PAGES.length and getView
     * indexes this array with the same position.
     */
    private static final int[] MENU_LABELS = {
            ResourceIds.tp_buyer_setting_item0,
            ResourceIds.tp_buyer_setting_item1,
            ResourceIds.tp_buyer_setting_item2
    };

    ServiceTimeListener host;

    public class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MENU_PAGES.length;
        }

        @Override
        public Object getItem(int position) {
            return MENU_PAGES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is given; the label is set every
                // time, so a reused row shows the text for its new position.
                convertView = LayoutInflater.from(getContext()).inflate(LayoutRes2.buyer_setting_item, parent, false);
            }
            TextView menuText = (TextView) convertView.findViewById(ViewIds.textview_menu);
            menuText.setText(MENU_LABELS[position]);
            return convertView;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the hosting activity doesn't implement
        // ServiceTimeListener.
        host = (ServiceTimeListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setAdapter(new MenuAdapter());

        // The header comes from BlockedSellerFragment's shared builder with the setting title, and
        // it is added to the base layout's top area.
        ViewHeader header = BlockedSellerFragment.createHeader(this, ResourceIds.tp_setting);
        header.setOnHeaderLeftClickListener(new ViewHeader.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                host.onBack();
            }
        });
        getTopLayout().addView(header);

        return view;
    }

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        // position matches the adapter's getItem, so the page sent is the one whose label was
        // tapped.
        host.onSettingChanged(MENU_PAGES[position]);
    }
}
