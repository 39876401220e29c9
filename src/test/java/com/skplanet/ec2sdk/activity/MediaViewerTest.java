package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import app.chat.db.ChatDatabase;
import app.chat.room.ChatRoomFragment;
import app.chat.template.ActionDispatcher;
import app.res.ViewIds;
import app.util.ImageUtil;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.io.json.JsonParser;
import com.skplanet.ec2sdk.view.imageview.ImageLoader2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

public class MediaViewerTest extends ChatHostTestBase {

    @Test
    public void photoViewerPagesThroughTheRoomsPhotosSavesOneAndDeletesOne() throws Exception {
        long room = server.addRoom("SB", SELLER, BUYER);
        byte[] older = jpeg(40, 30);
        JSONObject first = server.postImage(room, BUYER, older, 40, 30);
        JSONObject second = server.postImage(room, BUYER, jpeg(30, 40), 30, 40);
        MediaStoreProvider.register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CommMainActivity activity = openRoom();
        waitFor(() -> imageViews(activity).size() == 2);

        imageViews(activity).get(0).performClick();
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        ActivityController<PhotoViewerActivity> viewerController = Robolectric.buildActivity(PhotoViewerActivity.class, started).setup();
        PhotoViewerActivity viewer = viewerController.get();
        ViewPager pager = viewer.findViewById(ViewIds.viewPager);
        // Newest first: the tapped (older) photo is the second page.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 1
                && cached(first));

        viewer.findViewById(ViewIds.gallery_viewer_menu_left_button).performClick();
        try (Cursor saved = viewer.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(saved.moveToFirst());
            assertArrayEquals(older, Files.readAllBytes(Paths.get(saved.getString(0))));
        }

        pager.setCurrentItem(0, false);
        waitFor(() -> cached(second));
        viewer.findViewById(ViewIds.gallery_viewer_menu_right_button).performClick();
        waitFor(viewer::isFinishing);
        viewerController.pause().stop().destroy();
        AttachMediaTest.returnResult(activity, viewer);

        waitFor(() -> imageViews(activity).size() == 1);
        assertFalse(ChatDatabase.getInstance(activity).getImageChats("SB", String.valueOf(room)).stream()
                .anyMatch(c -> second.optString("uuid").equals(c.uuid)));
    }

    /**
     * Starts where the room's viewer action (a tap on a template image) starts the carousel: with
     * the tapped URL and the template's chat. The template row itself is drawn by the message-type
     * rows, so the room is not opened here.
     */
    @Test
    public void aTemplateImageOpensTheCarouselAtThatImageAndItsGifPagePlays() throws Exception {
        String gif = server.addFile("image/gif", GIF);
        String photo = server.addFile("image/jpeg", jpeg(20, 20));
        Chat template = new Chat();
        template.type = "GS";
        template.etc = new JSONObject().put("payload", new JSONObject().put("items", new JSONArray()
                .put(viewerItem(photo)).put(viewerItem(gif)))).toString();
        Intent started = new Intent(RuntimeEnvironment.getApplication(), TPImageViewerActivity.class)
                .putExtra("image_url", gif).putExtra("chat", template);
        ActivityController<TPImageViewerActivity> controller = Robolectric.buildActivity(TPImageViewerActivity.class, started).setup();
        ViewPager pager = controller.get().findViewById(ViewIds.viewpager_imageview);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> new File(ImageLoader2.getCachePath(gif)).length() == GIF.length);
        pager.setCurrentItem(0, false);

        controller.get().findViewById(ViewIds.gallery_viewer_close).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void theRoomsVideoPopupPlaysPausesGoesFullScreenAndClosesFromThere() throws Exception {
        long room = server.addRoom("SB", SELLER, BUYER);
        JSONObject message = server.postMessage(room, BUYER, "T", "영상 보여주세요");
        String url = server.addFile("video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        CommMainActivity activity = openRoom();
        ChatRoomFragment roomFragment = (ChatRoomFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);

        // As a tap on a template's video reports it.
        ActionDispatcher.dispatchAny(JsonParser.parse(new JSONObject().put("type", "viewer").put("value", new JSONObject()
                .put("type", "video").put("url", url)).toString()), roomFragment, message.optString("uuid"), null, null);
        View popup = activity.findViewById(ViewIds.videopopup);
        ShadowVideoView video = shadowOf((VideoView) popup.findViewById(ViewIds.videoview));
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(url, video.getVideoURIString());
        popup.findViewById(ViewIds.button_initplay).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        popup.findViewById(ViewIds.button_pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        popup.findViewById(ViewIds.button_pause).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        popup.findViewById(ViewIds.button_fullscreen).performClick();
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertTrue(started.getBooleanExtra("play_state", false));
        ActivityController<VideoActivity> full = Robolectric.buildActivity(VideoActivity.class, started).setup();
        ShadowVideoView fullVideo = shadowOf((VideoView) full.get().findViewById(ViewIds.videoview));
        assertEquals(url, fullVideo.getVideoURIString());
        assertEquals(ShadowVideoView.START, fullVideo.getCurrentVideoState());
        full.get().findViewById(ViewIds.button_close).performClick();
        AttachMediaTest.returnResult(activity, full.get());
        full.pause().stop().destroy();
        assertEquals(View.GONE, popup.getVisibility());
    }

    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    private static JSONObject viewerItem(String url) throws Exception {
        JSONObject action = new JSONObject().put("type", "viewer").put("value", new JSONObject().put("type", "image").put("url", url));
        return new JSONObject().put("freedom", new JSONObject().put("data", new JSONArray()
                .put(new JSONObject().put("action", new JSONArray().put(action)))));
    }

    private boolean cached(JSONObject image) {
        return ImageUtil.fileExists(ImageUtil.getImageCachePath(ImageUtil.getHashedName(image.optJSONObject("etc").optString("src"))));
    }

    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The photo of each image row the room shows, top to bottom. */
    static List<View> imageViews(CommMainActivity activity) {
        List<View> views = new ArrayList<>();
        ListView listView = activity.findViewById(ViewIds.messages);
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View image = adapter.getView(i, null, listView).findViewById(ViewIds.content_imageview);
            if (image != null) {
                views.add(image);
            }
        }
        return views;
    }
}
