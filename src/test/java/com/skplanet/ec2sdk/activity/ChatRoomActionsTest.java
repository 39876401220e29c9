/*
 * Tests what the seller can do in an open room: the long-press menu on a text bubble (copying,
 * registering a favourite answer, and the server refusing one), the header's settings menu (block,
 * unblock, leave), and a profile tap followed by back. Each test seeds a room, opens it, waits
 * until the message is shown, and then finds dialog fragments by tag and taps views inside their
 * dialogs. Menu entries are read from the fragment's "menu_list" argument and tapped by their
 * index, so the asserted order of entries matters. Results are checked on both sides: RoomManager
 * or the fragment container in the app, and the server's favourites, block flags or member exit
 * flag.
 */
package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.chat.room.ChatRoomFragment;
import app.chat.room.TalkMainFragment;
import app.chat.room2.RoomManager;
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
        // longPress searches only the rows present when it is called, so the message must already
        // be shown.
        waitFor(() -> shownRows(activity).contains("교환 되나요?"));

        DialogFragment menu = longPress(activity, "교환 되나요?");
        // A text from the other party offers exactly these two entries, in this order.
        assertEquals(Arrays.asList(activity.getString(ResourceIds.tp_copy), activity.getString(ResourceIds.tp_register_favorite_message)),
                menuItems(menu));
        pick(menu, activity.getString(ResourceIds.tp_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy must put the row's text into the clipboard as the first item of the primary clip.
        assertEquals("교환 되나요?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A fresh long press supplies the menu for the second action.
        pick(longPress(activity, "교환 되나요?"), activity.getString(ResourceIds.tp_register_favorite_message));
        // Success shows only as a toast with the completion text, after which the server holds the
        // text as the first favourite answer.
        waitFor(() -> activity.getString(ResourceIds.tp_chatfragment_favorite_answer_regist_complets).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("교환 되나요?", server.getFavoriteAnswers(SELLER).get(0).optString("answer"));
    }

    @Test
    public void aFavouriteAnswerWithABannedWordShowsTheServersReason() {
        // Registers a banned word on the server; the message contains it, so registering it as a
        // favourite is refused.
        server.addFilter("금칙어", "바보");
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "바보 같은 질문");
        CommMainActivity activity = openRoom();
        waitFor(() -> shownRows(activity).contains("바보 같은 질문"));

        pick(longPress(activity, "바보 같은 질문"), activity.getString(ResourceIds.tp_register_favorite_message));
        // The "alert" fragment must exist and have created its dialog before its decor view can be
        // searched; texts gathers every text view under it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("alert") instanceof DialogFragment
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert")).getDialog() != null);
        View alert = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert")).getDialog().getWindow().getDecorView();
        assertTrue(texts(alert).contains(activity.getString(ResourceIds.tp_register_favorite_answer_filter_alert)));
        assertTrue(server.getFavoriteAnswers(SELLER).isEmpty());
    }

    @Test
    public void settingsMenuBlocksAndUnblocksTheBuyerAndLeavesTheRoom() {
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "안녕하세요");
        CommMainActivity activity = openRoom();
        waitFor(() -> shownRows(activity).contains("안녕하세요"));

        DialogFragment menu = settings(activity);
        // Before a block, settings offers block and then leave.
        assertEquals(Arrays.asList(activity.getString(ResourceIds.tp_block), activity.getString(ResourceIds.tp_exit_chat)), menuItems(menu));
        pick(menu, activity.getString(ResourceIds.tp_block));
        // Blocking asks for confirmation in a dialog tagged "InfoDialog".
        confirm(activity, "InfoDialog");
        // Both sides must agree: RoomManager reports the room blocked and the server holds the
        // block from SELLER to BUYER.
        waitFor(() -> RoomManager.getInstance(activity).isBlocked(String.valueOf(room), false));
        assertTrue(server.isBlocked(SELLER, BUYER));

        // Once blocked, the menu offers clear-block instead; pick finds the entry by its label, so
        // a change of position does not matter.
        pick(settings(activity), activity.getString(ResourceIds.tp_clear_block));
        confirm(activity, "InfoDialog");
        waitFor(() -> !RoomManager.getInstance(activity).isBlocked(String.valueOf(room), false));
        assertFalse(server.isBlocked(SELLER, BUYER));

        pick(settings(activity), activity.getString(ResourceIds.tp_exit_chat));
        // Leaving is confirmed in "ExitDialog"; the container then returns to TalkMainFragment and
        // the server marks the seller's exit_flag "Y".
        confirm(activity, "ExitDialog");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container) instanceof TalkMainFragment);
        assertEquals("Y", server.getMember(room, SELLER).optString("exit_flag"));
    }

    /** (Image, product, order and map bubble taps: MediaViewerTest, MessageTypesTest, AttachMediaTest.) */
    @Test
    public void tappingTheProfileOfABubbleOpensTheBuyersProfileAndBackReturnsToTheRoomList() {
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "사진 보내드려요");
        CommMainActivity activity = openRoom();
        waitFor(() -> shownRows(activity).contains("사진 보내드려요"));
        // The first row with a profile image is the buyer's bubble, since date rows have none.
        View row = rows(activity).stream().filter(r -> r.findViewById(ViewIds.profile_imageview) != null).findFirst().get();
        row.findViewById(ViewIds.profile_imageview).performClick();
        // Only the started intent is checked; BuyerProfileActivity is not run, so the room stays
        // in front for the back tap.
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyerProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(BUYER, profile.getStringExtra("buyer_usn"));

        header(activity, ViewIds.button_back).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container) instanceof TalkMainFragment);
    }

    // ---------------------------------------------------------------- helpers

    private ChatRoomFragment room(CommMainActivity activity) {
        // The cast holds only while a ChatRoomFragment fills the container; otherwise it throws
        // ClassCastException.
        return (ChatRoomFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
    }

    /** Long-presses the text row showing text, as the row the room's adapter made; returns the menu it opens. */
    private DialogFragment longPress(CommMainActivity activity, String text) {
        // Only the first row whose title matches is long-pressed; if none matches nothing is
        // pressed and the wait below times out.
        for (View row : rows(activity)) {
            View title = row.findViewById(ViewIds.textview_title);
            if (title instanceof TextView && text.equals(((TextView) title).getText().toString())) {
                title.performLongClick();
                break;
            }
        }
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MenuListDialog") != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MenuListDialog");
    }

    private View header(CommMainActivity activity, int id) {
        // The id is looked up only inside the room fragment's header view, so views with the same
        // id elsewhere are not picked up.
        return room(activity).getView().findViewById(ViewIds.viewheader).findViewById(id);
    }

    /** Opens the room's settings menu from the header. */
    private DialogFragment settings(CommMainActivity activity) {
        header(activity, ViewIds.button_setting).performClick();
        // Both checks are needed, because callers read the menu's views through getDialog(), which
        // stays null until the dialog is created.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("setting") instanceof DialogFragment
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("setting")).getDialog() != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("setting");
    }

    /** Presses OK on the MessageDialog shown under tag. */
    private static void confirm(CommMainActivity activity, String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(ViewIds.second_button).performClick();
    }

    private static List<String> menuItems(DialogFragment menu) {
        // The "menu_list" argument holds the entry labels that pick and the assertions compare
        // against.
        return menu.getArguments().getStringArrayList("menu_list");
    }

    /** Taps the entry of a MenuListDialogFragment as the user would. */
    private static void pick(DialogFragment menu, String item) {
        ListView list = menu.getDialog().findViewById(ViewIds.menu_list);
        // The position comes from the label's index in the arguments, on the assumption that the
        // list shows its entries in that same order.
        int position = menuItems(menu).indexOf(item);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }
}
