package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.chat.room.ChatRoomFragment;
import app.res.ResourceIds;
import app.res.ViewIds;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Actions on a room as the seller app opens it: long-press menu, settings menu, header, bubbles. */
public class ChatRoomActionsTest extends ChatHostTestBase {

    @Test
    public void longPressOnATextOffersCopyAndRegisterAsFavouriteAnswer() {
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "교환 되나요?");
        CommMainActivity activity = openRoom();
        waitFor(() -> shownRows(activity).contains("교환 되나요?"));

        DialogFragment menu = longPress(activity, "교환 되나요?");
        assertEquals(Arrays.asList(activity.getString(ResourceIds.tp_copy), activity.getString(ResourceIds.tp_register_favorite_message)),
                menuItems(menu));
        pick(menu, activity.getString(ResourceIds.tp_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("교환 되나요?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        pick(longPress(activity, "교환 되나요?"), activity.getString(ResourceIds.tp_register_favorite_message));
        waitFor(() -> activity.getString(ResourceIds.tp_chatfragment_favorite_answer_regist_complets).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("교환 되나요?", server.getFavoriteAnswers(SELLER).get(0).optString("answer"));
    }

    // ---------------------------------------------------------------- helpers

    private ChatRoomFragment room(CommMainActivity activity) {
        return (ChatRoomFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
    }

    /** Long-presses the text row showing text, as the row the room's adapter made; returns the menu it opens. */
    private DialogFragment longPress(CommMainActivity activity, String text) {
        ListView listView = room(activity).getView().findViewById(ViewIds.messages);
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = adapter.getView(i, null, listView).findViewById(ViewIds.textview_title);
            if (title instanceof TextView && text.equals(((TextView) title).getText().toString())) {
                title.performLongClick();
                break;
            }
        }
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MenuListDialog") != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MenuListDialog");
    }

    private static List<String> menuItems(DialogFragment menu) {
        return menu.getArguments().getStringArrayList("menu_list");
    }

    /** Taps the entry of a MenuListDialogFragment as the user would. */
    private static void pick(DialogFragment menu, String item) {
        ListView list = menu.getDialog().findViewById(ViewIds.menu_list);
        int position = menuItems(menu).indexOf(item);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        waitFor(() -> true);
    }
}
