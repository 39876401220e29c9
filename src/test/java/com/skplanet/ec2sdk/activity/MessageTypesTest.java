/*
 * These tests check that each message type posted to the test server shows its own row when the
 * room opens. Each type code ("T", "I", "P", "R", "C", "O", "S", "M", and system codes starting
 * with "*") is posted with its extra fields under etc. The tests read the text and visibility of
 * views inside the matching row, then tap them and check the started Intent or the clipboard. Rows
 * are found through the base class helpers waitForRow, findRow, rows and shownRows. The last test
 * leaves the room for the room list, posts more messages, and reopens the room to check where the
 * read marker lands.
 */
package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.room.ChatRoomFragment;
import app.chat.room.TalkMainFragment;
import app.res.ViewIds;

import com.skplanet.ec2sdk.data.RoomData.ChatRoom;


import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Each message type arrives from the server into the open room and shows its row. */
public class MessageTypesTest extends ChatHostTestBase {

    @Test
    public void textShowsEmoticonsLinksAndThePreviewOfItsLinkWhichOpensInTheBrowser() {
        // The served bytes are the og:image target that the page's meta tag points to. The page
        // itself is served as UTF-8 HTML so its Korean og:title survives the fetch.
        String image = server.putPage("og.png", "image/png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        String page = server.putPage("item.html", "text/html; charset=utf-8",
                ("<html><head><meta property=\"og:title\" content=\"봄 신상 원피스\"/>"
                        + "<meta property=\"og:image\" content=\"" + image + "\"/></head></html>").getBytes(StandardCharsets.UTF_8));
        long room = server.addRoom("B", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "(good) 이 상품 있나요? " + page);
        CommMainActivity activity = openRoom();

        View row = waitForRow(activity, ViewIds.view_opengraph);
        TextView title = row.findViewById(ViewIds.textview_title);
        Spanned text = (Spanned) title.getText();
        // The leading "(good)" token in the text must turn into exactly one ImageSpan in the row's
        // title text.
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        // The link preview is fetched after the row shows, so its title is waited for rather than
        // read at once. Its domain field shows the page URL's host.
        waitFor(() -> "봄 신상 원피스".equals(((TextView) row.findViewById(ViewIds.textview_opengraph_title)).getText().toString()));
        assertEquals("127.0.0.1", ((TextView) row.findViewById(ViewIds.textview_opengraph_domain)).getText().toString());

        // Tapping the preview opens TalkPlusWebViewActivity, with the page URL in its "url" extra.
        row.findViewById(ViewIds.view_opengraph).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkPlusWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(page, started.getStringExtra("url"));
    }

    @Test
    public void imageProductCouponOrderShareAndMapShowTheirCardsAndTheirTapsReachTheRoom() throws Exception {
        String image = server.putPage("p.png", "image/png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        long room = server.addRoom("B", SELLER, BUYER);
        // The image's declared size is 1000 by 500, which the row keeps as the aspect ratio of its
        // image view.
        server.postMessage(room, BUYER, "I", image, new JSONObject().put("etc", new JSONObject().put("width", 1000).put("height", 500)));
        server.postMessage(room, BUYER, "P", "상품 문의", new JSONObject().put("etc",
                new JSONObject().put("prod_id", "1234").put("prod_name", "봄 원피스").put("prod_price", "12000").put("prod_thumb", image)));
        server.postMessage(room, SELLER, "R", "추천 상품", new JSONObject().put("etc",
                new JSONObject().put("prod_code", "5678").put("prod_name", "여름 샌들").put("prod_price", "")));
        server.postMessage(room, SELLER, "C", "쿠폰", new JSONObject().put("etc", new JSONObject().put("cpn_id", "9").put("cpn_name", "봄맞이 쿠폰")
                .put("cpn_type_name", "할인").put("disc_ratio", "10").put("max_disc_amt", "5000").put("limit_type", "1")
                .put("iss_begin_date", "20260301").put("iss_end_date", "20260331")));
        server.postMessage(room, BUYER, "O", "주문", new JSONObject().put("etc", new JSONObject().put("ord_no", "777").put("ord_date", "2026.03.02")
                .put("prod_name", "봄 원피스").put("prod_thumb", image).put("ord_list", new JSONArray()
                        .put(new JSONObject().put("opt_name", "색상: 검정").put("ord_price", "24000").put("sell_qty", "2").put("ord_state", "배송중").put("ord_seq", "1"))
                        .put(new JSONObject().put("opt_name", "").put("ord_price", "12000").put("sell_qty", "1").put("ord_state", "결제완료").put("ord_seq", "2")))));
        server.postMessage(room, BUYER, "S", "공유", new JSONObject().put("etc",
                new JSONObject().put("text", "봄 원피스").put("imageurl", image).put("linkurl", image).put("price", "12000")));
        server.postMessage(room, BUYER, "M", "위치", new JSONObject().put("etc",
                new JSONObject().put("value", new JSONObject().put("address", "서울 중구 세종대로 110").put("longitude", "126.97").put("latitude", "37.56"))));
        CommMainActivity activity = openRoom();

        // The test waits only on the map row, which is posted last. The other rows are then looked
        // up without waiting.
        View map = waitForRow(activity, ViewIds.button_search_load);
        View picture = findRow(activity, ViewIds.content_imageview);
        // The expected value is 240*500/1000 = 120. The actual value scales the laid-out height to
        // a width of 240, so any size with a 2:1 ratio passes; for example, 480 by 240 gives
        // 240*240/480 = 120. Integer division drops fractions on both sides.
        assertEquals(240 * 500 / 1000, picture.findViewById(ViewIds.content_imageview).getLayoutParams().height * 240
                / picture.findViewById(ViewIds.content_imageview).getLayoutParams().width);
        assertEquals(View.GONE, picture.findViewById(ViewIds.message_progressbar_layout).getVisibility());

        List<String> products = new ArrayList<>();
        for (View row : rows(activity)) {
            if (row.findViewById(ViewIds.textview_product) != null) {
                // Each product row becomes "title|product|price". The price is left empty when its
                // view is not VISIBLE, which is how the "R" row with an empty prod_price ends in
                // "|".
                products.add(text(row, ViewIds.textview_title) + "|" + text(row, ViewIds.textview_product) + "|"
                        + (row.findViewById(ViewIds.textview_price).getVisibility() == View.VISIBLE ? text(row, ViewIds.textview_price) : ""));
            }
        }
        // A price of "12000" shows as "12,000원", with thousands separators and a currency suffix.
        assertEquals(java.util.Arrays.asList("상품 문의|봄 원피스|12,000원", "추천 상품|여름 샌들|"), products);

        View coupon = findRow(activity, ViewIds.coupon_bubble_btn);
        // disc_ratio "10" shows as "10%", max_disc_amt "5000" as "최대 5,000원", and the two yyyyMMdd
        // issue fields are shown with dots and joined by " ~ ".
        assertEquals("봄맞이 쿠폰|10%|최대 5,000원|2026.03.01 ~ 2026.03.31", text(coupon, ViewIds.textview_coupon_name) + "|"
                + text(coupon, ViewIds.textview_coupon_info) + "|" + text(coupon, ViewIds.textview_first) + "|" + text(coupon, ViewIds.textview_second));

        View order = findRow(activity, ViewIds.layout_order_detail);
        ViewGroup options = order.findViewById(ViewIds.order_option_layout);
        // The row gets one option view per ord_list entry, so two entries give a child count of 2.
        assertEquals("주문하신 상품|2026.03.02|봄 원피스|2", text(order, ViewIds.textview_title) + "|" + text(order, ViewIds.order_date_textview)
                + "|" + text(order, ViewIds.order_name_textview) + "|" + options.getChildCount());
        // The second line combines ord_price and sell_qty: "24000" and "2" give "24,000 원 (2개)".
        assertEquals("색상: 검정|24,000 원 (2개)|배송중", text(options.getChildAt(0), ViewIds.first_line_textview) + "|"
                + text(options.getChildAt(0), ViewIds.second_line_textview) + "|" + text(options.getChildAt(0), ViewIds.delivery_state_textview));
        // The second option has an empty opt_name, so its first line is hidden instead of shown
        // blank.
        assertEquals(View.GONE, options.getChildAt(1).findViewById(ViewIds.first_line_textview).getVisibility());

        View share = findRow(activity, ViewIds.layout_share);
        assertEquals("봄 원피스|12,000원", text(share, ViewIds.share_text) + "|" + text(share, ViewIds.textview_price));
        assertEquals("서울 중구 세종대로 110", text(map, ViewIds.textview_address));

        // The copy button puts the row's address into the primary clip as plain text.
        map.findViewById(ViewIds.button_copy).performClick();
        assertEquals("서울 중구 세종대로 110", ((android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        map.findViewById(ViewIds.button_search_load).performClick();
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        // Choosing Google Maps in the chooser dialog starts an Intent whose data is a maps query
        // with latitude first, then longitude, taken from the message's value.
        chooser.findViewById(ViewIds.layout_google_map).performClick();
        assertEquals("http://maps.google.com/maps?f=q&q=37.56,126.97", shadowOf(activity).getNextStartedActivity().getDataString());

        findRow(activity, ViewIds.textview_product).findViewById(ViewIds.textview_product).performClick();
        // A product tap's Intent carries prod_id "1234". An order tap's Intent carries ord_no and
        // the first option's ord_seq joined as "777/1".
        assertTrue(shadowOf(activity).getNextStartedActivity().toUri(0).contains("1234"));
        order.findViewById(ViewIds.layout_order_detail).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().toUri(0).contains("777/1"));
    }

    @Test
    public void aCouponWithoutATypeNameShowsItsName() throws Exception {
        long room = server.addRoom("B", SELLER, BUYER);
        server.postMessage(room, SELLER, "C", "쿠폰", new JSONObject().put("etc", new JSONObject().put("cpn_id", "C77")
                .put("cpn_name", "첫 구매 3천원").put("cpn_type", "0").put("disc_amt", "3000")));
        CommMainActivity activity = openRoom();

        // The coupon row still fills its name from cpn_name when cpn_type_name is absent and the
        // discount is given as an amount.
        assertEquals("첫 구매 3천원", text(waitForRow(activity, ViewIds.coupon_bubble_btn), ViewIds.textview_coupon_name));
    }

    @Test
    public void inviteExitAndSystemRowsShowTheirTexts() throws Exception {
        long room = server.addRoom("B", SELLER, BUYER);
        server.postMessage(room, BUYER, "*J", "", new JSONObject().put("etc", new JSONObject()
                .put("list", new JSONArray().put(new JSONObject().put("buddy_name", "상담원")).put(new JSONObject().put("buddy_name", "매니저")))));
        server.postMessage(room, BUYER, "*ES", "상담이 종료되었습니다.");
        server.postMessage(room, BUYER, "*X", "");
        CommMainActivity activity = openRoom();
        // shownRows reports a leading "D" entry before the three system rows, so four entries mean
        // all three have rendered.
        waitFor(() -> shownRows(activity).size() == 4);

        // Invited buddy names are joined with ", " inside the invite sentence. The exit row ("*X")
        // with empty content still gets its own text.
        assertEquals(java.util.Arrays.asList("D", "구매자님이 상담원, 매니저님을 초대했습니다.", "상담이 종료되었습니다.", "구매자님이 나갔습니다."),
                shownRows(activity));
    }

    @Test
    public void theReadMarkerShowsWhereTheSellerLeftOffWhenTheRoomOpensAgain() {
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "안녕하세요");
        CommMainActivity activity = openRoom();
        waitFor(() -> shownRows(activity).contains("안녕하세요"));
        ChatRoomFragment fragment = (ChatRoomFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
        // The back button in the room header swaps the fragment container back to the room list,
        // TalkMainFragment.
        fragment.getView().findViewById(ViewIds.viewheader).findViewById(ViewIds.button_back).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container) instanceof TalkMainFragment);

        // While the seller is in the room list the buyer writes twice (the list shows the last); the room, opened
        // again, loads what came after its read point and marks where the seller left off.
        server.postMessage(room, BUYER, "T", "주문했어요");
        server.postMessage(room, BUYER, "T", "확인 부탁드려요");
        ListView list = ((TalkMainFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container)).getRoomFragment().getListView();
        // The first room sits right after the list's header views. The test waits until that
        // room's lastMessage is the newer post, which shows the list received both messages before
        // the room is reopened.
        waitFor(() -> "확인 부탁드려요".equals(((ChatRoom) list.getAdapter().getItem(list.getHeaderViewsCount())).lastMessage));
        openRoom(activity, SELLER, 0);
        waitFor(() -> shownRows(activity).contains("여기까지 확인하셨습니다."));
        // The marker row goes between the message read before leaving and the two that arrived
        // while the seller was in the list.
        assertEquals(java.util.Arrays.asList("D", "안녕하세요", "여기까지 확인하셨습니다.", "주문했어요", "확인 부탁드려요"), shownRows(activity));
    }

    private static String text(View row, int id) {
        // Fails with a ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
