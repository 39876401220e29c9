package com.renvadex.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import app.res.ChatConfig;

import com.renvadex.seller.permission.AppPreferences;
import com.renvadex.seller.v2.activity.MainV2Activity;
import com.skplanet.ec2sdk.activity.ChatHostTestBase;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.service.SocketService;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AppHosts;
import stubs.server.ChatServer;
import stubs.server.SellerOfficeApi;

/** Shared set-up for the shell's job tests: the local server (chat and app API) on loopback, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellTestBase {

    protected ChatServer server;
    protected SellerOfficeApi api;
    protected ActivityController<CommMainActivity> chat;
    private ServiceController<SocketService> socketService;

    @Before
    public void startServer() throws IOException {
        server = new ChatServer().start();
        api = server.getSellerOfficeApi();
        AppHosts.pointAt(server);
        // The preferences object is cached in a static field, so it outlives each test's app.
        AppPreferences.getPrefs().edit().clear().commit();
        MainV2Activity.instance = null;
    }

    @After
    public void stopServer() {
        if (chat != null) {
            chat.pause().stop().destroy();
        }
        if (socketService != null) {
            socketService.destroy();
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        ChatHostTestBase.waitFor(condition);
    }

    protected static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String alertMessage() {
        AlertDialog dialog = alert();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Opens the chat host with the intent the console started, its socket service bound as the OS would bind
     * it, and waits until it has signed the seller in to the chat server.
     */
    protected void openChat(Intent started) {
        socketService = ChatHostTestBase.bindSocketService();
        chat = Robolectric.buildActivity(CommMainActivity.class, started).setup();
        waitUntil(() -> CookieManager.getInstance().getCookie(ChatConfig.tocHost) != null);
    }

    /** The seller leaves the chat host. */
    protected void closeChat() {
        chat.pause().stop().destroy();
        chat = null;
    }

    /** Presses a dialog button and lets its click (posted to the main looper) run. */
    protected static void press(int which) {
        alert().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the given one started last, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** MainV2Activity as the splash starts it, with optional push extras. */
    protected static MainV2Activity launchConsole(String url, String msgType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainV2Activity.class);
        if (url != null) {
            intent.putExtra("INTENT_EXTRA_WEBVIEW_URL", url);
        }
        intent.putExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE", msgType);
        return Robolectric.buildActivity(MainV2Activity.class, intent).setup().get();
    }
}
