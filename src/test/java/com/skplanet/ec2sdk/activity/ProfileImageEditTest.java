package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.GridView;

import app.res.ViewIds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The crop screen as the seller's profile settings open it (square crop of a gallery pick). */
public class ProfileImageEditTest extends ChatHostTestBase {

    @Test
    public void aPickedPhotoIsCroppedSquareAndItsFileReturned() throws Exception {
        MediaStoreProvider.register().addPhoto("shop.jpg", 60, 40, 1000L);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("from", "profile").putExtra("forcedCrop", true).putExtra("uewRatio", true)
                .putExtra("ratio", 1.0f).putExtra("passReqCode", 200);
        ActivityController<ImageEditActivity> controller = Robolectric.buildActivity(ImageEditActivity.class, intent).setup();
        ImageEditActivity edit = controller.get();

        Intent pick = shadowOf(edit).peekNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.MODE_SINGLE.intValue(), pick.getIntExtra("mode", 0));
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup();
        GridView grid = gallery.get().findViewById(ViewIds.album_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        gallery.get().findViewById(ViewIds.button_right_text).performClick();
        returnResult(edit, gallery.get());
        gallery.pause().stop().destroy();

        waitFor(() -> edit.getCurrentEditor() != null && edit.getCurrentEditor().getBitmap() != null);
        edit.findViewById(ViewIds.confirm).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        String[] files = shadowOf(edit).getResultIntent().getStringArrayExtra("filePaths");
        Bitmap cropped = BitmapFactory.decodeFile(files[0]);
        assertTrue(cropped.getWidth() > 0);
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertEquals("shop.jpg", shadowOf(edit).getResultIntent().getStringArrayExtra("ofn")[0]);
        controller.pause().stop().destroy();
    }
}
