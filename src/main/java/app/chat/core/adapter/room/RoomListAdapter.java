/*
 * Backs a room list with its own copy of ChatRoom items and binds each row in getView from the
 * room at that position; mode only decides whether the check image shows. setItems, clear,
 * removeItem and updateRoom change the list without calling notifyDataSetChanged, so the caller
 * redraws after them. Taps on a row's profile area reach the listener set by
 * setOnRoomClickListener.
 */
package app.chat.core.adapter.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.chat.room.RoomListFragment;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;
import app.util.DateUtil;

import com.skplanet.ec2sdk.data.RoomData.ChatRoom;

/**
 * Rows of the room list: title, last message, its time and the unread count. In check mode each
 * row shows its check box, whose state is the room's read flag (RoomListFragment flips it).
 */
public class RoomListAdapter extends BaseAdapter {

    public interface RoomClickListener {
        void onRoomClick(ChatRoom room);
    }

    private final Context context;
    private RoomListFragment.ListMode mode;
    private List<ChatRoom> items = new ArrayList<>();
    private RoomClickListener roomClickListener;

    public RoomListAdapter(Context context, RoomListFragment.ListMode mode) {
        this.context = context;
        this.mode = mode;
    }

    public void setOnRoomClickListener(RoomClickListener listener) {
        this.roomClickListener = listener;
    }

    public void setMode(RoomListFragment.ListMode mode) {
        this.mode = mode;
    }

    public void setItems(List<ChatRoom> rooms) {
        // Copies the list, so later changes to the caller's list do not show here, and removeItem
        // or updateRoom never touch it.
        this.items = new ArrayList<>(rooms);
    }

    public List<ChatRoom> getItems() {
        // Returns the adapter's own list, not a copy; changing it changes the rows.
        return items;
    }

    public void clear() {
        items.clear();
    }

    public void removeItem(String roomId) {
        // Only the first room with this id is removed; an unknown id changes nothing.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).roomId, roomId)) {
                items.remove(i);
                return;
            }
        }
    }

    /**
     * Moves the room with a new message to the top.
     */
    public void updateRoom(String roomId) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).roomId, roomId)) {
                // Removing and then adding at 0 keeps every other room's order: the room at index
                // 3 goes to 0, and those at 0 to 2 move down one.
                items.add(0, items.remove(i));
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A recycled row is rebound in full below, so every field is set on each call.
            view = LayoutInflater.from(context).inflate(LayoutRes2.fragment_room_item, parent, false);
        }
        final ChatRoom room = items.get(position);
        ((TextView) view.findViewById(ViewIds.textview_title)).setText(room.getDisplayTitle());
        ((TextView) view.findViewById(ViewIds.textview_content)).setText(room.getLastMessageText());
        // A time of 0 or less is treated as no last message time and shown as empty text.
        long time = room.getLastContentTime();
        ((TextView) view.findViewById(ViewIds.textview_time)).setText(time > 0 ? DateUtil.formatAmPm(new Date(time)) : "");

        TextView unread = (TextView) view.findViewById(ViewIds.text_unread_count);
        int count = 0;
        // A null or non-numeric unreadCount counts as 0 and hides the badge; a count of 150 shows
        // as 99+.
        try {
            count = Integer.parseInt(room.unreadCount);
        } catch (NumberFormatException ignored) {
        }
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

        ImageView check = (ImageView) view.findViewById(ViewIds.imageview_check);
        check.setVisibility(mode == RoomListFragment.ListMode.check ? View.VISIBLE : View.GONE);
        check.setImageResource(room.isRead() ? DrawableRes2.tp_checkbox_ec2_on : DrawableRes2.tp_checkbox_ec2_off);

        // A new listener is set on each bind so it holds this row's room, not the room a recycled
        // view showed before.
        view.findViewById(ViewIds.layout_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomClickListener != null) {
                    roomClickListener.onRoomClick(room);
                }
            }
        });
        return view;
    }
}
