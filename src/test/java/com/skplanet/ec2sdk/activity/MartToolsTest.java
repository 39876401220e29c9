/*
 * Tests two mart tools of a room. The multi-keyword keypad builds one search from recent searches
 * and product suggestions and sends it as a single text message. The cart component of a template
 * message changes the quantity of a product. Both drive views inside the open room and check the
 * results in three places: the fake server's messages and cart, the ChatDatabase recent searches,
 * and the CartManager singleton.
 */
package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.chat.db.ChatDatabase;
import app.chat.room2.CartManager;
import app.res.ViewIds;

import com.skplanet.ec2sdk.view.chat.MultiKeypadInputView;
import com.skplanet.ec2sdk.view.smt.CartView;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The mart tools of a room: the multi-keyword search keypad and the cart. */
public class MartToolsTest extends SellerToolsTestBase {

    /** The suggestion row's entry with that id whose text starts with prefix, or null. */
    private static TextView suggestion(MultiKeypadInputView keypad, int id, String prefix) {
        // Scans the suggestion row's direct children and returns the first one matching both the
        // id and the text prefix.
        ViewGroup row = keypad.findViewById(ViewIds.layout_suggestion);
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            // The id tells recent-search entries apart from product suggestions. The cast relies
            // on every matching child being a TextView.
            if (child.getId() == id && ((TextView) child).getText().toString().startsWith(prefix)) {
                return (TextView) child;
            }
        }
        return null;
    }

    @Test
    public void keywordsFromRecentSearchesAndSuggestionsAreSentAsOneQuotedSearch() throws Exception {
        // Seeds the product whose name the keypad suggests once matching text is typed.
        server.addProduct(SELLER, "10", "701", "사과 1kg", "9000", "");
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();
        // The recent search is saved into the database before the keypad is opened.
        ChatDatabase.getDefault().saveRecentSearch("우유");

        activity.findViewById(ViewIds.btn_multi_search).performClick();
        MultiKeypadInputView keypad = activity.findViewById(ViewIds.multi_keypad);
        assertEquals(View.VISIBLE, keypad.getVisibility());
        // The trailing space in the prefix matches the recent entry whose text begins with the
        // keyword followed by a space.
        suggestion(keypad, ViewIds.tp_mart_search_suggestion_recent, "우유 ").performClick();
        TextView edit = keypad.findViewById(ViewIds.editview_search);
        edit.append("사과");
        // Product suggestions arrive asynchronously after typing, so they are awaited.
        waitFor(() -> suggestion(keypad, ViewIds.tp_mart_search_suggestion, "사과 1kg") != null);
        suggestion(keypad, ViewIds.tp_mart_search_suggestion, "사과 1kg").performClick();
        keypad.findViewById(ViewIds.button_send).performClick();

        // Both keywords go out as one "T" message joined with ", ", and the same text is logged
        // under etc.log.multi_keypad_search.
        JSONObject sent = waitForSent(room, "T");
        assertEquals("우유, 사과 1kg", sent.optString("content"));
        assertEquals("우유, 사과 1kg", sent.getJSONObject("etc").getJSONObject("log").getJSONObject("multi_keypad_search").getString("txt"));
        assertEquals(View.GONE, keypad.getVisibility());
        // Sending saves the chosen product as the newest recent search and hides the keypad.
        assertTrue(ChatDatabase.getDefault().getRecentSearches().get(0).startsWith("사과 1kg "));
    }

    @Test
    public void cartOfAStructuredMessageAddsPlusesAndMinusesAndTheRoomShowsTheDeliveryTip() throws Exception {
        server.addProduct(SELLER, "10", "801", "우유 1L", "2500", "");
        long room = server.addRoom("SB", SELLER, BUYER);
        JSONObject template = new JSONObject().put("template_type", "general").put("payload", new JSONObject()
                .put("type", "normal").put("item_property", new JSONObject())
                .put("items", new JSONArray().put(new JSONObject().put("freedom", new JSONObject().put("property", new JSONObject())
                        .put("data", new JSONArray().put(new JSONObject().put("comp", "cart").put("product_no", "801").put("tag_id", "t801")))))));
        server.postMessage(room, BUYER, "GS", "장바구니", new JSONObject().put("etc", template));
        CommMainActivity activity = openRoom();

        waitFor(() -> cart(activity) != null);
        cart(activity).findViewById(ViewIds.tp_add_to_cart).performClick();
        waitFor(() -> CartManager.getInstance().getQuantity("801") == 1);
        // The server keeps the cart as a map from product number to quantity.
        assertEquals(Collections.singletonMap("801", 1), server.getCart(SELLER));
        // Adding the first item shows the delivery tip as a popup window.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip != null && tip.isShowing());

        cart(activity).findViewById(ViewIds.tp_increment).performClick();
        waitFor(() -> CartManager.getInstance().getQuantity("801") == 2);
        cart(activity).findViewById(ViewIds.tp_decrement).performClick();
        waitFor(() -> CartManager.getInstance().getQuantity("801") == 1);
        assertEquals(Collections.singletonMap("801", 1), server.getCart(SELLER));
        cart(activity).findViewById(ViewIds.tp_decrement).performClick();
        // Decrementing from 1 removes the product from the server cart and leaves a local quantity
        // of 0.
        waitFor(() -> server.getCart(SELLER).isEmpty() && CartManager.getInstance().getQuantity("801") == 0);
    }

    /** The cart of the template bubble the room shows, as its row is drawn now. */
    private CartView cart(CommMainActivity activity) {
        // Rows are rebuilt on each call, so callers fetch the cart again after every click instead
        // of keeping the view.
        for (View row : rows(activity)) {
            CartView cart = find(row, CartView.class);
            if (cart != null) {
                return cart;
            }
        }
        return null;
    }
}
