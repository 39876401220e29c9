/*
 * Robolectric tests for the seller tools reached from a seller-buyer room. Each test seeds the
 * fake server, opens the room with openRoom, starts a tool either through pick with a menu item or
 * through startFromRoom with an explicit intent and request code, and builds that screen with
 * launch. After driving the screen's UI, returnResult hands its result back to the room, and
 * waitForSent or lastOfType reads the message the room then sent to the server. Some tests also
 * recreate a screen or reopen a tool to check empty states and dialogs kept across recreation.
 */
package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.res.ResourceIds;
import app.res.ViewIds;

import com.skplanet.ec2sdk.data.ChatData.ProductInfo;
import com.skplanet.ec2sdk.view.chat.ShareProductItemView;
import com.skplanet.ec2sdk.view.chat.attach.MenuAttachView.MenuType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class SellerToolsTest extends SellerToolsTestBase {

    @Test
    public void productFoundByPagingCategoryAndSearchIsRecommendedInTheRoom() {
        server.addCategory(SELLER, "10", "상의");
        server.addCategory(SELLER, "20", "하의");
        // Products 501 and 502 sit in different categories, so the category and search steps below
        // each leave exactly one of them.
        server.addProduct(SELLER, "10", "501", "반팔 티셔츠", "12000", server.getBaseUrl() + "/11toc/trans/501.jpg");
        server.addProduct(SELLER, "20", "502", "청바지", "39000", server.getBaseUrl() + "/11toc/trans/502.jpg");
        // With these 29 socks category 10 holds 30 products and the shop 31, so a grid of 30
        // before scrolling means the first load stops one short of the total.
        for (int i = 0; i < 29; i++) {
            server.addProduct(SELLER, "10", String.valueOf(600 + i), "양말 " + i, "3000", server.getBaseUrl() + "/11toc/trans/600.jpg");
        }
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();

        ShadowActivity.IntentForResult started = pick(activity, MenuType.recomm_product);
        RecommendProductActivity screen = launch(RecommendProductActivity.class, started);
        GridView grid = screen.findViewById(ViewIds.product_grideview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 30);
        // Selecting the last loaded cell makes the grid load the next page, which adds the 31st
        // product.
        grid.setSelection(29);
        waitFor(() -> grid.getAdapter().getCount() == 31);
        ListView categories = screen.findViewById(ViewIds.category_list);
        // Row 2 of the category list picks category 20, whose only product is 502.
        categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
        waitFor(() -> grid.getAdapter().getCount() == 1 && ((ProductInfo) grid.getAdapter().getItem(0)).getProductId().equals("502"));
        // The search field is opened first; searching for the T-shirt word leaves product 501
        // alone in the grid.
        screen.findViewById(ViewIds.search_on_btn).performClick();
        ((EditText) screen.findViewById(ViewIds.search_edit)).setText("티셔츠");
        screen.findViewById(ViewIds.search_btn).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1 && ((ProductInfo) grid.getAdapter().getItem(0)).getProductId().equals("501"));
        // The selected product is what the send button returns to the room.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        screen.findViewById(ViewIds.send_btn).performClick();
        returnResult(activity, screen);

        // The recommendation arrives as a message of type R, carrying the product id in its etc
        // object.
        JSONObject sent = waitForSent(room, "R");
        assertEquals("501", sent.optJSONObject("etc").optString("prod_id"));
    }

    @Test
    public void orderOfTheBuyerIsSentToTheRoomAndNoOrderShowsTheEmptyState() throws Exception {
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();
        // No order exists yet, so this first launch must show the empty layout.
        ShadowActivity.IntentForResult none = pick(activity, MenuType.check_order_seller);
        OrderCheckActivity empty = launch(OrderCheckActivity.class, none);
        waitFor(() -> empty.findViewById(ViewIds.order_empty_layout).getVisibility() == View.VISIBLE);
        // The empty text is the seller-side string resource, not a buyer-side one.
        assertEquals(empty.getString(ResourceIds.tp_order_check_empty_seller),
                ((TextView) empty.findViewById(ViewIds.order_empty_textview)).getText().toString());

        // The order's number is what the room later sends in etc.ord_no.
        server.addOrder(SELLER, BUYER, new JSONObject().put("ord_no", "20261216001").put("prod_id", "501").put("prod_name", "반팔 티셔츠")
                .put("seller_name", "판매자").put("buyer_name", "구매자").put("ord_list", new JSONArray().put(new JSONObject().put("ord_price", "12000"))));
        // A new pick launches a new screen, which reads the order that now exists.
        ShadowActivity.IntentForResult started = pick(activity, MenuType.check_order_seller);
        OrderCheckActivity screen = launch(OrderCheckActivity.class, started);
        ListView list = screen.findViewById(ViewIds.order_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(ViewIds.btn_send).performClick();
        waitFor(() -> dialog(screen, "alert") != null);
        // The second button of the confirmation alert confirms sending; without it the screen's
        // result carries no order.
        dialog(screen, "alert").findViewById(ViewIds.second_button).performClick();
        returnResult(activity, screen);

        JSONObject sent = waitForSent(room, "O");
        assertEquals("20261216001", sent.optJSONObject("etc").optString("ord_no"));
    }

    @Test
    public void couponSeenInItsDetailIsIssuedToTheRoom() throws Exception {
        server.addCoupon(SELLER, new JSONObject().put("cpn_id", "C77").put("cpn_name", "첫 구매 3천원").put("cpn_type", "0")
                .put("disc_amt", "3000").put("iss_begin_date", "20261201").put("iss_end_date", "20261231"));
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();

        ShadowActivity.IntentForResult started = pick(activity, MenuType.issue_coupon);
        CouponActivity screen = launch(CouponActivity.class, started);
        // The coupon list may be created after set-up, so both the view and its adapter are
        // awaited.
        waitFor(() -> screen.findViewById(ViewIds.coupon_list) != null
                && ((ListView) screen.findViewById(ViewIds.coupon_list)).getAdapter() != null);
        ListView list = screen.findViewById(ViewIds.coupon_list);
        View row = list.getAdapter().getView(0, null, list);
        // The detail dialog shows the coupon name and is closed with its OK button before issuing.
        row.findViewById(ViewIds.btn_detail).performClick();
        waitFor(() -> dialog(screen, "detail_dlg") != null);
        assertEquals("첫 구매 3천원", ((TextView) dialog(screen, "detail_dlg").findViewById(ViewIds.coupon_name)).getText().toString());
        dialog(screen, "detail_dlg").findViewById(ViewIds.ok_btn).performClick();
        // The same bound row is used for issuing after the detail dialog closes.
        row.findViewById(ViewIds.btn_issue).performClick();
        waitFor(() -> dialog(screen, "alert") != null);
        dialog(screen, "alert").findViewById(ViewIds.second_button).performClick();
        returnResult(activity, screen);

        // The issued coupon reaches the room as a message of type C with its id.
        assertEquals("C77", waitForSent(room, "C").optJSONObject("etc").optString("cpn_id"));
    }

    @Test
    public void theIssueConfirmationStillShowsItsTextWhenTheScreenTurns() throws Exception {
        server.addCoupon(SELLER, new JSONObject().put("cpn_id", "C78").put("cpn_name", "재구매 2천원").put("cpn_type", "0")
                .put("disc_amt", "2000").put("iss_begin_date", "20261201").put("iss_end_date", "20261231"));
        server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();

        // The controller is kept here, unlike launch, so the screen can be recreated.
        ActivityController<CouponActivity> screen = Robolectric.buildActivity(CouponActivity.class, pick(activity, MenuType.issue_coupon).intent).setup();
        waitFor(() -> screen.get().findViewById(ViewIds.coupon_list) != null
                && ((ListView) screen.get().findViewById(ViewIds.coupon_list)).getAdapter() != null);
        ListView list = screen.get().findViewById(ViewIds.coupon_list);
        list.getAdapter().getView(0, null, list).findViewById(ViewIds.btn_issue).performClick();
        waitFor(() -> dialog(screen.get(), "alert") != null);
        // After recreation the alert must be found again on the new instance and still carry the
        // issue-coupon text.
        screen.recreate();
        waitFor(() -> dialog(screen.get(), "alert") != null);
        assertEquals(screen.get().getString(ResourceIds.tp_issue_coupon),
                ((TextView) dialog(screen.get(), "alert").findViewById(ViewIds.first_textview)).getText().toString());
    }

    @Test
    public void productFromTheFavouritesIsSharedInTheRoom() {
        String thumb = server.getBaseUrl() + "/11toc/trans/p.jpg";
        // One product is stored in each of the cart, favourite and recent lists; the share screen
        // lists all three.
        server.addListedProduct(SELLER, "cart", "601", "머그컵", "8000", thumb);
        server.addListedProduct(SELLER, "favorite", "602", "텀블러", "15000", thumb);
        server.addListedProduct(SELLER, "recent", "603", "컵받침", "3000", thumb);
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();

        // The share item is on the menu of friend and group rooms; the seller app's menu has seller tools.
        ShadowActivity.IntentForResult started = startFromRoom(activity, new Intent(activity, ChatShareProductActivity.class)
                .putExtra("seller", "-1").putExtra("buyer", "-1"), 106);
        ChatShareProductActivity screen = launch(ChatShareProductActivity.class, started);
        ListView list = screen.findViewById(ViewIds.list_product);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Each row wraps its ShareProductItemView as child 0; only the tumbler row, product 602,
        // is tapped.
        for (int i = 0; i < 3; i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            ShareProductItemView item = (ShareProductItemView) row.getChildAt(0);
            if ("텀블러".equals(((TextView) item.findViewById(ViewIds.product_name)).getText().toString())) {
                item.performClick();
            }
        }
        returnResult(activity, screen);

        JSONObject sent = waitForSent(room, "R");
        assertEquals("602", sent.optJSONObject("etc").optString("prod_id"));
        // A shared product is sent as type R with a fixed title resource as its content.
        assertEquals(activity.getString(ResourceIds.tp_chat_item_product_title3), sent.optString("content"));
    }

    @Test
    public void aFavouriteWithNoPriceIsListedForSharingWithAnEmptyPrice() {
        // An empty price string must appear as empty text.
        server.addListedProduct(SELLER, "favorite", "602", "텀블러", "", server.getBaseUrl() + "/11toc/trans/p.jpg");
        server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();

        ShadowActivity.IntentForResult started = startFromRoom(activity, new Intent(activity, ChatShareProductActivity.class)
                .putExtra("seller", "-1").putExtra("buyer", "-1"), 106);
        ListView list = launch(ChatShareProductActivity.class, started).findViewById(ViewIds.list_product);
        waitFor(() -> list.getAdapter().getCount() == 1);
        ShareProductItemView item = (ShareProductItemView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        assertEquals("텀블러", ((TextView) item.findViewById(ViewIds.product_name)).getText().toString());
        assertEquals("", ((TextView) item.findViewById(ViewIds.product_price)).getText().toString());
    }

    @Test
    public void selectedExhibitionsAreSentAsTemplates() throws Exception {
        for (String name : new String[] {"봄 세일", "여름 세일", "가을 세일"}) {
            // plan_no and the URL come from each name's hash, giving the three exhibitions
            // different identifiers.
            server.addExhibition(SELLER, new JSONObject().put("plan_no", name.hashCode()).put("plan_name", name).put("plan_url", "https://m.shop.example/plan/" + name.hashCode())
                    .put("plan_banner_image", server.getBaseUrl() + "/11toc/trans/plan.jpg").put("plan_begin_date", "20261201").put("plan_end_date", "20261231"));
        }
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();

        ShadowActivity.IntentForResult started = pick(activity, MenuType.exhibition);
        ExhibitionActivity screen = launch(ExhibitionActivity.class, started);
        ListView list = screen.findViewById(ViewIds.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Sending stays disabled until at least one exhibition is selected.
        assertFalse(screen.findViewById(ViewIds.button_send).isEnabled());
        // Passing a null view tests the selection by position alone; rows 0 and 2 are chosen,
        // leaving the summer sale out.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        screen.findViewById(ViewIds.button_send).performClick();
        returnResult(activity, screen);

        // Each selected exhibition is sent as its own CUX message, so exactly two appear.
        waitFor(() -> server.getMessages(room).stream().filter(m -> "CUX".equals(m.optString("type"))).count() == 2);
        // The last message is for row 2, the autumn sale, with a bracketed prefix added to its
        // name.
        assertEquals("[추천기획전] 가을 세일", lastOfType(room, "CUX").optString("content"));
    }

    @Test
    public void cannedRepliesAreAddedEditedDeletedAndOneIsSent() throws Exception {
        server.addFavoriteAnswer(SELLER, "안녕하세요");
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();

        ShadowActivity.IntentForResult started = pick(activity, MenuType.regist_message);
        RegistFavoriteAnswerActivity screen = launch(RegistFavoriteAnswerActivity.class, started);
        ListView list = screen.findViewById(ViewIds.regist_text_listview);
        EditText input = screen.findViewById(ViewIds.input_edit);
        // The one stored reply is listed as soon as the screen opens.
        assertEquals(1, list.getAdapter().getCount());
        // Registering is disabled while the input is empty, and again once a reply has been
        // registered.
        assertFalse(screen.findViewById(ViewIds.regist_button).isEnabled());
        input.setText("오늘 발송합니다");
        screen.findViewById(ViewIds.regist_button).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertFalse(screen.findViewById(ViewIds.regist_button).isEnabled());

        // Row 0 is the reply just added, stored by the server as no 2; row 1 is the original no 1.
        list.performItemClick(null, 0, 0);
        screen.findViewById(ViewIds.btn_modify).performClick();
        View editing = list.getAdapter().getView(0, null, list);
        ((EditText) editing.findViewById(ViewIds.edittext_content)).setText("내일 발송합니다");
        editing.findViewById(ViewIds.button_complete).performClick();
        list.getAdapter().getView(1, null, list).findViewById(ViewIds.button_delete).performClick();
        // Editing row 0 and deleting row 1 leave only no 2 with the edited text, so the list and
        // the server agree.
        waitFor(() -> list.getAdapter().getCount() == 1 && server.getFavoriteAnswers(SELLER).toString().equals("[{\"no\":2,\"answer\":\"내일 발송합니다\"}]"));

        list.performItemClick(null, 0, 0);
        // The selected reply is returned to the room and sent as a text message of type T.
        screen.findViewById(ViewIds.btn_ok).performClick();
        returnResult(activity, screen);
        assertEquals("내일 발송합니다", waitForSent(room, "T").optString("content"));
    }

    @Test
    public void aCannedReplyShortenedWithBackspaceCanStillBeRegistered() {
        server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();

        RegistFavoriteAnswerActivity screen = launch(RegistFavoriteAnswerActivity.class, pick(activity, MenuType.regist_message));
        EditText input = screen.findViewById(ViewIds.input_edit);
        input.setText("오늘 발송합니다!");
        // Deleting the trailing character shortens the text through an edit, which must keep the
        // register button enabled.
        input.getText().delete(input.length() - 1, input.length());
        assertTrue(screen.findViewById(ViewIds.regist_button).isEnabled());
        screen.findViewById(ViewIds.regist_button).performClick();
        // The registered answer lacks the deleted exclamation mark.
        waitFor(() -> server.getFavoriteAnswers(SELLER).toString().contains("\"answer\":\"오늘 발송합니다\""));
    }

    @Test
    public void buyerProfileFromTheRoomHeaderShowsTheBuyerAndKeepsTheMemoWritten() {
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();

        // Tapping the room header opens the buyer profile screen, whose class is checked before it
        // is built.
        activity.findViewById(ViewIds.layout_title_root).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyerProfileActivity.class.getName(), opened.getComponent().getClassName());
        BuyerProfileActivity screen = Robolectric.buildActivity(BuyerProfileActivity.class, opened).setup().get();
        TextView name = screen.findViewById(ViewIds.textview_buyer_id);
        waitFor(() -> "구매자".equals(name.getText().toString()));
        screen.findViewById(ViewIds.textview_buyer_memo).performClick();
        waitFor(() -> dialog(screen, "memo") != null);
        ((EditText) dialog(screen, "memo").findViewById(ViewIds.edittext_memo)).setText("사이즈 교환 문의 고객");
        // Confirming the memo dialog must both update the memo line on the screen and store the
        // memo on the server for this seller and buyer.
        dialog(screen, "memo").findViewById(ViewIds.button_ok).performClick();

        TextView memo = screen.findViewById(ViewIds.textview_buyer_memo);
        waitFor(() -> "사이즈 교환 문의 고객".equals(memo.getText().toString()));
        assertEquals("사이즈 교환 문의 고객", server.getMemo(SELLER, BUYER));
    }
}
