/*
 * Drives the seller's open chat room through its attach features against the local chat server:
 * sending an emoticon, uploading photos picked in the gallery, sending a camera photo while its
 * row shows progress, and sharing and opening a location. Each test seeds a room with one buyer
 * message, opens it with openRoom, and acts on views found by ViewIds. It then polls with waitFor
 * until the server's stored messages and the room's Chat list agree. Robolectric does not run
 * screens started for a result, so the test builds or answers them itself and hands the result
 * back through returnResult or receiveResult.
 */
package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.room2.ProgressTracker;
import app.res.ViewIds;

import com.skplanet.ec2sdk.view.chat.attach.MenuAttachView.MenuType;

import java.io.OutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.device.MediaStoreProvider;

public class AttachMediaTest extends ChatHostTestBase {

    @Test
    public void attachMenuShowsTheSellerEntriesAndAPickedEmoticonIsSent() {
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "안녕하세요");
        CommMainActivity activity = openRoom();

        // Tapping attach shows the attach layout; in a seller room its menu grid is expected to
        // hold eight entries, with the "사진" entry first.
        activity.findViewById(ViewIds.btn_attach).performClick();
        waitFor(() -> activity.findViewById(ViewIds.layout_attach_view).getVisibility() == View.VISIBLE);
        GridView menu = activity.findViewById(ViewIds.gridview);
        assertEquals(8, menu.getAdapter().getCount());
        assertEquals("사진", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(ViewIds.menu_name_textview)).getText().toString());

        // The null check comes before isShown because the emoticon grid is looked up before the
        // panel is known to exist, and isShown on null would throw.
        activity.findViewById(ViewIds.btn_emoticon).performClick();
        waitFor(() -> activity.findViewById(ViewIds.emoticon_item_grid_view) != null
                && activity.findViewById(ViewIds.emoticon_item_grid_view).isShown());
        GridView emoticons = activity.findViewById(ViewIds.emoticon_item_grid_view);
        // Clicking the first emoticon puts its code into the input box; the regex requires the
        // whole text to be one parenthesised token such as "(abc)", and a failed match prints the
        // typed text.
        emoticons.getAdapter().getView(0, null, emoticons).performClick();
        String typed = ((TextView) activity.findViewById(ViewIds.edit_input)).getText().toString();
        assertTrue(typed, typed.matches("\\(.+\\)"));

        activity.findViewById(ViewIds.btn_send).performClick();
        // The send counts only once a stored message's content equals the typed code exactly.
        waitFor(() -> server.getMessages(room).stream().anyMatch(m -> typed.equals(m.optString("content"))));
    }

    @Test
    public void galleryPhotosUpToTenAreUploadedSentAndAckedAndPickingNoneSendsNothing() throws Exception {
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "사진 보내주세요");
        // Registers a stub photo store with eleven photos: widths 20 to 30 for i = 0 to 10, height
        // 30, and a distinct last argument for each.
        MediaStoreProvider media = MediaStoreProvider.register();
        for (int i = 0; i < 11; i++) {
            media.addPhoto("p" + i + ".jpg", 20 + i, 30, 1000L + i);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CommMainActivity activity = openRoom();

        // First round: the gallery is opened and backed out of without a pick, and returnResult
        // hands its result to the room; the later totals of ten messages and ten files show this
        // round sent nothing.
        GalleryActivity gallery = openGallery(activity);
        gallery.onBackPressed();
        returnResult(activity, gallery);

        gallery = openGallery(activity);
        GridView grid = gallery.findViewById(ViewIds.album_grid);
        assertEquals(11, grid.getAdapter().getCount());
        for (int i = 0; i < 11; i++) {
            // All eleven cells are clicked, but the counter must read "10/10", so the selection
            // stops at ten and the eleventh click adds nothing.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        assertEquals("10/10", ((TextView) gallery.findViewById(ViewIds.text_selected_count)).getText().toString());
        // The right text button confirms the selection and finishes the gallery, whose result
        // intent carries the picks back to the room.
        gallery.findViewById(ViewIds.button_right_text).performClick();
        returnResult(activity, gallery);

        // Acked: each row of the room carries the time the server gave its message.
        waitFor(() -> imageMessages(room).size() == 10 && imageMessages(room).stream().allMatch(m -> chats(activity).stream()
                .anyMatch(c -> m.optString("uuid").equals(c.uuid) && c.createTime.equals(m.optString("create_time")))));
        // Exactly ten stored files means neither the empty first round nor the eleventh click
        // uploaded anything.
        assertEquals(10, server.getFileNames().size());
        for (JSONObject m : imageMessages(room)) {
            JSONObject etc = m.optJSONObject("etc");
            // Each image message's etc must hold a width of at least 20, the smallest seeded
            // width, and a src ending in one of the server's stored file names, which ties every
            // message to an upload.
            assertTrue(etc.toString(), etc.optInt("width") >= 20 && server.getFileNames().stream().anyMatch(name -> etc.optString("src").endsWith(name)));
        }
        // Each picked photo (widths 20 to 29) is sent once.
        assertEquals(10, imageMessages(room).stream().map(m -> m.optJSONObject("etc").optInt("width")).distinct().count());
    }

    @Test
    public void aPhotoTakenWithTheCameraIsSentAndItsRowShowsTheUploadProgressUntilTheServerHasIt() throws Exception {
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "사진 찍어 보내주세요");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        CommMainActivity activity = openRoom();
        attach(activity, MenuType.camera);

        // The camera app writes the picture where the room asked and reports OK.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric does not run a camera app, so the test plays it: it checks the capture
        // action, writes a 64x48 JPEG at quality 90 to the EXTRA_OUTPUT uri and reports RESULT_OK
        // with null data, so the room must read the photo from the uri it chose.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        // The row on screen: its progress bar shows while the photo uploads (fed by the socket's progress through
        // ProgressTracker) and goes once the server has the message.
        ListView list = activity.findViewById(ViewIds.messages);
        // A one-element array lets the lambda pass the row out. The loop keeps the last attached
        // child that holds a progress layout, and it reads live list children rather than rows(),
        // so later visibility changes land on this same view.
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(ViewIds.message_progressbar_layout) != null) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        assertEquals(View.VISIBLE, row[0].findViewById(ViewIds.message_progressbar_layout).getVisibility());
        // Done only when there is exactly one image message, a Chat in the room carries its server
        // create_time, and the same row's progress layout is GONE.
        waitFor(() -> imageMessages(room).size() == 1 && chats(activity).stream()
                .anyMatch(c -> imageMessages(room).get(0).optString("create_time").equals(c.createTime))
                && row[0].findViewById(ViewIds.message_progressbar_layout).getVisibility() == View.GONE);
        // ProgressTracker is keyed by the message uuid and must report 100 once the upload has
        // finished.
        assertEquals(100, ProgressTracker.getInstance().getProgress(imageMessages(room).get(0).optString("uuid")));
        assertEquals(1, server.getFileNames().size());
        assertTrue(imageMessages(room).get(0).optJSONObject("etc").optString("src").endsWith(server.getFileNames().get(0)));
    }

    @Test
    public void theSellersLocationIsSharedAndAReceivedOneOpensInAMapApp() throws Exception {
        // The seller profile holds an address text with lon and lat as strings, which is what the
        // location share reads.
        server.putSeller(SELLER, new JSONObject().put("usn", SELLER).put("name", "판매자")
                .put("address", new JSONObject().put("text", "서울시 중구 세종대로 110").put("lon", "126.9779").put("lat", "37.5663")));
        long room = server.addRoom("SB", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "매장 위치 알려주세요");
        CommMainActivity activity = openRoom();
        attach(activity, MenuType.location);
        // The location entry opens a dialog; its positive button confirms the share.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.button_positive).performClick();

        waitFor(() -> server.getMessages(room).stream().anyMatch(m -> "M".equals(m.optString("type"))));
        // The newest stored message is taken as the one sent, since the only earlier one is the
        // buyer's "T" text.
        JSONObject sent = server.getMessages(room).get(server.getMessages(room).size() - 1);
        assertEquals("[위치] 서울시 중구 세종대로 110", sent.optString("content"));
        // etc is stored as a JSON string and so is parsed again; its longitude must equal the
        // seller's lon.
        assertEquals("126.9779", new JSONObject(sent.optString("etc")).getJSONObject("value").optString("longitude"));

        // The buyer's map message carries etc as an object of type "map" whose value holds
        // address, longitude and latitude.
        server.postMessage(room, BUYER, "M", "[위치] 부산시 해운대구", new JSONObject().put("etc", new JSONObject().put("type", "map").put("value",
                new JSONObject().put("address", "부산시 해운대구").put("longitude", "129.1604").put("latitude", "35.1631"))));
        waitFor(() -> mapRow(activity, "부산시 해운대구") != null);
        // The row's search button opens a dialog, and its map layout starts an ACTION_VIEW intent
        // whose query puts latitude before longitude, the reverse of their order in etc.
        mapRow(activity, "부산시 해운대구").findViewById(ViewIds.button_search_load).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.layout_google_map).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://maps.google.com/maps?f=q&q=35.1631,129.1604", map.getDataString());
    }

    /**
     * Returns the first adapter-built row whose address text equals the given one exactly, or
     * null; rows() builds these views fresh on each call.
     */
    private View mapRow(CommMainActivity activity, String address) {
        for (View row : rows(activity)) {
            TextView shown = row.findViewById(ViewIds.textview_address);
            if (shown != null && address.equals(shown.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private GalleryActivity openGallery(CommMainActivity activity) {
        attach(activity, MenuType.picture);
        // Peeks at the started intent without taking it off the queue; Robolectric does not start
        // the gallery, so it is built from that intent and run through setup here.
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(GalleryActivity.class, started.intent).setup().get();
    }

    private List<JSONObject> imageMessages(long room) {
        // Keeps only image messages, type "I", so the buyer's text message and any others are left
        // out.
        return server.getMessages(room).stream().filter(m -> "I".equals(m.optString("type"))).collect(Collectors.toList());
    }
}
