package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.chat.adapter.ChatAdapter;
import app.chat.room.ChatRoomFragment;
import app.chat.room.TalkMainFragment;
import app.chat.room2.SessionSync;
import app.res.ViewIds;
import app.util.CryptoUtil;

import com.renvadex.seller.toc.Toc11Manager;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.InteractionData.AppSchemeData;
import com.skplanet.ec2sdk.data.InteractionData.ServerType;
import com.skplanet.ec2sdk.service.SocketService;
import com.skplanet.ec2sdk.view.chat.attach.MenuAttachView;
import com.skplanet.ec2sdk.view.smt.TalkPlusButton;
import com.skplanet.ec2sdk.service.SocketService2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.AppHosts;
import stubs.server.ChatServer;

/**
 * Opens the chat as the seller app does (CommMainActivity with Toc11Manager's TocData) against
 * the local chat server. The socket service is bound as the OS would bind it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ChatHostTestBase {
    protected static final String MEMBER_NO = "1001";
    /** The chat identity of a seller-app member: "-" + member number. */
    protected static final String SELLER = "-" + MEMBER_NO;
    protected static final String BUYER = "2002";

    protected ChatServer server;
    protected ActivityController<CommMainActivity> controller;
    private ServiceController<SocketService> service;

    @Before
    public void startServer() throws Exception {
        // FileProvider keeps the folders it resolved for the whole process; each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        server = new ChatServer().start();
        AppHosts.pointAt(server);
        server.addUser(SELLER, "판매자", "");
        server.addUser(BUYER, "구매자", "");
    }

    @After
    public void stopServer() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
            // The socket's disconnect event pauses the process-wide dispatch flag: let it land
            // before the next test's socket turns dispatching on.
            waitFor(() -> !server.isConnected(SELLER) && !server.isConnected(BUYER));
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        server.stop();
    }

    protected CommMainActivity openChat() {
        Application app = RuntimeEnvironment.getApplication();
        return openChat(new Intent(app, CommMainActivity.class)
                .putExtra("data", Toc11Manager.getInstance().createRoomTocData(app, MEMBER_NO)));
    }

    /** Opens the chat host with the intent its caller hands it, the socket service bound as the OS would bind it. */
    protected CommMainActivity openChat(Intent intent) {
        service = bindSocketService();
        controller = Robolectric.buildActivity(CommMainActivity.class, intent).setup();
        return controller.get();
    }

    /** The texts the room's message list shows, top to bottom: date rows as "D", text and system rows by their text. */
    protected List<String> shownRows(CommMainActivity activity) {
        List<String> rows = new ArrayList<>();
        for (View row : rows(activity)) {
            if (row.findViewById(ViewIds.date_textview) != null) {
                rows.add("D");
            } else if (row.findViewById(ViewIds.textview_title) != null) {
                rows.add(((TextView) row.findViewById(ViewIds.textview_title)).getText().toString());
            } else if (row.findViewById(ViewIds.textview_system) != null) {
                rows.add(((TextView) row.findViewById(ViewIds.textview_system)).getText().toString());
            }
        }
        return rows;
    }

    /** The texts of the text views and buttons under the view, depth first. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof TalkPlusButton) {
            out.add(((TalkPlusButton) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The open room's message rows, top to bottom, each as the room's adapter draws it now. */
    protected List<View> rows(CommMainActivity activity) {
        List<View> rows = new ArrayList<>();
        if (!(activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container) instanceof ChatRoomFragment)) {
            return rows;
        }
        ListView listView = activity.findViewById(ViewIds.messages);
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        adapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, listView));
        }
        return rows;
    }

    /** The room's list row (bound as the list binds it) that holds a view with that id. */
    protected View waitForRow(CommMainActivity activity, int id) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = findRow(activity, id)) != null);
        return found[0];
    }

    protected View findRow(CommMainActivity activity, int id) {
        for (View row : rows(activity)) {
            if (row.findViewById(id) != null) {
                return row;
            }
        }
        return null;
    }

    /** Adds a chat to the open room's list the way the room adds the chats it makes itself. */
    protected void addAsTheRoomDoes(CommMainActivity activity, String type, String writer, String content, String etc) {
        ListView listView = activity.findViewById(ViewIds.messages);
        ChatAdapter adapter = (ChatAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        Chat chat = new Chat();
        chat.writer = writer;
        chat.partCode = adapter.getLastChat().partCode;
        chat.room = adapter.getLastChat().room;
        chat.content = content;
        chat.uuid = CryptoUtil.generateUuid();
        chat.type = type;
        chat.etc = etc;
        chat.createTime = Long.toString(SessionSync.getInstance().getElapsed());
        chat.sendState = Chat.SEND_FAILED;
        adapter.addChat(chat, true);
    }

    /** Opens the room's attach menu and taps its item of that type. */
    protected static void attach(CommMainActivity activity, MenuAttachView.MenuType type) {
        activity.findViewById(ViewIds.btn_attach).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(ViewIds.layout_attach_view).findViewById(ViewIds.gridview);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == type) {
                grid.performItemClick(adapter.getView(i, null, grid), i, i);
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chats the open room's list holds, top to bottom. */
    protected static List<Chat> chats(CommMainActivity activity) {
        List<Chat> chats = new ArrayList<>();
        ListView listView = activity.findViewById(ViewIds.messages);
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Chat) {
                chats.add((Chat) adapter.getItem(i));
            }
        }
        return chats;
    }

    /** The first view of that type in the tree under view (depth first), or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected CommMainActivity openRoom() {
        return openRoom(openChat(), SELLER, 0);
    }

    /** The buyer side: the host opened with room code "01", as a buyer app hands it over. */
    protected CommMainActivity openBuyerChat() {
        HashMap<String, String> actions = new HashMap<>();
        actions.put("action_push_setting", "buyer_setting://push");
        actions.put("action_webview", "buyer_web://");
        actions.put("action_detail", "buyer_detail://");
        CommMainActivity activity = openChat(new Intent(RuntimeEnvironment.getApplication(), CommMainActivity.class)
                .putExtra("data", new AppSchemeData("", "room", "01", BUYER, actions, 0, "1.0", ServerType.TP_Server_Live)));
        waitFor(() -> server.isConnected(BUYER));
        return activity;
    }

    /** Taps the room list's row at index (headers aside) once the user's socket is up, and waits for the room. */
    protected CommMainActivity openRoom(CommMainActivity activity, String user, int index) {
        TalkMainFragment main = (TalkMainFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
        waitFor(() -> server.isConnected(user) && main.getRoomFragment() != null && main.getRoomFragment().getListView().getAdapter() != null
                && main.getRoomFragment().getListView().getAdapter().getCount() > main.getRoomFragment().getListView().getHeaderViewsCount() + index);
        ListView listView = main.getRoomFragment().getListView();
        int position = listView.getHeaderViewsCount() + index;
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, index);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container) instanceof ChatRoomFragment
                && activity.findViewById(ViewIds.edit_input) != null);
        return activity;
    }

    /** Hands the finished screen's result back to the caller that started it for a result, as the OS does. */
    public static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates the real socket service and hands its binder to Robolectric, which binds it when the
     * chat host asks, as the OS would. Destroy it after the test: a running one keeps reconnecting
     * and pauses the process-wide dispatch flag.
     */
    public static ServiceController<SocketService> bindSocketService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SocketService.class).setAction(SocketService2.class.getName());
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class, intent).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class), service.get().onBind(intent));
        return service;
    }

    /** Runs the main looper while the server and the socket answer, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            // The clock moves with real time, so tasks posted with a delay (the room's event queue) run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
