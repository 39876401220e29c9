/*
 * Drives the console activity under Robolectric to check the chat entry point end to end. The
 * first test logs in through the base class's api, seeds a room with 120 messages, taps the chat
 * tab and expects a CommMainActivity start carrying the member number. After the chat is opened
 * and closed it expects the badge to read 99+. The second test starts with no login and expects
 * the same tab to load the home page instead, clearing the stored member name and starting
 * nothing.
 */
package com.renvadex.seller.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvadex.seller.R;
import com.renvadex.seller.ShellTestBase;
import com.renvadex.seller.permission.AppPreferences;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.data.InteractionData.TocData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The console's chat button checks login, stores the member and opens the chat host; it shows the unread count as a badge. */
public class ChatEntryTest extends ShellTestBase {

    @Test
    public void chatButtonOpensTheChatHostAndTheBadgeShowsTheUnreadCount() {
        // The auth cookie is set before the console is built, so its login check sees a signed-in
        // seller.
        CookieManager.getInstance().setCookie("selleroffice.example", "TMALL_AUTH=seller-token");
        api.logIn(20001234L, "seller01", "판매자");
        long room = server.addRoom("SB", "-20001234", "30005678");
        // 120 messages is above 99, so the badge must cap its text at 99+ rather than show 120.
        for (int i = 0; i < 120; i++) {
            server.postMessage(room, "30005678", "T", "문의 " + i);
        }
        ActivityController<MainV2Activity> console = Robolectric.buildActivity(MainV2Activity.class).setup();
        MainV2Activity main = console.get();
        TextView badge = main.findViewById(R.id.tv_11toc_count);
        assertEquals(View.GONE, badge.getVisibility()); // the chat has not signed in yet

        main.findViewById(R.id.ll_bottom_navigator_11toc).performClick();
        // The start is awaited with peek, which leaves the intent queued for the get on the next
        // line.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CommMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("20001234", ((TocData) started.getParcelableExtra("data")).getName());
        assertEquals(20001234L, AppPreferences.getLong(main, "KEY_MEMBER_NUMBER"));

        // Pausing before the chat runs and resuming afterwards puts the console through a
        // background-and-return cycle, so the badge assertion covers what the console does on
        // resume.
        console.pause();
        openChat(started);
        closeChat();
        console.resume(); // back from the chat
        waitUntil(() -> badge.getVisibility() == View.VISIBLE && "99+".equals(badge.getText().toString()));
    }

    @Test
    public void loggedOutTheBadgeIsHiddenAndTheChatButtonGoesHome() {
        // A stored member name with no login cookie sets up the stale state that the chat tap is
        // expected to clear.
        AppPreferences.setString(null, "KEY_MEMBER_NAME", "판매자");
        MainV2Activity main = launchConsole(null, null);
        assertEquals(View.GONE, ((TextView) main.findViewById(R.id.tv_11toc_count)).getVisibility());

        WebView web = main.findViewById(R.id.wv_main);
        main.findViewById(R.id.iv_gnb_btn_notice).performClick();
        main.findViewById(R.id.ll_bottom_navigator_11toc).performClick();
        waitUntil(() -> "https://m.selleroffice.example".equals(shadowOf(web).getLastLoadedUrl()));
        assertFalse(AppPreferences.contains("KEY_MEMBER_NAME"));
        // A null result means no activity start was queued, so the tap only navigated the web
        // view.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
