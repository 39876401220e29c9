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

import androidx.viewpager.widget.ViewPager;

import app.chat.db.ChatDatabase;
import app.res.ViewIds;
import app.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        AttachMediaTest.waitWithClock(() -> imageViews(activity).size() == 2);

        imageViews(activity).get(0).performClick();
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        ActivityController<PhotoViewerActivity> viewerController = Robolectric.buildActivity(PhotoViewerActivity.class, started).setup();
        PhotoViewerActivity viewer = viewerController.get();
        ViewPager pager = viewer.findViewById(ViewIds.viewPager);
        // Newest first: the tapped (older) photo is the second page.
        AttachMediaTest.waitWithClock(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 1
                && cached(first));

        viewer.findViewById(ViewIds.gallery_viewer_menu_left_button).performClick();
        try (Cursor saved = viewer.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(saved.moveToFirst());
            assertArrayEquals(older, Files.readAllBytes(Paths.get(saved.getString(0))));
        }

        pager.setCurrentItem(0, false);
        AttachMediaTest.waitWithClock(() -> cached(second));
        viewer.findViewById(ViewIds.gallery_viewer_menu_right_button).performClick();
        AttachMediaTest.waitWithClock(viewer::isFinishing);
        AttachMediaTest.returnResult(activity, viewer);
        viewerController.pause().stop().destroy();

        AttachMediaTest.waitWithClock(() -> imageViews(activity).size() == 1);
        assertFalse(ChatDatabase.getInstance(activity).getImageChats("SB", String.valueOf(room)).stream()
                .anyMatch(c -> second.optString("uuid").equals(c.uuid)));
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
