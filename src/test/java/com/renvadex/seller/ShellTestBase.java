package com.renvadex.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import app.res.ChatConfig;

import com.renvadex.seller.permission.AppPreferences;
import com.renvadex.seller.v2.activity.MainV2Activity;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.service.SocketService;
import com.skplanet.ec2sdk.service.SocketService2;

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
            // Its socket would otherwise keep reconnecting and pause the process-wide dispatch flag.
            socketService.destroy();
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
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
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, SocketService.class).setAction(SocketService2.class.getName());
        socketService = Robolectric.buildService(SocketService.class, service).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class), socketService.get().onBind(service));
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
