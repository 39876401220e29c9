/*
 * Feeds tap and deep-link intents into StartFromNotificationActivity and reads the intent it
 * starts before finishing. Where the target is the console, the test builds MainV2Activity from
 * that intent to see what it loads or launches. Whether the app counts as running comes from the
 * ActivityManager task list, which appRunning fills with a task rooted at the console; with no
 * task, a tap goes to the splash screen. Chat pushes are followed to a CommMainActivity start, and
 * the custom schemes to the web page, QR scanner, browser, PC viewer and settings screens.
 */
package com.renvadex.seller.v2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.renvadex.seller.R;
import com.renvadex.seller.ShellTestBase;
import com.renvadex.seller.activity.SplashActivity;
import com.renvadex.seller.v2.activity.MainV2Activity;
import com.renvadex.seller.v2.activity.QRScanActivity;
import com.renvadex.seller.v2.activity.SettingActivity;
import com.renvadex.seller.v2.activity.ViewPCVersionActivity;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.data.InteractionData.TocData;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** StartFromNotificationActivity routes notification taps and deep links to their screens. */
public class NotificationTapTest extends ShellTestBase {

    private static final String ORDER = "https://m.selleroffice.example/#/order";

    /**
     * One task whose base activity is the console makes later taps count as a warm start, and the
     * list stays set for the rest of the test.
     */
    private static void appRunning() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainV2Activity.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * Every route must finish the router, so that assertion is made here once; the returned intent
     * is the one the router started.
     */
    private static Intent route(Intent tap) {
        Activity router = Robolectric.buildActivity(StartFromNotificationActivity.class, tap).setup().get();
        assertTrue(router.isFinishing());
        return shadowOf(router).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Builds a console from the routed intent and returns the URL its WebView last loaded during
     * setup, which is how each page route is verified.
     */
    private static String loadedBy(Intent intent) {
        MainV2Activity console = Robolectric.buildActivity(MainV2Activity.class, intent).setup().get();
        return shadowOf((WebView) console.findViewById(R.id.wv_main)).getLastLoadedUrl();
    }

    @Test
    public void notificationTapsOpenTheirPageOrChatRoom() {
        // No task is registered yet, so this tap is a cold start: it goes to SplashActivity with
        // the URL extra passed along.
        Intent cold = route(new Intent().putExtra("INTENT_EXTRA_WEBVIEW_URL", ORDER));
        assertEquals(SplashActivity.class.getName(), screen(cold));
        assertEquals(ORDER, cold.getStringExtra("INTENT_EXTRA_WEBVIEW_URL"));

        appRunning();
        // Once the app is running, message type 10 with a URL reaches the console, which loads
        // ORDER.
        Intent page = route(new Intent().putExtra("INTENT_EXTRA_WEBVIEW_URL", ORDER)
                .putExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE", "10"));
        assertEquals(ORDER, loadedBy(page));

        // Type 40 carries a message id and roomType instead of a URL, and the console is expected
        // to open the chat with 777 as the TocData label.
        Intent chat = route(new Intent().putExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE", "40")
                .putExtra("INTENT_EXTRA_NOTIFICATION_MSG_ID", "777").putExtra("roomType", "SB"));
        MainV2Activity console = Robolectric.buildActivity(MainV2Activity.class, chat).setup().get();
        waitUntil(() -> shadowOf(console).peekNextStartedActivity() != null);
        Intent room = shadowOf(console).getNextStartedActivity();
        assertEquals(CommMainActivity.class.getName(), screen(room));
        assertEquals("777", ((TocData) room.getParcelableExtra("data")).getLabel());
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        appRunning();
        String notice = "https://m.selleroffice.example/#/notice";
        Intent web = route(new Intent(Intent.ACTION_VIEW, Uri.parse("mselleroffice://webview/open/" + notice)));
        assertEquals(notice, loadedBy(web));

        // The camera permission is granted before the barcode link, so the console's scanner start
        // is what the test observes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent barcode = route(new Intent(Intent.ACTION_VIEW, Uri.parse("mselleroffice://barcodeScanner/open?key=invoice1")));
        MainV2Activity console = Robolectric.buildActivity(MainV2Activity.class, barcode).setup().get();
        assertEquals(QRScanActivity.class.getName(), screen(shadowOf(console).getNextStartedActivity()));

        String order = "https://seller.shop.example/order/list";
        Intent viewer = route(new Intent(Intent.ACTION_VIEW, Uri.parse("mselleroffice://pcViewer/open/" + order)));
        // A pcViewer link is routed to the console, which hands the embedded URL to an outside
        // browser as ACTION_VIEW.
        Intent browser = shadowOf(Robolectric.buildActivity(MainV2Activity.class, viewer).setup().get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(order, browser.getDataString());

        // sowebview: goes straight to the viewer, keeping the full original URI as its data.
        Intent pc = route(new Intent(Intent.ACTION_VIEW, Uri.parse("sowebview://https://office.example/product")));
        assertEquals(ViewPCVersionActivity.class.getName(), screen(pc));
        assertEquals("sowebview://https://office.example/product", pc.getDataString());

        Intent setting = route(new Intent(Intent.ACTION_VIEW, Uri.parse("seller_office_setting://")));
        assertEquals(SettingActivity.class.getName(), screen(setting));
    }
}
