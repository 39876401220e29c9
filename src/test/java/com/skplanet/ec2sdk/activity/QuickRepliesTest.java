/*
 * These tests check quick replies and operator-room ratings. A "#GS" message whose etc holds a
 * setting_type template with a quick_replies payload fills the reply view above the input: a
 * horizontal scroll row by default, or a pager when the property sets paging to "y". Tapping an
 * item posts a "T" message with its text. The second test changes an operator room on the server
 * and checks that pressing a grade in the rating row sends an answer code. The items helper
 * flattens the reply view tree into its item views.
 */
package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import app.res.ViewIds;

import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesScrollView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesViewPager;
import com.skplanet.ec2sdk.view.quickReplies.QuickReplyItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Quick replies arrive as a setting template over the socket and show above the input; a tap sends the reply. */
public class QuickRepliesTest extends ChatHostTestBase {

    /**
     * Each reply becomes a data entry whose "txt" is shown and whose single send_message action
     * carries the same text back. The style and property are passed through unchanged, and the
     * top-level action array stays empty.
     */
    private static JSONObject quickReplies(String style, JSONObject property, String... replies) throws Exception {
        JSONArray data = new JSONArray();
        for (String reply : replies) {
            data.put(new JSONObject().put("txt", reply)
                    .put("action", new JSONArray().put(new JSONObject().put("type", "send_message").put("value", new JSONObject().put("txt", reply)))));
        }
        return new JSONObject().put("template_type", "setting_type").put("payload", new JSONObject().put("type", "quick_replies").put("style", style)
                .put("call_to_actions", new JSONObject().put("property", property).put("action", new JSONArray()).put("data", data)));
    }

    @Test
    public void quickRepliesShowAsAScrollRowOrAsPagesAndATapSendsTheReply() throws Exception {
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "문의드립니다");
        CommMainActivity activity = openRoom();
        View replies = activity.findViewById(ViewIds.view_reply);
        waitFor(() -> shownRows(activity).contains("문의드립니다"));

        // Style "0001" with an empty property gives the plain layout: a QuickRepliesScrollView
        // holding three items, with its parent visible.
        server.postMessage(room, BUYER, "#GS", " ", new JSONObject().put("etc", quickReplies("0001", new JSONObject(), "네", "아니요", "상담원 연결")));
        waitFor(() -> items(replies).size() == 3);
        assertTrue(((ViewGroup) replies).getChildAt(0) instanceof QuickRepliesScrollView);
        assertEquals(View.VISIBLE, ((QuickRepliesView) replies).getParentVisibility());

        server.postMessage(room, BUYER, "#GS", " ", new JSONObject().put("etc",
                quickReplies("0001", new JSONObject().put("paging", "y"), "배송", "교환", "환불", "기타")));
        // The paged set replaces the scroll row: after it arrives, the first child is a
        // QuickRepliesViewPager. The pager's item views appear later, hence the second wait.
        waitFor(() -> ((ViewGroup) replies).getChildCount() > 0 && ((ViewGroup) replies).getChildAt(0) instanceof QuickRepliesViewPager);
        waitFor(() -> items(replies).size() > 0);

        items(replies).get(1).performClick();
        // Item 1 of the paged set is the second reply. Tapping it makes the server receive a "T"
        // message whose content is that reply's text.
        waitFor(() -> server.getMessages(room).stream().anyMatch(m -> "T".equals(m.optString("type")) && "교환".equals(m.optString("content"))));
    }

    @Test
    public void whenAConsultationInAnOperatorRoomChangesTheRoomAsksForARatingAndAGradeReachesTheServer() throws Exception {
        long room = server.addRoom("O", SELLER, BUYER);
        // Consult state "RT" on an operator ("O") room sets up the room change that makes the room
        // show the rating template.
        server.setConsultState(room, "RT");
        server.postMessage(room, BUYER, "T", "상담 부탁드립니다");
        CommMainActivity activity = openRoom();
        waitFor(() -> shownRows(activity).contains("상담 부탁드립니다"));

        server.changeRoom(room);
        // find and pressIn come from TemplateMessagesTest and search the message list for a view
        // showing the given text.
        waitFor(() -> TemplateMessagesTest.find(activity.findViewById(ViewIds.messages), "너무 좋았어요") != null);
        TemplateMessagesTest.pressIn(activity.findViewById(ViewIds.messages), "너무 좋았어요");
        waitFor(() -> server.getAnswers(room).size() == 1);
        // The grade labelled "너무 좋았어요" reaches the server as the answer code "5".
        assertEquals("5", server.getAnswers(room).get(0).optString("code"));
    }


    /**
     * The walk is depth-first and in layout order. The children of a QuickReplyItemView are not
     * searched, so nested views are not counted as separate items.
     */
    static List<QuickReplyItemView> items(View view) {
        List<QuickReplyItemView> out = new ArrayList<>();
        if (view instanceof QuickReplyItemView) {
            out.add((QuickReplyItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(items(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
