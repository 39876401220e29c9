/*
 * Robolectric tests that drive the seller tab of the chat host into its settings screens and check
 * both the screens and what the fake server held by the base class received. Each test reaches a
 * screen through sellerTab, which waits for the seller connection and the FAQ row, and then open,
 * which turns the started intent into a fully set-up activity. Child screens such as the crop
 * editor, the gallery and dialogs are built by hand from the intents their parent started, and
 * their results are handed back explicitly. Polling with waitFor covers work that finishes later
 * on the main looper or background threads.
 */
package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.res.ViewIds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.device.MediaStoreProvider;

public class SellerSettingsTest extends ChatHostTestBase {

    /** The chat opened by the seller app, on its seller tab. */
    private CommMainActivity sellerTab() {
        CommMainActivity activity = openChat();
        // The seller tab is only switched to once the fake server reports the seller connected.
        waitFor(() -> server.isConnected(SELLER));
        ((ViewPager) activity.findViewById(ViewIds.pager)).setCurrentItem(1);
        // Page 1 is the seller tab; waiting until its FAQ row is shown means the row lookups done
        // by open find a laid-out, visible view.
        waitFor(() -> activity.findViewById(ViewIds.layout_faq) != null && activity.findViewById(ViewIds.layout_faq).isShown());
        return activity;
    }

    /** Taps the seller tab's row with the given id; returns the settings screen it starts. */
    private TalkPlusSettingActivity open(CommMainActivity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call to open
        // takes the screen started by this click and not one left over from an earlier one.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // setup runs the whole create-to-resume sequence. The controller is dropped here, so tests
        // that need recreate build the screen themselves instead of calling open.
        ActivityController<TalkPlusSettingActivity> settings = Robolectric.buildActivity(TalkPlusSettingActivity.class, started).setup();
        return settings.get();
    }

    private TalkPlusSettingActivity openFromSellerTab(int rowId) {
        return open(sellerTab(), rowId);
    }

    @Test
    public void profileLoadsAfterStorageIsAllowedAndSavesMessageAndCroppedImage() throws Exception {
        // A 20 by 20 JPEG is stored first; its returned reference becomes the current profile
        // image and is later compared against the saved one.
        String picture = server.addFile("image/jpeg", MediaViewerTest.jpeg(20, 20));
        server.putSeller(SELLER, new JSONObject().put("usn", SELLER).put("name", "판매자").put("profile_message", "안녕하세요")
                .put("profile_image", picture));
        TalkPlusSettingActivity settings = openFromSellerTab(ViewIds.layout_profile);
        // Storage is not allowed yet: the page asks, the seller taps "Allow" and Android hands the result back.
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The shadow application is granted the permission before the callback is delivered by
        // hand, because Robolectric does not invoke onRequestPermissionsResult itself; granting
        // first keeps any later permission check consistent with the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        EditText message = settings.findViewById(ViewIds.profile_edit);
        ImageView custom = settings.findViewById(ViewIds.imageview_custom);
        // A width of 20 matches the stored JPEG, which shows the server picture was decoded rather
        // than a default drawable.
        waitFor(() -> message.getText().toString().equals("안녕하세요") && custom.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) custom.getDrawable()).getBitmap().getWidth() == 20);
        // Kept so the wait after cropping can tell that the image view received a new drawable.
        Drawable loaded = custom.getDrawable();

        message.setText("주문 문의 환영");
        settings.findViewById(ViewIds.btn_save).performClick();
        // btn_save stores the message alone as the profile_message option, separate from the
        // profile save at the end.
        waitFor(() -> "주문 문의 환영".equals(server.getSellerOptions(SELLER).optString("profile_message")));

        // The camera icon opens the crop screen, which picks a photo in the gallery and returns it cropped square.
        MediaStoreProvider.register().addPhoto("shop.jpg", 60, 40, 1000L);
        settings.findViewById(ViewIds.imageview_camera).performClick();
        Intent crop = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), crop.getComponent().getClassName());
        ActivityController<ImageEditActivity> editor = Robolectric.buildActivity(ImageEditActivity.class, crop).setup();
        ImageEditActivity edit = editor.get();
        // peek leaves the pick request queued in the editor's shadow, unlike the get calls used
        // elsewhere.
        Intent pick = shadowOf(edit).peekNextStartedActivityForResult().intent;
        // getIntExtra falls back to 0, so the extra must be present for the assertion to hold.
        assertEquals(GalleryActivity.MODE_SINGLE.intValue(), pick.getIntExtra("mode", 0));
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup();
        GridView grid = gallery.get().findViewById(ViewIds.album_grid);
        // The first grid cell is the only photo registered above.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        gallery.get().findViewById(ViewIds.button_right_text).performClick();
        // The gallery's result goes back to the editor that started it; the gallery is destroyed
        // only afterwards.
        returnResult(edit, gallery.get());
        gallery.pause().stop().destroy();
        waitFor(() -> edit.getCurrentEditor() != null && edit.getCurrentEditor().getBitmap() != null);
        edit.findViewById(ViewIds.confirm).performClick();
        waitFor(edit::isFinishing);
        // The editor returns its output as file paths; only the first entry is decoded.
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(edit).getResultIntent().getStringArrayExtra("filePaths")[0]);
        assertEquals(cropped.getWidth(), cropped.getHeight());
        // The result is delivered against the crop intent, the one the settings screen started for
        // a result.
        shadowOf(settings).receiveResult(crop, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        editor.pause().stop().destroy();
        // Two stored files means the original picture plus the uploaded crop.
        waitFor(() -> server.getFileNames().size() == 2 && custom.getDrawable() != loaded);
        settings.findViewById(ViewIds.btn_profile_save).performClick();
        waitFor(() -> server.getRequests("/api/v1/member/profileSave").size() == 1);
        String saved = server.getRequests("/api/v1/member/profileSave").get(0).optString("profile");
        // The saved profile must differ from the original reference and end with a stored file
        // name, so it points at the new upload.
        assertTrue(!saved.equals(picture) && server.getFileNames().stream().anyMatch(saved::endsWith));
    }

    @Test
    public void faqsAreAddedEditedAndDeleted() {
        TalkPlusSettingActivity settings = openFromSellerTab(ViewIds.layout_faq);
        ListView list = settings.findViewById(ViewIds.faq_listview);
        settings.findViewById(ViewIds.faq_add_btn).performClick();
        Dialog dialog = nextDialog(null);
        EditText keyword = dialog.findViewById(ViewIds.keyword_edit);
        // This keyword is 20 characters long (5 + 1 + 3 + 1 + 4 + 1 + 5); the counter reading
        // 15/15 shows input is cut at 15.
        keyword.setText("배송기간은 얼마나 걸리나요 알려주세요");
        assertEquals("15/15", ((TextView) dialog.findViewById(ViewIds.keyword_size_textview)).getText().toString());
        keyword.setText("배송");
        ((EditText) dialog.findViewById(ViewIds.question_edit)).setText("언제 오나요?");
        ((EditText) dialog.findViewById(ViewIds.message_edit)).setText("이틀 걸립니다.");
        dialog.findViewById(ViewIds.ok_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("이틀 걸립니다.", server.getFaqs(SELLER).get(0).optString("content"));

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(ViewIds.change_btn).performClick();
        // Passing the add dialog makes the wait hold until a different dialog, the edit one, is
        // showing.
        Dialog edit = nextDialog(dialog);
        assertEquals("배송", ((EditText) edit.findViewById(ViewIds.keyword_edit)).getText().toString());
        ((EditText) edit.findViewById(ViewIds.message_edit)).setText("사흘 걸립니다.");
        edit.findViewById(ViewIds.ok_btn).performClick();
        // The row is bound again from the adapter, since the view taken earlier would still show
        // the old text.
        waitFor(() -> "사흘 걸립니다.".equals(server.getFaqs(SELLER).get(0).optString("content"))
                && ((TextView) list.getAdapter().getView(0, null, list).findViewById(ViewIds.message_content_textview)).getText().toString().equals("사흘 걸립니다."));

        // A freshly bound row is used so its delete button belongs to the current data.
        list.getAdapter().getView(0, null, list).findViewById(ViewIds.delete_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0 && server.getFaqs(SELLER).isEmpty());
    }

    @Test
    public void anFaqDialogReCreatedWithTheScreenStillAddsTheFaq() {
        CommMainActivity tab = sellerTab();
        tab.findViewById(ViewIds.layout_faq).performClick();
        ActivityController<TalkPlusSettingActivity> screen = Robolectric.buildActivity(TalkPlusSettingActivity.class, shadowOf(tab).getNextStartedActivity()).setup();
        screen.get().findViewById(ViewIds.faq_add_btn).performClick();
        Dialog before = nextDialog(null);
        // recreate destroys the screen and builds a new instance; the wait that follows needs a
        // dialog other than the one shown before, that is, one shown again after recreation.
        screen.recreate();
        Dialog dialog = nextDialog(before);
        ((EditText) dialog.findViewById(ViewIds.keyword_edit)).setText("배송");
        ((EditText) dialog.findViewById(ViewIds.question_edit)).setText("언제 오나요?");
        ((EditText) dialog.findViewById(ViewIds.message_edit)).setText("이틀 걸립니다.");
        dialog.findViewById(ViewIds.ok_btn).performClick();
        // The list is looked up on the recreated instance, whose adapter must show the added FAQ.
        ListView list = screen.get().findViewById(ViewIds.faq_listview);
        waitFor(() -> server.getFaqs(SELLER).size() == 1 && list.getAdapter().getCount() == 1 && !dialog.isShowing());
    }

    @Test
    public void theCropScreenShowsACameraPhotoAndClosesWhenItsGalleryPickIsCancelled() throws Exception {
        // The permission is granted up front, so no permission request stands between start-up and
        // the camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // As on a device, the public Pictures folder lies in external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class).putExtra("from", "profile");
        // With request code 201 the screen starts a capture for a result; the code 200 screen
        // below starts a gallery pick instead.
        ImageEditActivity camera = Robolectric.buildActivity(ImageEditActivity.class, new Intent(start).putExtra("passReqCode", 201)).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The camera app writes the photo where the screen asked it to.
        try (OutputStream out = camera.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(MediaViewerTest.jpeg(30, 20));
        }
        // No data intent is returned because the photo already sits at the requested output.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> camera.getCurrentEditor() != null && camera.getCurrentEditor().getBitmap() != null);

        ImageEditActivity pick = Robolectric.buildActivity(ImageEditActivity.class, new Intent(start).putExtra("passReqCode", 200)).setup().get();
        // Cancelling the pick must finish the screen instead of leaving an empty editor open.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(pick.isFinishing());
    }

    /** The dialog shown after previous, once the main looper has shown it. */
    private static Dialog nextDialog(Dialog previous) {
        // getLatestDialog returns the most recently shown dialog; comparing references with
        // previous skips the one already handled, and null accepts any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void serviceTimeIsSavedAndPushSettingsOpen() throws Exception {
        // One stored service-time entry with a weekday pattern and a 10:00-19:00 range is loaded
        // when the screen opens.
        server.putSellerOptions(SELLER, new JSONObject().put("allow_service",
                new JSONArray().put(new JSONObject().put("week", "11111000").put("time", "10:00-19:00"))));
        CommMainActivity tab = sellerTab();
        tab.findViewById(ViewIds.layout_alarm).performClick();
        // The alarm row starts an intent with a custom-scheme data string instead of a settings
        // screen.
        assertEquals("seller_office_setting://", shadowOf(tab).getNextStartedActivity().getDataString());

        TalkPlusSettingActivity settings = open(tab, ViewIds.layout_time_setting);
        // The loaded weekday range checks "set time" (an empty week would check 휴무 over the same default fields).
        waitFor(() -> ((RadioGroup) settings.findViewById(ViewIds.radiogroup_seller_time)).getCheckedRadioButtonId() == ViewIds.radio_set_time);
        settings.findViewById(ViewIds.start_time_spiner).performClick();
        TimePickerDialog picker = (TimePickerDialog) nextDialog(null);
        // The picker's 8 and 30 are shown zero-padded as 08:30 once the positive button is
        // pressed.
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("08:30", ((TextView) settings.findViewById(ViewIds.start_time_spiner)).getText().toString());
        // Switching to the second toggle and choosing all day adds a second entry while the first
        // keeps its edited start.
        settings.findViewById(ViewIds.toggle_second).performClick();
        settings.findViewById(ViewIds.radio_all_day).performClick();
        settings.findViewById(ViewIds.btn_save).performClick();
        waitFor(() -> server.getRequests("/api/v2/seller/optionSave").size() == 1);
        // The first entry keeps its 19:00 end with the new 08:30 start; the second gets the
        // remaining week pattern, 00000111, with the all-day range 00:00-24:00.
        assertEquals("[{\"week\":\"11111000\",\"time\":\"08:30-19:00\"},{\"week\":\"00000111\",\"time\":\"00:00-24:00\"}]",
                server.getSellerOptions(SELLER).getJSONArray("allow_service").toString());
    }
}
