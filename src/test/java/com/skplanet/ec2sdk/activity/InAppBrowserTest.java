package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import app.res.ResourceIds;
import app.res.ViewIds;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The in-app browser as a template's web_url action opens it from the room (request 8). */
public class InAppBrowserTest extends SellerToolsTestBase {

    private static final String PAGE = "https://m.shop.example/MW/Coupon/download.tmall";

    private ShadowActivity.IntentForResult openBrowser(CommMainActivity activity, long room) {
        return startFromRoom(activity, new Intent(activity, TalkPlusWebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("url", PAGE).putExtra("margin", "0%;0%;0%;0%").putExtra("transparent", "false")
                .putExtra("roomId", String.valueOf(room)).putExtra("title", "쿠폰 받기").putExtra("callback", "[]"), 8);
    }

    private TalkPlusWebViewActivity.JsBridge bridge(TalkPlusWebViewActivity screen) {
        return (TalkPlusWebViewActivity.JsBridge) shadowOf((WebView) screen.findViewById(ViewIds.main)).getJavascriptInterface("TalkplusBridge");
    }

    @Test
    public void pageLoadsIntentLinksGoToTheLauncherAndThePostbackIsSentByTheRoom() throws Exception {
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();
        ShadowActivity.IntentForResult started = openBrowser(activity, room);
        TalkPlusWebViewActivity screen = launch(TalkPlusWebViewActivity.class, started);
        WebView page = screen.findViewById(ViewIds.main);
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "intent://send?text=hi#Intent;scheme=kakaolink;package=com.kakao.talk;end");
        assertEquals(screen.getString(ResourceIds.tp_not_install_kakaotalk), ShadowToast.getTextOfLatestToast());

        bridge(screen).Result("{\"CMD\":\"ClosePopup\",\"DATA\":\"{\\\"coupon\\\":\\\"C77\\\"}\",\"ACTION\":[{\"type\":\"close\"}]}");
        assertTrue(screen.isFinishing());
        assertEquals(301, shadowOf(screen).getResultCode());
        deliver(activity, started, screen);

        JSONObject postback = new JSONObject(waitForSent(room, "#GS").optString("etc")).getJSONObject("payload").getJSONObject("postback");
        assertEquals("closepopup", postback.getString("command"));
        assertEquals("{\"coupon\":\"C77\"}", postback.getString("data"));
    }

    @Test
    public void paymentAndTheOrderSwitchAreSentAsPurchasesByTheRoom() throws Exception {
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();
        TalkPlusWebViewActivity screen = launch(TalkPlusWebViewActivity.class, openBrowser(activity, room));
        bridge(screen).Result("{\"CMD\":\"Order\",\"DATA\":\"501\",\"ACTION\":[{\"type\":\"switch\"}]}");
        assertEquals("{\"command\":\"order\",\"data\":\"501\"}", purchase(waitForSent(room, "#GS")));
        assertEquals("purchase", server.getRequests("/api/v1/room/exit").get(0).optString("action"));

        ShadowActivity.IntentForResult started = openBrowser(activity, room);
        TalkPlusWebViewActivity payment = launch(TalkPlusWebViewActivity.class, started);
        bridge(payment).Result("{\"CMD\":\"Payment\",\"DATA\":\"502\",\"CODE\":\"0000\",\"ACTION\":[{\"type\":\"close\"}]}");
        assertEquals(300, shadowOf(payment).getResultCode());
        deliver(activity, started, payment);
        waitFor(() -> server.getMessages(room).stream().filter(m -> "#GS".equals(m.optString("type"))).count() == 2);
        assertEquals("{\"command\":\"payment\",\"data\":\"502\",\"code\":\"0000\"}", purchase(lastOfType(room, "#GS")));
    }

    /** The purchase a #GS message carries to its receivers. */
    private static String purchase(JSONObject sent) {
        return sent.optJSONObject("privacy").optJSONObject("etc").optJSONObject("payload").optJSONObject("postback").toString();
    }
}
