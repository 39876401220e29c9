/*
 * Launches the console from a pushed event URL with different message types and scrolls the page
 * down to see whether the opt-out footer shows. Type 10 must leave it hidden and type 00 must show
 * it. Tapping the footer must show the confirmation alert and turn the marketing setting off in
 * the base class's api.
 */
package com.renvadex.seller.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.renvadex.seller.R;
import com.renvadex.seller.ShellTestBase;

import org.junit.Test;

/** A marketing push page (msgType 00/50) offers the opt-out footer at its bottom; tapping it opts out. */
public class MarketingOptOutTest extends ShellTestBase {

    private static final String PUSH_URL = "https://m.selleroffice.example/#/event/10";
    private static final String EVENT_PAGE = "https://m.selleroffice.example/#/event/10/detail";

    /** The pushed page redirects once and the seller scrolls to its bottom. */
    private static View scrolledToTheBottom(MainV2Activity main) {
        WebView web = main.findViewById(R.id.wv_main);
        // The console must have loaded the pushed URL before the redirect is simulated.
        assertEquals(PUSH_URL, shadowOf(web).getLastLoadedUrl());
        // The client is called directly and the entry is pushed by hand, because the shadow
        // WebView neither navigates nor records history on its own; the footer check then runs
        // against the redirected page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, EVENT_PAGE);
        shadowOf(web).pushEntryToHistory(EVENT_PAGE);
        // Scrolling to y=100 is what this test treats as reaching the bottom of the page.
        web.scrollTo(0, 100);
        return main.findViewById(R.id.iv_deny_notification);
    }

    @Test
    public void footerOptsOutOfMarketingPushesAndShowsTheAnswer() {
        // The only item, NOTI_SHP_EVT_BNFT_INST_YN, starts true, so the opt-out visibly flips it
        // to false.
        api.setSettingsGroups("{\"groups\":[{\"groupId\":\"02\",\"items\":[{\"itemId\":\"0201\",\"title\":\"이벤트/혜택 알림\","
                + "\"name\":\"NOTI_SHP_EVT_BNFT_INST_YN\",\"dataType\":\"bool\",\"value\":true}]}]}");
        assertEquals(View.GONE, scrolledToTheBottom(launchConsole(PUSH_URL, "10")).getVisibility());

        View footer = scrolledToTheBottom(launchConsole(PUSH_URL, "00"));
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        waitUntil(() -> alertMessage() != null);
        assertTrue(alertMessage().contains("광고성 정보 수신거부 처리되었습니다."));
        assertEquals(Boolean.FALSE, api.getSettingValue("NOTI_SHP_EVT_BNFT_INST_YN"));
    }
}
