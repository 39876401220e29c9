package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import app.chat.room.RoomListFragment;
import app.chat.room.TalkMainFragment;
import app.res.ViewIds;

import java.util.Arrays;

import org.junit.Test;

public class ChatRoomTest extends ChatHostTestBase {

    @Test
    public void sentTextReachesTheServerAndShowsInTheRoom() {
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "안녕하세요");
        CommMainActivity activity = openRoom();
        waitFor(() -> shownRows(activity).contains("안녕하세요"));

        activity.findViewById(ViewIds.btn_send).performClick();
        ((TextView) activity.findViewById(ViewIds.edit_input)).setText("내일 발송됩니다");
        activity.findViewById(ViewIds.btn_send).performClick();

        waitFor(() -> server.getMessages(room).stream().anyMatch(m -> "내일 발송됩니다".equals(m.optString("content"))));
        assertEquals(SELLER, server.getMessages(room).get(server.getMessages(room).size() - 1).optString("writer"));
        assertEquals(2, server.getMessages(room).stream().filter(m -> "T".equals(m.optString("type"))).count());
        waitFor(() -> shownRows(activity).contains("내일 발송됩니다"));
    }

    @Test
    public void openingARoomShowsItsHistoryOldestFirstUnderADateRow() {
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "안녕하세요");
        server.postMessage(room, BUYER, "T", "배송 언제 되나요?");
        CommMainActivity activity = openChat();
        TalkMainFragment main = (TalkMainFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
        waitFor(() -> main.getRoomFragment() != null && main.getRoomFragment().getListView().getAdapter() != null
                && main.getRoomFragment().getListView().getAdapter().getCount() > main.getRoomFragment().getListView().getHeaderViewsCount());
        RoomListFragment list = main.getRoomFragment();
        ListView listView = list.getListView();
        int position = listView.getHeaderViewsCount();
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, 0);

        waitFor(() -> shownRows(activity).size() >= 3);
        assertEquals(Arrays.asList("D", "안녕하세요", "배송 언제 되나요?"), shownRows(activity));
    }
}
