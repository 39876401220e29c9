package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import app.res.ViewIds;

import com.skplanet.ec2sdk.data.ChatData.ProductInfo;
import com.skplanet.ec2sdk.view.chat.attach.MenuAttachView.MenuType;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SellerToolsTest extends SellerToolsTestBase {

    @Test
    public void productPickedInACategoryIsRecommendedInTheRoom() {
        server.addCategory(SELLER, "10", "상의");
        server.addCategory(SELLER, "20", "하의");
        server.addProduct(SELLER, "10", "501", "반팔 티셔츠", "12000", server.getBaseUrl() + "/11toc/trans/501.jpg");
        server.addProduct(SELLER, "20", "502", "청바지", "39000", server.getBaseUrl() + "/11toc/trans/502.jpg");
        long room = server.addRoom("SB", SELLER, BUYER);
        CommMainActivity activity = openRoom();

        ShadowActivity.IntentForResult started = pick(activity, MenuType.recomm_product);
        RecommendProductActivity screen = launch(RecommendProductActivity.class, started);
        GridView grid = screen.findViewById(ViewIds.product_grideview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        ListView categories = screen.findViewById(ViewIds.category_list);
        categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
        waitFor(() -> grid.getAdapter().getCount() == 1 && ((ProductInfo) grid.getAdapter().getItem(0)).getProductId().equals("502"));
        screen.findViewById(ViewIds.search_on_btn).performClick();
        ((EditText) screen.findViewById(ViewIds.search_edit)).setText("티셔츠");
        screen.findViewById(ViewIds.search_btn).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1 && ((ProductInfo) grid.getAdapter().getItem(0)).getProductId().equals("501"));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        screen.findViewById(ViewIds.send_btn).performClick();
        deliver(activity, started, screen);

        JSONObject sent = waitForSent(room, "R");
        assertEquals("501", sent.optJSONObject("etc").optString("prod_id"));
    }
}
