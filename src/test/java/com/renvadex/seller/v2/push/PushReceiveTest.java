/*
 * Runs a push data message through the path the app uses on a device. FCMListenerService receives
 * a RemoteMessage, and any work it enqueues with the job scheduler is captured by
 * RecordingJobScheduler. receive then runs each captured item through
 * PushJobIntentService.onHandleWork on a separate thread before idling the main looper. Setup
 * signs the seller in and opens and closes the chat once. A chat push with the console in front
 * must update the badge and show a toast that opens the room. An order push must post one
 * notification whose tap goes to StartFromNotificationActivity, and a push for another member must
 * post nothing.
 */
package com.renvadex.seller.v2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import app.res.ViewIds;

import com.google.firebase.messaging.RemoteMessage;
import com.renvadex.seller.R;
import com.renvadex.seller.ShellTestBase;
import com.renvadex.seller.permission.AppPreferences;
import com.renvadex.seller.v2.activity.MainV2Activity;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.data.InteractionData.TocData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Push data messages: a chat push while the app is in front gives the in-app toast, others a notification for this member only. */
@Config(shadows = PushReceiveTest.RecordingJobScheduler.class)
public class PushReceiveTest extends ShellTestBase {

    /** Robolectric's job scheduler drops enqueued work; this one keeps it for the test to run, as the system would. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * The list is static so that the static receive can reach it. It is shared state, cleared
         * after setup and at the end of each receive, so no captured item runs twice.
         */
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item);
            // Delegating to the superclass keeps the shadow's normal job bookkeeping and return
            // value.
            return super.enqueue(job, item);
        }
    }

    private static final String MEMBER = "20001234";

    private MainV2Activity main;
    private long room;

    /** The splash has stored the push token; the seller is logged in and has opened the chat once (member stored, chat signed in). */
    @Before
    public void signedIn() {
        // The push token is stored before the console starts, as the splash would have done.
        AppPreferences.setString(null, "KEY_FCM_PUSH_KEY_VALUE", "push-token");
        CookieManager.getInstance().setCookie("selleroffice.example", "TMALL_AUTH=seller-token");
        api.logIn(Long.parseLong(MEMBER), "seller01", "판매자");
        room = server.addRoom("SB", "-" + MEMBER, "30005678");
        ActivityController<MainV2Activity> console = Robolectric.buildActivity(MainV2Activity.class).setup();
        main = console.get();
        main.findViewById(R.id.ll_bottom_navigator_11toc).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        console.pause();
        // Opening and closing the chat here stores the member number and signs the chat in, which
        // the badge count in the chat-push test depends on.
        openChat(shadowOf(main).getNextStartedActivity());
        closeChat();
        console.resume();
        // Clearing after setup drops any work enqueued while signing in, so receive runs only the
        // message under test.
        RecordingJobScheduler.work.clear();
    }

    /** FCM delivers the message; the enqueued work then runs on a worker thread, as JobIntentService runs it. */
    private static void receive(String... keysAndValues) throws InterruptedException {
        Map<String, String> data = new HashMap<>();
        // Arguments must come in key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the missing last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(FCMListenerService.class).onMessageReceived(new RemoteMessage(data));
        PushJobIntentService service = Robolectric.setupService(PushJobIntentService.class);
        // Iterating over a copy keeps the loop stable if handling an item adds to the shared list.
        for (JobWorkItem item : new ArrayList<>(RecordingJobScheduler.work)) {
            Intent work = item.getIntent();
            // onHandleWork runs off the main thread, as the job service runs it; join makes each
            // item finish before the next one starts and before the looper is idled.
            Thread worker = new Thread(() -> service.onHandleWork(work));
            worker.start();
            worker.join();
        }
        RecordingJobScheduler.work.clear();
        // Idling afterwards delivers anything the handler posted to the main thread, such as the
        // badge update and the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chatPushWithTheConsoleInFrontRefreshesTheBadgeAndShowsTheToastThatOpensTheRoom() throws InterruptedException {
        // One server message in the room gives an unread count of 1 for the badge.
        server.postMessage(room, "30005678", "T", "배송은 언제 되나요?");
        receive("msgID", "m1", "msgType", "40", "roomId", String.valueOf(room), "roomType", "SB", "memNo", MEMBER,
                "writerNo", "30005678", "notiTitle", "고객 문의", "notiMessage", "배송은 언제 되나요?");

        TextView badge = main.findViewById(R.id.tv_11toc_count);
        waitUntil(() -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        // The toast's custom layout is clicked at its root, and the tap is expected to open the
        // chat with the room id as the label.
        toast.getView().findViewById(ViewIds.toast_layout_root).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CommMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(String.valueOf(room), ((TocData) opened.getParcelableExtra("data")).getLabel());
    }

    @Test
    public void otherPushesPostANotificationForThisMemberOnly() throws InterruptedException {
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        receive("msgID", "m2", "msgType", "10", "memNo", MEMBER, "notiTitle", "신규 주문",
                "notiMessage", "주문이 접수되었습니다.", "detailUrl", "https://m.selleroffice.example/#/order");
        waitUntil(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("신규 주문", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartFromNotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://m.selleroffice.example/#/order", tap.getStringExtra("INTENT_EXTRA_WEBVIEW_URL"));

        // A different memNo must be ignored; the sleep and idle give any late posting time to
        // appear before the count is checked again.
        receive("msgID", "m3", "msgType", "10", "memNo", "99999999", "notiTitle", "다른 판매자", "notiMessage", "x");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
    }
}
