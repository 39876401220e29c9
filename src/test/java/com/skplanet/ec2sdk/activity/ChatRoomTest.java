/*
 * Drives the chat room screen end to end against the fake `server` from ChatHostTestBase. Each
 * test seeds rooms and messages on the server, opens a room through the activity, then polls with
 * waitFor until either the messages ListView shows the server's state or the server has recorded
 * what the UI sent. The helpers read state back through the list's adapter: they take its items
 * and build row views from scratch rather than reading what is drawn on screen. SELLER is always
 * the local user and BUYER the other side, and every check that follows an asynchronous step sits
 * behind a waitFor.
 */
package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.chat.room.ChatRoomFragment;
import app.res.ResourceIds;
import app.res.ViewIds;

import com.skplanet.ec2sdk.data.ChatData.Chat;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;

public class ChatRoomTest extends ChatHostTestBase {

    @Test
    public void aSecondRoomOpenedFromTheListShowsItsOwnHistoryOldestFirstUnderADateRow() {
        long first = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(first, BUYER, "T", "안녕하세요");
        server.postMessage(first, BUYER, "T", "배송 언제 되나요?");
        server.addUser("2003", "다른 구매자", "");
        long second = server.addRoom("SB", SELLER, "2003");
        server.postMessage(second, "2003", "T", "교환 되나요?");
        CommMainActivity activity = openRoom(); // the list shows the latest room first
        waitFor(() -> shownRows(activity).contains("교환 되나요?"));

        // Going back returns to the room list, so the next openRoom can pick a different row in
        // the same activity.
        activity.onBackPressed();
        openRoom(activity, SELLER, 1);
        waitFor(() -> shownRows(activity).size() >= 3);
        // "D" is the date row that shownRows puts before the day's messages. Comparing the full
        // list also proves that no row from the other room was carried over.
        assertEquals(Arrays.asList("D", "안녕하세요", "배송 언제 되나요?"), shownRows(activity));
        // The current room id is kept as a string, so the numeric id is converted before
        // comparing.
        assertEquals(Long.toString(first), ChatRoomFragment.getCurrentRoomId());
    }

    @Test
    public void scrollingUpPagesInOlderMessages() {
        // The test then checks that message 50 shows while message 1 does not, so at first only a
        // newest slice of the history is loaded.
        addRoomWithFiftyMessages();
        CommMainActivity activity = openRoom();
        waitFor(() -> shownRows(activity).contains("메시지 50"));
        assertFalse(shownRows(activity).contains("메시지 1"));

        dragUpToTheFirstMessage(activity);
        // After paging, the oldest messages sit at the top in order, right under the date row.
        assertEquals(Arrays.asList("D", "메시지 1", "메시지 2"), shownRows(activity).subList(0, 3));
    }

    @Test
    public void aMessageWithQuotesArrivingWhileScrolledUpShowsInThePreview() {
        long room = addRoomWithFiftyMessages();
        CommMainActivity activity = openRoom();
        waitFor(() -> shownRows(activity).contains("메시지 50"));
        // The list is left scrolled to the top, so the incoming message lands off screen and must
        // appear in the preview toast.
        dragUpToTheFirstMessage(activity);

        // The double quotes check that the content reaches the preview text unchanged.
        server.postMessage(room, BUYER, "T", "\"빠른\" 배송 되나요?");
        View preview = activity.findViewById(ViewIds.preview_toast);
        TextView message = preview.findViewById(ViewIds.textview_message);
        waitFor(() -> preview.getVisibility() == View.VISIBLE && "\"빠른\" 배송 되나요?".equals(message.getText().toString()));
    }

    @Test
    public void sendRefusesBannedWordsSplitsLongTextAndTakesTheAck() {
        server.addFilter("욕설", "바보");
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "안녕하세요");
        CommMainActivity activity = openRoom();
        waitFor(() -> shownRows(activity).contains("안녕하세요") && !server.getRequests("/api/v1/msg/filter").isEmpty());

        activity.findViewById(ViewIds.btn_send).performClick(); // an empty input sends nothing
        send(activity, "이 바보야");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("InfoDialog") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InfoDialog")).dismiss();
        // The earlier dialog is dismissed first, so this wait has to find a new refusal rather
        // than the old one.
        send(activity, "확인했어요\n바보"); // the banned word on a later line
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("InfoDialog") != null);
        // The 520 characters are split into a 500-character piece and a 20-character piece. Right
        // after the click, the last local chat is the trailing piece, still in SEND_SENDING.
        send(activity, "가".repeat(500) + "나".repeat(20));
        Chat sending = last(chats(activity));
        assertEquals("나".repeat(20), sending.content);
        assertEquals(Chat.SEND_SENDING, sending.sendState);

        // Three server messages are the greeting plus both pieces. The ack counts as taken once
        // the last local chat carries the server's create_time for the third message.
        waitFor(() -> server.getMessages(room).size() == 3 && last(chats(activity)).createTime.equals(server.getMessages(room).get(2).optString("create_time")));
        assertEquals("가".repeat(500), server.getMessages(room).get(1).optString("content"));
        assertEquals(SELLER, server.getMessages(room).get(2).optString("writer"));
        // subList(1, 4) skips the date row at index 0.
        assertEquals(Arrays.asList("안녕하세요", "가".repeat(500), "나".repeat(20)), shownRows(activity).subList(1, 4));
    }

    @Test
    public void anEmoticonAcrossTheCutOfLongTextStaysWholeInTheFirstPiece() {
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "안녕하세요");
        CommMainActivity activity = openRoom();
        waitFor(() -> shownRows(activity).contains("안녕하세요"));

        // 495 characters plus the 9-character "(chicken)" puts the 500-character cut inside the
        // emoticon. The cut moves past it, so the first piece holds all 504 characters and the
        // rest goes into the second piece.
        send(activity, "가".repeat(495) + "(chicken)" + "나".repeat(10));
        waitFor(() -> server.getMessages(room).size() == 3);
        assertEquals("가".repeat(495) + "(chicken)", server.getMessages(room).get(1).optString("content"));
        assertEquals("나".repeat(10), server.getMessages(room).get(2).optString("content"));
    }

    @Test
    public void theOtherSidesMessageAndReadReceiptArriveLive() {
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "안녕하세요");
        CommMainActivity activity = openRoom();
        waitFor(() -> shownRows(activity).contains("안녕하세요"));

        send(activity, "네 말씀하세요");
        // A sent message shows an unread count of "1" on the seller's bubble until the other side
        // reads it.
        waitFor(() -> server.getMessages(room).size() == 2 && "1".equals(readCount(activity)));
        // A type "A" message whose content is the seller message's uuid acts as the read receipt,
        // which hides the count.
        server.postMessage(room, BUYER, "A", server.getMessages(room).get(1).optString("uuid"));
        waitFor(() -> readCount(activity) == null);
        server.postMessage(room, BUYER, "T", "주문 확인 부탁드려요");
        waitFor(() -> shownRows(activity).contains("주문 확인 부탁드려요"));
    }

    @Test
    public void theBotsTypingShowsAndHides() throws Exception {
        // The test expects the typing indicator to be the first child of the adapter's last row in
        // this "OB" room.
        long room = server.addRoom("OB", SELLER, BUYER);
        CommMainActivity activity = openRoom();
        ListView listView = activity.findViewById(ViewIds.messages);
        // This one view is kept and polled, so the test relies on that same view changing
        // visibility as writing events arrive.
        View typing = ((ViewGroup) listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView)).getChildAt(0);

        server.postWriting(room, BUYER, true, new JSONObject().put("time", 60));
        waitFor(() -> typing.getVisibility() == View.VISIBLE);
        server.postWriting(room, BUYER, false, new JSONObject());
        waitFor(() -> typing.getVisibility() == View.GONE);
    }

    @Test
    public void aFailedMessageIsResentOrDeletedFromItsFailButton() {
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "안녕하세요");
        CommMainActivity activity = openRoom();
        waitFor(() -> shownRows(activity).contains("안녕하세요"));
        // While the server drops messages, both sends fail and show fail buttons. Delivery is
        // restored before the resend.
        server.loseMessages(true);
        send(activity, "다시 보낼 메시지");
        send(activity, "지울 메시지");
        waitFor(() -> failButton(activity, "다시 보낼 메시지") != null && failButton(activity, "지울 메시지") != null);
        server.loseMessages(false);

        failButton(activity, "다시 보낼 메시지").performClick();
        chooseMenu(activity, ResourceIds.tp_resend);
        // Two server messages are the greeting plus the resent one, and a successful resend clears
        // the fail button.
        waitFor(() -> server.getMessages(room).size() == 2 && failButton(activity, "다시 보낼 메시지") == null);
        failButton(activity, "지울 메시지").performClick();
        chooseMenu(activity, ResourceIds.tp_delete);
        waitFor(() -> !shownRows(activity).contains("지울 메시지"));
        assertEquals("다시 보낼 메시지", server.getMessages(room).get(1).optString("content"));
        assertEquals(Arrays.asList("D", "안녕하세요", "다시 보낼 메시지"), shownRows(activity));
    }

    /** The fail button of the bubble with that text, or null when the bubble shows none. */
    private long addRoomWithFiftyMessages() {
        // Posts "메시지 1" through "메시지 50" in order, so message 1 is the oldest.
        long room = server.addRoom("SB", SELLER, BUYER);
        for (int i = 1; i <= 50; i++) {
            server.postMessage(room, BUYER, "T", "메시지 " + i);
        }
        return room;
    }

    /** Drags the list down until the oldest of the fifty messages has paged in, then lets go. */
    private void dragUpToTheFirstMessage(CommMainActivity activity) {
        ListView listView = activity.findViewById(ViewIds.messages);
        // Every event shares down time t, and each move's event time advances with y, so the
        // sequence reads as one continuous drag.
        long t = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The finger moves down from y=100 to y=2000 in 20-pixel steps, which pulls the list
        // toward older messages.
        for (int y = 120; y <= 2000; y += 20) {
            listView.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The gesture is held until the oldest page has loaded and is released only afterwards.
        waitFor(() -> shownRows(activity).contains("메시지 1"));
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 100, 2000, 0));
    }

    /**
     * Only the first chat whose content matches is examined. Its row is rebuilt from the adapter,
     * so visibility reflects the chat's current state.
     */
    private static View failButton(CommMainActivity activity, String text) {
        ListView listView = activity.findViewById(ViewIds.messages);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof Chat && text.equals(((Chat) item).content)) {
                View button = listView.getAdapter().getView(i, null, listView).findViewById(ViewIds.message_fail_btn);
                return button.getVisibility() == View.VISIBLE ? button : null;
            }
        }
        return null;
    }

    /**
     * Waits for the fail button's menu dialog, then clicks every item whose text equals the given
     * localized string.
     */
    private static void chooseMenu(CommMainActivity activity, int text) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MessageTransferDialog") != null);
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MessageTransferDialog");
        ListView items = menu.getDialog().findViewById(ViewIds.menu_list);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (activity.getString(text).equals(items.getAdapter().getItem(i))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
    }

    /** The unread count shown on the seller's last bubble, or null when none shows. */
    private static String readCount(CommMainActivity activity) {
        ListView listView = activity.findViewById(ViewIds.messages);
        for (int i = listView.getAdapter().getCount() - 1; i >= 0; i--) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof Chat && SELLER.equals(((Chat) item).writer)) {
                TextView count = listView.getAdapter().getView(i, null, listView).findViewById(ViewIds.read_state_textview);
                return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
            }
        }
        return null;
    }

    /**
     * Fills the input and taps send exactly as a user would. Empty or banned text is rejected by
     * the activity, not here.
     */
    private static void send(CommMainActivity activity, String text) {
        ((TextView) activity.findViewById(ViewIds.edit_input)).setText(text);
        activity.findViewById(ViewIds.btn_send).performClick();
    }

    /**
     * Throws on an empty list. Callers use it only after the room has rows.
     */
    private static Chat last(List<Chat> chats) {
        return chats.get(chats.size() - 1);
    }
}
