package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.res.ViewIds;
import app.ui.dialog.MenuListDialogFragment;

import com.skplanet.ec2sdk.data.InteractionData.AppSchemeData;
import com.skplanet.ec2sdk.data.InteractionData.ServerType;
import com.skplanet.ec2sdk.service.SocketService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The buyer side of the chat: the host opened with a room code other than the seller app's "04"
 * (here "01"), as a buyer app hands it over.
 */
public class SellerPagesTest extends ChatHostTestBase {
    private ServiceController<SocketService> buyerService;

    @After
    public void stopBuyer() {
        if (buyerService != null) {
            if (controller != null) {
                controller.pause().stop().destroy();
                controller = null;
            }
            buyerService.destroy();
            waitFor(() -> !server.isConnected(BUYER));
        }
    }

    private CommMainActivity openBuyerChat() {
        Application app = RuntimeEnvironment.getApplication();
        buyerService = bindSocketService();
        HashMap<String, String> actions = new HashMap<>();
        actions.put("action_push_setting", "buyer_setting://push");
        Intent intent = new Intent(app, CommMainActivity.class)
                .putExtra("data", new AppSchemeData("", "room", "01", BUYER, actions, 0, "1.0", ServerType.TP_Server_Live));
        controller = Robolectric.buildActivity(CommMainActivity.class, intent).setup();
        CommMainActivity activity = controller.get();
        waitFor(() -> server.isConnected(BUYER));
        return activity;
    }

    private <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void buyerSettingsFromTheRoomListHeader() throws Exception {
        server.addUser(SELLER, "판매자", "");
        server.addBlock(BUYER, SELLER, "SB");
        CommMainActivity activity = openBuyerChat();
        activity.findViewById(ViewIds.button_right_image).performClick();
        TalkPlusSettingActivity settings = startNext(activity, TalkPlusSettingActivity.class);
        ListView menu = settings.findViewById(ViewIds.ec2_list);
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 3);

        // push settings: the host app's link
        clickRow(menu, 1);
        assertEquals("buyer_setting://push", shadowOf(settings).getNextStartedActivity().getDataString());

        // blocked sellers and unblock
        clickRow(menu, 2);
        waitFor(() -> settings.findViewById(ViewIds.btn_clear_block) != null);
        ListView blocked = settings.findViewById(ViewIds.ec2_list);
        assertEquals("판매자", ((TextView) blocked.getAdapter().getView(0, null, blocked).findViewById(ViewIds.text_name)).getText().toString());
        blocked.getAdapter().getView(0, null, blocked).findViewById(ViewIds.btn_clear_block).performClick();
        waitFor(() -> server.getBlocked(BUYER).isEmpty() && blocked.getAdapter().getCount() == 0);
        settings.onBackPressed();

        // profile image through the crop screen
        waitFor(() -> settings.findViewById(ViewIds.btn_clear_block) == null);
        clickRow((ListView) settings.findViewById(ViewIds.ec2_list), 0);
        waitFor(() -> settings.findViewById(ViewIds.btn_regist_photo) != null);
        settings.findViewById(ViewIds.btn_regist_photo).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView choices = ShadowDialog.getLatestDialog().findViewById(ViewIds.menu_list);
        clickRow(choices, 0);
        Intent crop = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), crop.getComponent().getClassName());
        File cropped = File.createTempFile("crop", ".jpg");
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(cropped));
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("filePaths", new String[]{cropped.getPath()}));
        waitFor(() -> server.getRequests("/api/v1/member/profileSave").size() == 1);
        assertTrue(server.getRequests("/api/v1/member/profileSave").get(0).optString("profile").endsWith(server.getFileNames().get(0)));
    }
}
