/*
 * These tests drive the chat host through its media viewers against the test server. Image
 * messages open a paged photo viewer that can save and delete; a template image opens a carousel
 * at the tapped image; a video template opens an in-room popup that can hand playback to a
 * full-screen screen. Each test first seeds the server and then opens the room. It waits for the
 * rows to render, taps a view, and builds the started activity from the captured Intent with
 * Robolectric. Where the room started that screen for a result, the test hands the result back to
 * the room. Helpers find the tapped views by walking the room's rows, build JPEG bytes and
 * template JSON for the server, and check the image cache through ImageUtil's hashed paths.
 */
package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import app.chat.db.ChatDatabase;
import app.res.ViewIds;
import app.util.ImageUtil;

import com.skplanet.ec2sdk.view.imageview.ImageLoader2;
import com.skplanet.ec2sdk.view.imageview.TalkPlusImageView;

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

import stubs.device.MediaStoreProvider;

public class MediaViewerTest extends ChatHostTestBase {

    @Test
    public void photoViewerPagesThroughTheRoomsPhotosSavesOneAndDeletesOne() throws Exception {
        long room = server.addRoom("SB", SELLER, BUYER);
        byte[] older = jpeg(40, 30);
        // Posting order sets row order: rows are read top to bottom, so imageViews index 0 is this
        // older photo and index 1 is the second one.
        JSONObject first = server.postImage(room, BUYER, older, 40, 30);
        JSONObject second = server.postImage(room, BUYER, jpeg(30, 40), 30, 40);
        // The provider is registered and the storage permission granted before the room opens. The
        // later MediaStore query that checks the saved photo reads through this provider.
        MediaStoreProvider.register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CommMainActivity activity = openRoom();
        // Both image rows must be laid out before index 0 can be tapped.
        waitFor(() -> imageViews(activity).size() == 2);

        imageViews(activity).get(0).performClick();
        // The room starts the viewer for a result, so the Intent is peeked from the for-result
        // queue; returnResult later sends the viewer's outcome back through it.
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // setup() runs create, start and resume, so the pager and its adapter exist once this
        // returns.
        ActivityController<PhotoViewerActivity> viewerController = Robolectric.buildActivity(PhotoViewerActivity.class, started).setup();
        PhotoViewerActivity viewer = viewerController.get();
        ViewPager pager = viewer.findViewById(ViewIds.viewPager);
        // Newest first: the tapped (older) photo is the second page.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 1
                && cached(first));

        // The left menu button saves the current page. The query reads the first MediaStore image
        // row and compares the file at its DATA path byte for byte with the JPEG that was posted.
        viewer.findViewById(ViewIds.gallery_viewer_menu_left_button).performClick();
        try (Cursor saved = viewer.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(saved.moveToFirst());
            assertArrayEquals(older, Files.readAllBytes(Paths.get(saved.getString(0))));
        }

        // Jumps to page 0, the newer photo, without animation. The test waits until that photo is
        // in the cache before it presses delete.
        pager.setCurrentItem(0, false);
        waitFor(() -> cached(second));
        viewer.findViewById(ViewIds.gallery_viewer_menu_right_button).performClick();
        // Delete finishes the viewer. Its lifecycle is closed out before returnResult so that the
        // room handles the result only after the viewer is gone.
        waitFor(viewer::isFinishing);
        viewerController.pause().stop().destroy();
        returnResult(activity, viewer);

        waitFor(() -> imageViews(activity).size() == 1);
        // The deleted message is gone from the local database too, not just from the list: no
        // stored image chat of this room keeps its uuid.
        assertFalse(ChatDatabase.getInstance(activity).getImageChats("SB", String.valueOf(room)).stream()
                .anyMatch(c -> second.optString("uuid").equals(c.uuid)));
    }

    @Test
    public void aTemplateImageOpensTheCarouselAtThatImageAndItsGifPagePlays() throws Exception {
        String gif = server.addFile("image/gif", GIF);
        String photo = server.addFile("image/jpeg", jpeg(20, 20));
        long room = server.addRoom("B", SELLER, BUYER);
        // The photo item comes first and the GIF second, so tapping the second template image must
        // open the carousel at index 1.
        postTemplate(room, viewerItem(photo, "image", photo), viewerItem(gif, "image", gif));
        CommMainActivity activity = openRoom();
        waitFor(() -> templateImages(activity).size() == 2);

        templateImages(activity).get(1).performClick();
        // This viewer is started as a plain activity, not for a result, so it is read with
        // getNextStartedActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<TPImageViewerActivity> controller = Robolectric.buildActivity(TPImageViewerActivity.class, started).setup();
        ViewPager pager = controller.get().findViewById(ViewIds.viewpager_imageview);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The cache file is complete once its length equals the GIF's byte count. The pager leaves
        // that page only after this.
        waitFor(() -> new File(ImageLoader2.getCachePath(gif)).length() == GIF.length);
        pager.setCurrentItem(0, false);

        controller.get().findViewById(ViewIds.gallery_viewer_close).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void theRoomsVideoPopupPlaysPausesGoesFullScreenAndClosesFromThere() throws Exception {
        // The VideoView shadow only records the URI and the play state, so a few bytes served as
        // video/mp4 are enough.
        String url = server.addFile("video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        long room = server.addRoom("B", SELLER, BUYER);
        postTemplate(room, viewerItem(server.addFile("image/jpeg", jpeg(20, 20)), "video", url));
        CommMainActivity activity = openRoom();
        waitFor(() -> templateImages(activity).size() == 1);

        templateImages(activity).get(0).performClick();
        View popup = activity.findViewById(ViewIds.videopopup);
        ShadowVideoView video = shadowOf((VideoView) popup.findViewById(ViewIds.videoview));
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(url, video.getVideoURIString());
        // The pause button toggles: the first tap moves START to PAUSE and the second moves it
        // back to START.
        popup.findViewById(ViewIds.button_initplay).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        popup.findViewById(ViewIds.button_pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        popup.findViewById(ViewIds.button_pause).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        popup.findViewById(ViewIds.button_fullscreen).performClick();
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Playback was running when full screen was pressed, so the Intent carries play_state
        // true, and the full-screen view starts in START on the same URI.
        assertTrue(started.getBooleanExtra("play_state", false));
        ActivityController<VideoActivity> full = Robolectric.buildActivity(VideoActivity.class, started).setup();
        ShadowVideoView fullVideo = shadowOf((VideoView) full.get().findViewById(ViewIds.videoview));
        assertEquals(url, fullVideo.getVideoURIString());
        assertEquals(ShadowVideoView.START, fullVideo.getCurrentVideoState());
        full.get().findViewById(ViewIds.button_close).performClick();
        // The close result is sent to the room before the full-screen activity is destroyed. On
        // receiving it, the room hides the popup (GONE).
        returnResult(activity, full.get());
        full.pause().stop().destroy();
        assertEquals(View.GONE, popup.getVisibility());
    }

    /**
     * The GIF's bytes are served as image/gif, and their count tells when the cached copy is fully
     * written.
     */
    static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    /** A template item whose image (src) has a viewer action for the media at url. */
    private static JSONObject viewerItem(String src, String type, String url) throws Exception {
        // The action's value names the media type ("image" or "video") and its URL. The freedom
        // data holds one "image/normal" component whose url is the thumbnail src, so tapping that
        // thumbnail fires the viewer action.
        JSONObject action = new JSONObject().put("type", "viewer").put("value", new JSONObject().put("type", type).put("url", url));
        return new JSONObject().put("freedom", new JSONObject().put("property", new JSONObject()).put("data", new JSONArray()
                .put(new JSONObject().put("comp", "image/normal").put("url", src).put("action", new JSONArray().put(action)))));
    }

    /** Posts a structured template of these items (side by side when more than one) from the buyer. */
    private void postTemplate(long room, JSONObject... items) throws Exception {
        // The items go inside a "general" template's payload. With two items the payload type is
        // "horizon" and with one it is "normal"; the whole template travels under etc in a "GS"
        // message.
        JSONObject template = new JSONObject().put("template_type", "general").put("payload", new JSONObject()
                .put("type", items.length > 1 ? "horizon" : "normal").put("item_property", new JSONObject()).put("items", new JSONArray(items)));
        server.postMessage(room, BUYER, "GS", "미디어", new JSONObject().put("etc", template));
    }

    /** The images of the template bubbles the room shows, top to bottom. */
    private List<TalkPlusImageView> templateImages(CommMainActivity activity) {
        List<TalkPlusImageView> images = new ArrayList<>();
        for (View row : rows(activity)) {
            collect(row, images);
        }
        return images;
    }

    /**
     * The walk is depth-first and pre-order, so images come out in layout order. A
     * TalkPlusImageView that is also a ViewGroup still has its children searched.
     */
    private static void collect(View view, List<TalkPlusImageView> images) {
        if (view instanceof TalkPlusImageView) {
            images.add((TalkPlusImageView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), images);
        }
    }

    private boolean cached(JSONObject image) {
        // Takes etc.src from the JSON the server returned for the post, hashes it the way
        // ImageUtil names cache files, and checks that the file exists.
        return ImageUtil.fileExists(ImageUtil.getImageCachePath(ImageUtil.getHashedName(image.optJSONObject("etc").optString("src"))));
    }

    /**
     * Compresses a blank ARGB_8888 bitmap of the given size at quality 90. Different sizes give
     * different bytes, which is what lets the save check tell the two photos apart.
     */
    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The photo of each image row the room shows, top to bottom. */
    private List<View> imageViews(CommMainActivity activity) {
        List<View> views = new ArrayList<>();
        for (View row : rows(activity)) {
            // Rows without a content_imageview, such as text or system rows, are skipped. Only
            // image rows count.
            if (row.findViewById(ViewIds.content_imageview) != null) {
                views.add(row.findViewById(ViewIds.content_imageview));
            }
        }
        return views;
    }
}
