package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.res.ViewIds;

import org.junit.Test;

public class AttachMediaTest extends ChatHostTestBase {

    @Test
    public void attachMenuShowsTheSellerEntriesAndAPickedEmoticonIsSent() {
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "안녕하세요");
        CommMainActivity activity = openRoom();

        activity.findViewById(ViewIds.btn_attach).performClick();
        waitFor(() -> activity.findViewById(ViewIds.layout_attach_view).getVisibility() == View.VISIBLE);
        GridView menu = activity.findViewById(ViewIds.gridview);
        assertEquals(8, menu.getAdapter().getCount());
        assertEquals("사진", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(ViewIds.menu_name_textview)).getText().toString());

        activity.findViewById(ViewIds.btn_emoticon).performClick();
        waitFor(() -> activity.findViewById(ViewIds.emoticon_item_grid_view) != null
                && activity.findViewById(ViewIds.emoticon_item_grid_view).isShown());
        GridView emoticons = activity.findViewById(ViewIds.emoticon_item_grid_view);
        emoticons.getAdapter().getView(0, null, emoticons).performClick();
        String typed = ((TextView) activity.findViewById(ViewIds.edit_input)).getText().toString();
        assertTrue(typed, typed.matches("\\(.+\\)"));

        activity.findViewById(ViewIds.btn_send).performClick();
        waitFor(() -> server.getMessages(room).stream().anyMatch(m -> typed.equals(m.optString("content"))));
    }
}
