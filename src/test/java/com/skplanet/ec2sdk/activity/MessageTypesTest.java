package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.room.ChatRoomFragment;
import app.res.ViewIds;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Each message type arrives from the server into the open room and shows its row. */
public class MessageTypesTest extends ChatHostTestBase {

    @Test
    public void textShowsEmoticonsLinksAndThePreviewOfItsLinkWhichOpensInTheBrowser() {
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
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        waitFor(() -> "봄 신상 원피스".equals(((TextView) row.findViewById(ViewIds.textview_opengraph_title)).getText().toString()));
        assertEquals("127.0.0.1", ((TextView) row.findViewById(ViewIds.textview_opengraph_domain)).getText().toString());

        row.findViewById(ViewIds.view_opengraph).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkPlusWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(page, started.getStringExtra("url"));
    }

    /** The room's list row (bound as the list binds it) that holds a view with that id. */
    protected View waitForRow(CommMainActivity activity, int id) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = findRow(activity, id)) != null);
        return found[0];
    }

    protected View findRow(CommMainActivity activity, int id) {
        for (View row : rows(activity)) {
            if (row.findViewById(id) != null) {
                return row;
            }
        }
        return null;
    }

    protected List<View> rows(CommMainActivity activity) {
        List<View> rows = new ArrayList<>();
        if (!(activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container) instanceof ChatRoomFragment)) {
            return rows;
        }
        ListView listView = activity.findViewById(ViewIds.messages);
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, listView));
        }
        return rows;
    }
}
