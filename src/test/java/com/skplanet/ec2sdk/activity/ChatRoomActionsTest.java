package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.chat.adapter.ChatAdapter;
import app.chat.room.ChatRoomFragment;
import app.chat.room.TalkMainFragment;
import app.chat.room2.RoomManager;
import app.chat.template.ActionDispatcher;
import app.res.ResourceIds;
import app.res.ViewIds;

import com.skplanet.ec2sdk.data.ChatData.Chat;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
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

    @Test
    public void aFavouriteAnswerWithABannedWordShowsTheServersReason() {
        server.addFilter("금칙어", "바보");
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "바보 같은 질문");
        CommMainActivity activity = openRoom();
        waitFor(() -> shownRows(activity).contains("바보 같은 질문"));

        pick(longPress(activity, "바보 같은 질문"), activity.getString(ResourceIds.tp_register_favorite_message));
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
        assertEquals(Arrays.asList(activity.getString(ResourceIds.tp_block), activity.getString(ResourceIds.tp_exit_chat)), menuItems(menu));
        pick(menu, activity.getString(ResourceIds.tp_block));
        confirm(activity, "InfoDialog");
        waitFor(() -> RoomManager.getInstance(activity).isBlocked(String.valueOf(room), false));
        assertTrue(server.isBlocked(SELLER, BUYER));

        pick(settings(activity), activity.getString(ResourceIds.tp_clear_block));
        confirm(activity, "InfoDialog");
        waitFor(() -> !RoomManager.getInstance(activity).isBlocked(String.valueOf(room), false));
        assertFalse(server.isBlocked(SELLER, BUYER));

        pick(settings(activity), activity.getString(ResourceIds.tp_exit_chat));
        confirm(activity, "ExitDialog");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container) instanceof TalkMainFragment);
        assertEquals("Y", server.getMember(room, SELLER).optString("exit_flag"));
    }

    @Test
    public void titleOpensTheBuyersProfileInTheSellerApp() {
        server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();
        header(activity, ViewIds.layout_title_root).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyerProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(BUYER, started.getStringExtra("buyer_usn"));
    }

    @Test
    public void tappingABubbleHandsItToItsHandlerAndBackReturnsToTheRoomList() {
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "사진 보내드려요");
        CommMainActivity activity = openRoom();
        waitFor(() -> shownRows(activity).contains("사진 보내드려요"));
        ListView listView = room(activity).getView().findViewById(ViewIds.messages);
        View row = null;
        for (int i = 0; row == null && i < listView.getAdapter().getCount(); i++) {
            View view = listView.getAdapter().getView(i, null, listView);
            row = view.findViewById(ViewIds.profile_imageview) != null ? view : null;
        }
        row.findViewById(ViewIds.profile_imageview).performClick();
        assertEquals(BuyerProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Chat image = bubble("I", "https://image.example/a.jpg");
        tap(activity, ViewIds.content_imageview, image);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://image.example/a.jpg", viewer.getStringExtra("filepath"));
        Chat product = bubble("P", "");
        product.prodId = "12345";
        tap(activity, ViewIds.textview_product, product);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("12345"));
        Chat order = bubble("O", "");
        order.etc = "{\"ord_no\":\"777\",\"ord_list\":[{\"ord_seq\":\"1\"}]}";
        tap(activity, ViewIds.layout_order_detail, order);
        assertTrue(shadowOf(activity.getApplication()).getNextStartedActivity().getDataString().contains("777"));

        header(activity, ViewIds.button_back).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container) instanceof TalkMainFragment);
    }

    @Test
    public void purchaseFromTheInAppBrowserAsksTheBotToExitThenSendsThePurchase() throws Exception {
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();
        room(activity).onAction(ActionDispatcher.ActionType.web_url, new JSONObject().put("url", "https://shop.example/order"), "");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkPlusWebViewActivity.class.getName(), browser.getComponent().getClassName());

        shadowOf(activity).receiveResult(browser, 300, new Intent().putExtra("result", "{\"prd_no\":\"12345\"}"));
        waitFor(() -> server.getMessages(room).stream().anyMatch(m -> "#GS".equals(m.optString("type"))));
        assertEquals("purchase", server.getRequests("/api/v1/room/exit").get(0).optString("action"));
        JSONObject sent = server.getMessages(room).get(0).getJSONObject("privacy").getJSONObject("etc");
        assertEquals("12345", sent.getJSONObject("payload").getJSONObject("postback").getString("prd_no"));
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

    private View header(CommMainActivity activity, int id) {
        return room(activity).getView().findViewById(ViewIds.viewheader).findViewById(id);
    }

    /** Opens the room's settings menu from the header. */
    private DialogFragment settings(CommMainActivity activity) {
        header(activity, ViewIds.button_setting).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("setting") instanceof DialogFragment
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("setting")).getDialog() != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("setting");
    }

    /** Presses OK on the MessageDialog shown under tag. */
    private static void confirm(CommMainActivity activity, String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(ViewIds.second_button).performClick();
        waitFor(() -> true);
    }

    private static Chat bubble(String type, String content) {
        Chat chat = new Chat();
        chat.type = type;
        chat.content = content;
        chat.writer = BUYER;
        chat.uuid = java.util.UUID.randomUUID().toString();
        return chat;
    }

    /** A tap on the view of that id in a bubble of chat, as its row holder hands it to the room's adapter. */
    private void tap(CommMainActivity activity, int id, Chat chat) {
        View view = new View(activity);
        view.setId(id);
        view.setTag(chat);
        ListView listView = room(activity).getView().findViewById(ViewIds.messages);
        ((ChatAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).onClick(view);
    }

    private static List<String> texts(View view) {
        List<String> out = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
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
