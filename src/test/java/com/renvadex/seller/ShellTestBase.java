package com.renvadex.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import app.chat.room2.SessionSync;
import app.res.ChatConfig;

import com.renvadex.seller.permission.AppPreferences;
import com.renvadex.seller.v2.activity.MainV2Activity;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AppHosts;
import stubs.server.ChatServer;
import stubs.server.SellerOfficeApi;

/** Shared set-up for the shell's job tests: the local server (chat and app API) on loopback, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellTestBase {

    protected ChatServer server;
    protected SellerOfficeApi api;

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
        server.stop();
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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
     * The seller signed in to the chat, as the chat host does when it first opens (ServiceActivity: identity
     * "-&lt;member&gt;" for app 04, then SessionSync's login); its session cookie is what the unread count needs.
     */
    protected static void chatSignedIn(String member) {
        ChatConfig.setIdentifier("-" + member);
        SessionSync.getInstance().restart();
        waitUntil(() -> CookieManager.getInstance().getCookie(ChatConfig.tocHost) != null);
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
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainV2Activity.class);
        if (url != null) {
            intent.putExtra("INTENT_EXTRA_WEBVIEW_URL", url);
        }
        intent.putExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE", msgType);
        return Robolectric.buildActivity(MainV2Activity.class, intent).setup().get();
    }
}
