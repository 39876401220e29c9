package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.room.RoomListFragment;
import app.chat.room.TalkMainFragment;
import app.chat.room2.SessionSync;
import app.res.ChatConfig;
import app.res.ViewIds;

import com.skplanet.ec2sdk.data.RoomData.ChatRoom;

import org.junit.Test;

public class CommMainActivityTest extends ChatHostTestBase {

    private RoomListFragment roomList(CommMainActivity activity) {
        TalkMainFragment main = (TalkMainFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
        return main.getRoomFragment();
    }

    @Test
    public void openingChatShowsTheRoomAndSellerTabs() {
        CommMainActivity activity = openChat();
        waitFor(() -> roomList(activity) != null);

        View tabs = activity.findViewById(ViewIds.hlv_tabslide);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertNotNull(activity.findViewById(ViewIds.txt_chat_badge));
        assertNotNull(activity.findViewById(ViewIds.txt_seller_badge));
    }

    @Test
    public void signsInAndLogsTheSocketIn() {
        openChat();
        waitFor(() -> server.isConnected(SELLER));

        assertEquals(SELLER, ChatConfig.getIdentifier());
        assertTrue(!ChatConfig.getUserAuth().isEmpty());
        assertNotNull(SessionSync.getInstance().getSessionKey());
        assertEquals(SELLER, server.getRequests("/api/v1/auth/login").get(0).optString("usn"));
    }

    @Test
    public void listsRoomsAndSearchesThem() {
        server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openChat();
        waitFor(() -> roomList(activity) != null && roomList(activity).getAdapter().getCount() == 1);
        RoomListFragment list = roomList(activity);
        assertEquals("구매자", ((ChatRoom) list.getAdapter().getItem(0)).getDisplayTitle());

        EditText search = list.getView().findViewById(ViewIds.search_edit);
        search.setText("없는이름");
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, list.getView().findViewById(ViewIds.empty_view_buyer).getVisibility());
        assertEquals("검색 결과가 없습니다.", ((TextView) list.getView().findViewById(ViewIds.textview_empty)).getText().toString());
        search.setText("구매");
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void openingARoomSwitchesTheHostToTheChatView() {
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openChat();
        waitFor(() -> roomList(activity) != null && roomList(activity).getAdapter().getCount() == 1);
        ListView listView = roomList(activity).getListView();
        int position = listView.getHeaderViewsCount();
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, 0);

        assertEquals("chat", activity.viewMode);
        assertEquals(String.valueOf(room), activity.roomNo);
    }

    @Test
    public void aMessageFromTheBuyerArrivesAndShowsWithItsUnreadCount() {
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openChat();
        waitFor(() -> server.isConnected(SELLER) && roomList(activity).getAdapter().getCount() == 1);

        server.postMessage(room, BUYER, "T", "안녕하세요");
        waitFor(() -> "안녕하세요".equals(((ChatRoom) roomList(activity).getAdapter().getItem(0)).lastMessage));
        ChatRoom shown = (ChatRoom) roomList(activity).getAdapter().getItem(0);
        assertEquals("1", shown.unreadCount);
    }
}
