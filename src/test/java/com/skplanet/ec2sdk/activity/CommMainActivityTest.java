/*
 * Tests the main chat screen: sign-in and socket login, the room list with refresh and search,
 * live updates to a room row, room menus, the seller's multi-delete and the seller profile tab.
 * Each test seeds the fake `server`, opens the activity through the base class, and waits for the
 * socket and the list before acting. roomList reaches the RoomListFragment through the
 * TalkMainFragment in fragment_container. pullToRefresh and isLoading reach private members by
 * reflection, so a test can trigger a refresh only once the list reports it is idle.
 */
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
import app.res.ResourceIds;
import app.res.ViewIds;

import com.skplanet.ec2sdk.data.RoomData.ChatRoom;

import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.ui.dialog.MenuListDialogFragment;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.SellerExitDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CommMainActivityTest extends ChatHostTestBase {

    private RoomListFragment roomList(CommMainActivity activity) {
        // The cast expects TalkMainFragment to be the fragment in the container, so this is called
        // only after openChat has shown it.
        TalkMainFragment main = (TalkMainFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
        return main.getRoomFragment();
    }

    @Test
    public void signsInAndLogsTheSocketIn() {
        openChat();
        waitFor(() -> server.isConnected(SELLER));

        assertEquals(SELLER, ChatConfig.getIdentifier());
        // Sign-in must leave a non-empty user auth and a session key as well as the identifier.
        assertTrue(!ChatConfig.getUserAuth().isEmpty());
        assertNotNull(SessionSync.getInstance().getSessionKey());
        // The first login request must carry the seller's usn.
        assertEquals(SELLER, server.getRequests("/api/v1/auth/login").get(0).optString("usn"));
    }

    @Test
    public void listsRoomsAndSearchesThem() {
        server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openChat();
        waitFor(() -> server.isConnected(SELLER) && roomList(activity).getAdapter().getCount() == 1);
        RoomListFragment list = roomList(activity);
        assertEquals("구매자", ((ChatRoom) list.getAdapter().getItem(0)).getDisplayTitle());

        // This room exists only on the server until the list is refreshed.
        server.addRoom("SB", SELLER, "3003");
        // A pull while a fetch is in flight is skipped (requestRoomList), so pull once the list is idle.
        waitFor(() -> !isLoading(list));
        pullToRefresh(list.getView().findViewById(ViewIds.swipe_layout));
        waitFor(() -> list.getAdapter().getCount() == 2);

        EditText search = list.getView().findViewById(ViewIds.search_edit);
        // A term matching no room empties the adapter and shows the buyer empty view with the
        // no-results message.
        search.setText("없는이름");
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, list.getView().findViewById(ViewIds.empty_view_buyer).getVisibility());
        assertEquals("검색 결과가 없습니다.", ((TextView) list.getView().findViewById(ViewIds.textview_empty)).getText().toString());
        // A partial term matches only the first room's title, so one row remains.
        search.setText("구매");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("구매자", ((ChatRoom) list.getAdapter().getItem(0)).getDisplayTitle());
    }

    @Test
    public void aMessageFromTheBuyerArrivesAndShowsWithItsUnreadCount() {
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openChat();
        waitFor(() -> server.isConnected(SELLER) && roomList(activity).getAdapter().getCount() == 1);

        server.postMessage(room, BUYER, "T", "안녕하세요");
        waitFor(() -> "안녕하세요".equals(((ChatRoom) roomList(activity).getAdapter().getItem(0)).lastMessage));
        ChatRoom shown = (ChatRoom) roomList(activity).getAdapter().getItem(0);
        // unreadCount is held as a string.
        assertEquals("1", shown.unreadCount);
    }

    private void clickRow(RoomListFragment list, int index) {
        ListView listView = list.getListView();
        // Adapter positions include header rows, so the header count is added; the room index is
        // passed as the item id.
        int position = listView.getHeaderViewsCount() + index;
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, index);
    }

    @Test
    public void leavingAGroupRoomDropsItAndSendsTheLeaveMessage() {
        long room = server.addRoom("G", SELLER, BUYER);
        CommMainActivity activity = openChat();
        waitFor(() -> server.isConnected(SELLER) && roomList(activity).getAdapter().getCount() == 1);
        RoomListFragment list = roomList(activity);
        ListView listView = list.getListView();
        int position = listView.getHeaderViewsCount();
        // Calls the long-click listener directly with a null view, which stands for a long press
        // on the first room row.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, position, 0);
        waitFor(() -> list.getFragmentManager().findFragmentByTag("roomDlg") != null);
        MenuListDialogFragment menu = (MenuListDialogFragment) list.getFragmentManager().findFragmentByTag("roomDlg");
        ListView items = menu.getDialog().findViewById(ViewIds.menu_list);
        assertEquals(1, items.getAdapter().getCount());
        items.performItemClick(null, 0, 0);
        waitFor(() -> list.getFragmentManager().findFragmentByTag("DialogWindow") != null);
        MessageDialog confirm = (MessageDialog) list.getFragmentManager().findFragmentByTag("DialogWindow");
        // The second button of the confirmation dialog carries out the leave.
        confirm.getDialog().findViewById(ViewIds.second_button).performClick();

        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("Y", server.getMember(room, SELLER).optString("exit_flag"));
        // The leave message of type "*X" is posted after the member is marked as exited, so it is
        // awaited separately.
        waitFor(() -> server.getMessages(room).stream().anyMatch(m -> "*X".equals(m.optString("type"))));
    }

    @Test
    public void aBuyersRoomMenuTurnsPushOffAndThenOffersToTurnItOn() {
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openBuyerChat();
        RoomListFragment list = roomList(activity);
        // A buyer's list adapter may not exist yet, hence the null check before counting.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ListView items = roomMenu(list);
        assertEquals(activity.getString(ResourceIds.tp_buyer_push_no), items.getAdapter().getItem(0));
        items.performItemClick(null, 0, 0);
        // Waits for the server flag and for the list to be idle; a refresh started while a fetch
        // is in flight would be skipped.
        waitFor(() -> "N".equals(server.getMember(room, BUYER).optString("push_flag")) && !isLoading(list));
        pullToRefresh(list.getView().findViewById(ViewIds.swipe_layout));
        // After the refresh, the room row reports notifications as off, so its menu now offers
        // turning them on.
        waitFor(() -> !isLoading(list) && !((ChatRoom) list.getAdapter().getItem(0)).isNotifyEnabled());
        assertEquals(activity.getString(ResourceIds.tp_buyer_push_yes), roomMenu(list).getAdapter().getItem(0));
    }

    /** Long-presses the list's first room and returns the items of the menu it opens. */
    private static ListView roomMenu(RoomListFragment list) {
        // The previous menu is remembered, because a dialog from an earlier long press can still
        // be found under the same tag. The wait requires a different instance.
        Fragment shown = list.getFragmentManager().findFragmentByTag("roomDlg");
        ListView listView = list.getListView();
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, listView.getHeaderViewsCount(), 0);
        waitFor(() -> list.getFragmentManager().findFragmentByTag("roomDlg") != null && list.getFragmentManager().findFragmentByTag("roomDlg") != shown);
        return ((MenuListDialogFragment) list.getFragmentManager().findFragmentByTag("roomDlg")).getDialog().findViewById(ViewIds.menu_list);
    }

    @Test
    public void sellerDeletesTheCheckedRooms() {
        long first = server.addRoom("SB", SELLER, BUYER);
        long second = server.addRoom("SB", SELLER, "3003");
        CommMainActivity activity = openChat();
        waitFor(() -> roomList(activity) != null && roomList(activity).getAdapter().getCount() == 2);
        RoomListFragment list = roomList(activity);
        // The setting text switches the list into selection mode, where row clicks check rooms
        // instead of opening them.
        list.getView().findViewById(ViewIds.textview_setting).performClick();
        clickRow(list, 0);
        clickRow(list, 1);
        Button delete = list.getView().findViewById(ViewIds.button_bottom_exit);
        // The delete button's label carries the number of checked rooms.
        assertEquals("삭제 (2)", delete.getText().toString());
        delete.performClick();
        // The exit confirmation is a plain Dialog rather than a fragment, so it is fetched from
        // Robolectric's latest-dialog record.
        SellerExitDialog dialog = (SellerExitDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(ViewIds.button_positive).performClick();

        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("Y", server.getMember(first, SELLER).optString("exit_flag"));
        assertEquals("Y", server.getMember(second, SELLER).optString("exit_flag"));
    }

    @Test
    public void sellerTabShowsTheSellersProfileStatsAndState() throws Exception {
        server.putSeller(SELLER, new JSONObject().put("usn", SELLER).put("name", "꽃집")
                .put("profile_message", "어서 오세요").put("response_rate", new JSONObject().put("avg_response_rate", "95").put("wait_minute", "3")));
        server.putSellerOptions(SELLER, new JSONObject().put("allow_chat", "Y")
                .put("allow_service", new JSONArray().put(new JSONObject().put("week", "11111111").put("time", "0000-2400"))));
        CommMainActivity activity = openChat();
        ViewPager pager = activity.findViewById(ViewIds.pager);
        waitFor(() -> server.isConnected(SELLER));
        // Page 1 of the pager is the seller tab. Its views load only after switching to it.
        pager.setCurrentItem(1);
        waitFor(() -> "꽃집".equals(text(activity, ViewIds.textview_seller_name)));

        assertEquals("어서 오세요", text(activity, ViewIds.textview_seller_profile));
        assertEquals("응답률 95%", text(activity, ViewIds.textview_response_rate));
        waitFor(() -> "상담 가능".equals(text(activity, ViewIds.textview_service_state)));
    }

    /** The user's pull gesture: the refresh layout calls its listener. */
    private static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            // Reads the layout's private listener field and calls onRefresh, as a finished pull
            // would. If the field is missing, the test fails with an AssertionError.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean isLoading(RoomListFragment list) {
        try {
            // Reads the fragment's private isLoading flag, which is set while a room list fetch is
            // in flight.
            java.lang.reflect.Field loading = RoomListFragment.class.getDeclaredField("isLoading");
            loading.setAccessible(true);
            return loading.getBoolean(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(CommMainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null while the view is not inflated yet, so waitFor can poll before the tab
        // exists.
        return view == null ? null : view.getText().toString();
    }
}
