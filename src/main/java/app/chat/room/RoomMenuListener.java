/*
 * Handles a choice from a room's long-press menu by comparing the chosen text with resource
 * strings. The push items turn the room's alarm off or on through the fragment. The exit item
 * opens an OK/cancel warning dialog whose RoomLeaveDialogListener calls the fragment's leaveRoom
 * on OK.
 */
package app.chat.room;

import app.res.ResourceIds;
import app.ui.dialog.MenuListDialogFragment;
import app.ui.dialog.MessageDialog;

import com.skplanet.ec2sdk.data.RoomData.ChatRoom;

import java.util.ArrayList;

class RoomMenuListener implements MenuListDialogFragment.OnMenuItemListener {
    /**
     * Holds the warning message lines passed to the exit confirmation dialog.
     */
    ArrayList<String> items;
    final MenuListDialogFragment menuConfig;
    final ChatRoom room;
    final RoomListFragment fragment;

    RoomMenuListener(final RoomListFragment fragment, MenuListDialogFragment dialog, final ChatRoom room) {
        this.fragment = fragment;
        this.menuConfig = dialog;
        this.room = room;
        this.items = new ArrayList<>();
    }

    @Override
    public void onItemSelected(final String item) {
        menuConfig.dismiss();
        // Items are matched by their display text, so these labels must equal the ones
        // onListItemLongClick adds to the menu.
        if (item.equals(fragment.getString(ResourceIds.tp_buyer_push_no))) {
            // push알림 거부
            fragment.setRoomAlarm(room.roomId, false);
            fragment.sendClickLog("chat_list", "notification_off");
        } else if (item.equals(fragment.getString(ResourceIds.tp_buyer_push_yes))) {
            // push알림 수신
            fragment.setRoomAlarm(room.roomId, true);
        } else if (item.equals(fragment.getString(ResourceIds.tp_exit))) {
            menuConfig.dismiss();

            items.add(fragment.getActivity().getString(ResourceIds.tp_exit_warning_message));

            final MessageDialog dialog = MessageDialog.newInstanceWithItems(
                    0,
                    items,
                    MessageDialog.ContentType.e_third,
                    MessageDialog.DialogType.e_okcancel,
                    false);
            // The listener receives this object, so it can reach both the fragment and the room
            // when OK is pressed.
            dialog.setResultListener(new RoomLeaveDialogListener(this, dialog));
            dialog.show(fragment.getFragmentManager(), "DialogWindow");
            fragment.sendClickLog("chat_list", "leave_chatroom");
        }

    }
}
