/*
 * Shows a grid of menu entries that bindMenu picks from ChatConfig and the room, and reports the
 * tapped entry's MenuType to the listener. bindMenu rewrites the shared items list and then
 * notifies MenuAdapter, which draws each entry's icon and text straight from that list, so the
 * grid and the list stay in step. The list starts empty, so the grid shows nothing until bindMenu
 * runs.
 */
package com.skplanet.ec2sdk.view.chat.attach;

import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.RoomData.ChatRoom;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of attach menu items. The items depend on the side the app runs as and on the room part.
 */
public class MenuAttachView extends LinearLayout {

    GridView gridView;
    MenuAdapter adapter;
    /**
     * Shared by the adapter and the click handler; a grid position is an index into this list.
     */
    List<MenuType> items = new ArrayList<>();
    OnMenuClickListener listener;

    /**
     * Each entry pairs a drawable with a string resource. The order declared here is not the order
     * shown; bindMenu sets that.
     */
    public enum MenuType {
        picture(DrawableRes2.tp_ic_menu_photo, ResourceIds.tp_photo),
        camera(DrawableRes2.tp_ic_menu_camera, ResourceIds.tp_camera),
        regist_message(DrawableRes2.tp_ic_menu_words, ResourceIds.tp_chat_register_title),
        ask_other_product(DrawableRes2.tp_ico_menu_item, ResourceIds.tp_chat_ask_another_product),
        check_order_buyer(DrawableRes2.tp_ico_menu_order, ResourceIds.tp_order_check_title_buyer),
        recomm_product(DrawableRes2.tp_ic_menu_item, ResourceIds.tp_chat_recommend_product),
        check_order_seller(DrawableRes2.tp_ic_menu_order, ResourceIds.tp_order_check_title_seller),
        issue_coupon(DrawableRes2.tp_ic_menu_coupon, ResourceIds.tp_chat_issue_coupon),
        share_product(DrawableRes2.tp_ico_menu_new, ResourceIds.tp_chat_share_product),
        new_bot(DrawableRes2.tp_ico_menu_exit, ResourceIds.tp_end_concierge),
        help(DrawableRes2.tp_ico_menu_faq, ResourceIds.tp_help),
        new_concierge(DrawableRes2.tp_ico_menu_connect, ResourceIds.tp_new_concierge),
        show_like(DrawableRes2.tp_ico_menu_mywish, ResourceIds.tp_product_like),
        counselor(DrawableRes2.tp_ico_menu_call, ResourceIds.tp_talk_counselor),
        exhibition(DrawableRes2.tp_ic_menu_event, ResourceIds.tp_chat_exhibition),
        location(DrawableRes2.tp_ic_menu_location, ResourceIds.tp_chat_location);

        /**
         * Drawable resource id that MenuAdapter puts in the item's ImageView.
         */
        final int icon;
        /**
         * String resource id that MenuAdapter passes to setText.
         */
        final int text;

        MenuType(int icon, int text) {
            this.icon = icon;
            this.text = text;
        }
    }

    public interface OnMenuClickListener {
        void onMenuClick(MenuType type);
    }

    public MenuAttachView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.layout_attach_menu, this);

        gridView = (GridView) findViewById(ViewIds.gridview);
        adapter = new MenuAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position indexes items directly; this holds because the adapter's count
                    // and views come from the same list.
                    listener.onMenuClick(items.get(position));
                }
            }
        });
    }

    /**
     * The seller side gets its own tools. On the buyer side, friend and group rooms share
     * products, a bot room offers help, likes and a person to talk to (the seller's counselor when
     * the room names a seller), an operator room can go back to the bot, and a seller room asks
     * about products and orders.
     */
    public void bindMenu(String partId, ChatRoom room, String theme) {
        // Clearing first lets bindMenu run again for another room without entries piling up.
        items.clear();
        // The branches are tested in order, so on the seller side the seller tools are shown
        // whatever partId is.
        if (ChatConfig.isSellerRoom()) {
            addItems(MenuType.picture, MenuType.camera, MenuType.regist_message, MenuType.recomm_product,
                    MenuType.check_order_seller, MenuType.issue_coupon, MenuType.exhibition, MenuType.location);
        } else if (ChatConfig.isBuddyOrGroup(partId)) {
            addItems(MenuType.picture, MenuType.camera, MenuType.share_product);
        } else if (ChatConfig.isOperatorBot(partId)) {
            // A null room or an empty sellerId counts as no seller and gives new_concierge; a room
            // with a sellerId gives counselor.
            boolean hasSeller = room != null && !TextUtils.isEmpty(room.sellerId);
            addItems(MenuType.help, MenuType.show_like, hasSeller ? MenuType.counselor : MenuType.new_concierge);
        } else if (ChatConfig.isOperatorRoom(partId)) {
            addItems(MenuType.picture, MenuType.camera, MenuType.new_bot);
        } else {
            // Any part not matched above gets the default buyer menu of four entries.
            addItems(MenuType.picture, MenuType.camera, MenuType.ask_other_product, MenuType.check_order_buyer);
        }
        // Without this call the grid keeps the previous count and views.
        adapter.notifyDataSetChanged();
    }

    /**
     * Entries are appended in argument order, and that becomes their order in the grid.
     */
    private void addItems(MenuType... types) {
        for (MenuType type : types) {
            items.add(type);
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and its icon and text are set on every call, so a
            // reused view never keeps the old entry.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(LayoutRes2.layout_attach_menu_item, parent, false);
            }
            MenuType type = items.get(position);
            ((ImageView) view.findViewById(ViewIds.menu_imageview)).setImageResource(type.icon);
            ((TextView) view.findViewById(ViewIds.menu_name_textview)).setText(type.text);
            return view;
        }
    }
}
