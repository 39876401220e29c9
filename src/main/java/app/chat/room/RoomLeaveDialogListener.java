/*
 * Asks the user to confirm leaving a room; on OK it calls leaveRoom on the fragment for the room
 * held by the menu listener.
 */
package app.chat.room;

import app.ui.dialog.MessageDialog;

class RoomLeaveDialogListener implements MessageDialog.ResultListener {

    final RoomMenuListener menuListener;
    final MessageDialog dialog;

    RoomLeaveDialogListener(final RoomMenuListener menuListener, final MessageDialog dialog) {
        this.menuListener = menuListener;
        this.dialog = dialog;
    }

    @Override
    public void onResult(final MessageDialog.ClickAction result, final MessageDialog.CheckState state) {
        switch (result) {
            case e_click_ok:
                menuListener.fragment.leaveRoom(menuListener.room);
                break;
        }
        // The dialog is dismissed after every result, so cancel just closes it without leaving the
        // room.
        dialog.dismiss();
    }
}
