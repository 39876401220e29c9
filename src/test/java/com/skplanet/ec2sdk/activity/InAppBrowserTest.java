/*
 * Tests the in-app browser that a template's web_url button opens from a room. A test posts a
 * template message, taps its button, launches TalkPlusWebViewActivity with the intent the room
 * started for a result, and drives the page through the WebView's registered JavaScript bridge.
 * The browser's result is handed back to the room with returnResult, and the room then sends a #GS
 * message with a postback, which waitForSent picks up from the server. launch, returnResult,
 * waitForSent, rows and find come from SellerToolsTestBase.
 */
package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.res.ResourceIds;
import app.res.ViewIds;

import com.skplanet.ec2sdk.view.smt.TalkPlusButton;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The in-app browser as a template's web_url button opens it from the room (request 8). */
public class InAppBrowserTest extends SellerToolsTestBase {

    private static final String PAGE = "https://m.shop.example/MW/Coupon/download.tmall";

    /** A room whose template has a web_url button for the page. */
    private long roomWithPageButton() throws Exception {
        long room = server.addRoom("SB", SELLER, BUYER);
        // The button's action is a web_url whose value gives the page url and the browser's
        // titlebar text.
        JSONObject button = new JSONObject().put("comp", "btn/normal_01").put("txt", "쿠폰 받기").put("action", new JSONArray()
                .put(new JSONObject().put("type", "web_url").put("value", new JSONObject().put("url", PAGE).put("titlebar", "쿠폰 받기"))));
        // The template nests the button inside payload.items[0].freedom.data, the path the room
        // reads to render buttons.
        JSONObject template = new JSONObject().put("template_type", "general").put("payload", new JSONObject()
                .put("type", "normal").put("item_property", new JSONObject())
                .put("items", new JSONArray().put(new JSONObject().put("freedom", new JSONObject().put("property", new JSONObject())
                        .put("data", new JSONArray().put(button))))));
        // A "GS" message takes the template in its etc extra, so the room draws it as a template
        // bubble.
        server.postMessage(room, BUYER, "GS", "쿠폰", new JSONObject().put("etc", template));
        return room;
    }

    /** Taps the template's button; returns the browser the room started for a result. */
    private ShadowActivity.IntentForResult openBrowser(CommMainActivity activity) {
        waitFor(() -> rows(activity).stream().anyMatch(row -> find(row, TalkPlusButton.class) != null));
        // Clicks the first TalkPlusButton found in the drawn rows.
        rows(activity).stream().map(row -> find(row, TalkPlusButton.class)).filter(Objects::nonNull).findFirst().get().performClick();
        // Takes the intent the button started for a result, which is then fed to launch.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private TalkPlusWebViewActivity.JsBridge bridge(TalkPlusWebViewActivity screen) {
        // The page's bridge is the interface registered on the main WebView under the name
        // "TalkplusBridge".
        return (TalkPlusWebViewActivity.JsBridge) shadowOf((WebView) screen.findViewById(ViewIds.main)).getJavascriptInterface("TalkplusBridge");
    }

    @Test
    public void pageLoadsIntentLinksGoToTheLauncherAndThePostbackIsSentByTheRoom() throws Exception {
        long room = roomWithPageButton();
        CommMainActivity activity = openRoom();
        ShadowActivity.IntentForResult started = openBrowser(activity);
        TalkPlusWebViewActivity screen = launch(TalkPlusWebViewActivity.class, started);
        WebView page = screen.findViewById(ViewIds.main);
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());

        // An intent link whose target app is not installed stays in the browser and shows the
        // not-installed toast.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "intent://send?text=hi#Intent;scheme=kakaolink;package=com.kakao.talk;end");
        assertEquals(screen.getString(ResourceIds.tp_not_install_kakaotalk), ShadowToast.getTextOfLatestToast());

        // DATA is itself a JSON string, and the close action finishes the screen with result code
        // 301.
        bridge(screen).Result("{\"CMD\":\"ClosePopup\",\"DATA\":\"{\\\"coupon\\\":\\\"C77\\\"}\",\"ACTION\":[{\"type\":\"close\"}]}");
        assertTrue(screen.isFinishing());
        assertEquals(301, shadowOf(screen).getResultCode());
        returnResult(activity, screen);

        // The room lowercases the command and passes DATA through as a string in the postback.
        JSONObject postback = new JSONObject(waitForSent(room, "#GS").optString("etc")).getJSONObject("payload").getJSONObject("postback");
        assertEquals("closepopup", postback.getString("command"));
        assertEquals("{\"coupon\":\"C77\"}", postback.getString("data"));
    }

    @Test
    public void paymentAndTheOrderSwitchAreSentAsPurchasesByTheRoom() throws Exception {
        long room = roomWithPageButton();
        CommMainActivity activity = openRoom();
        TalkPlusWebViewActivity screen = launch(TalkPlusWebViewActivity.class, openBrowser(activity));
        // A switch action makes the room send the order as a purchase and report a room exit with
        // action "purchase".
        bridge(screen).Result("{\"CMD\":\"Order\",\"DATA\":\"501\",\"ACTION\":[{\"type\":\"switch\"}]}");
        assertEquals("{\"command\":\"order\",\"data\":\"501\"}", purchase(waitForSent(room, "#GS")));
        assertEquals("purchase", server.getRequests("/api/v1/room/exit").get(0).optString("action"));

        // The same button opens a second browser for the payment.
        ShadowActivity.IntentForResult started = openBrowser(activity);
        TalkPlusWebViewActivity payment = launch(TalkPlusWebViewActivity.class, started);
        bridge(payment).Result("{\"CMD\":\"Payment\",\"DATA\":\"502\",\"CODE\":\"0000\",\"ACTION\":[{\"type\":\"close\"}]}");
        // A close after Payment finishes with result code 300 instead of 301.
        assertEquals(300, shadowOf(payment).getResultCode());
        returnResult(activity, payment);
        // The order was the first #GS message, so the payment is the second.
        waitFor(() -> server.getMessages(room).stream().filter(m -> "#GS".equals(m.optString("type"))).count() == 2);
        assertEquals("{\"command\":\"payment\",\"data\":\"502\",\"code\":\"0000\"}", purchase(lastOfType(room, "#GS")));
    }

    /** The purchase a #GS message carries to its receivers. */
    private static String purchase(JSONObject sent) {
        // The opt chain expects every level to be present; a missing level ends in a
        // NullPointerException.
        return sent.optJSONObject("privacy").optJSONObject("etc").optJSONObject("payload").optJSONObject("postback").toString();
    }
}
