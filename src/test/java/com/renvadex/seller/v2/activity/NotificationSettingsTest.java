/*
 * Builds SettingActivity against a fixed settings payload from the base class's api and checks the
 * rendered screen. The bool items become toggle rows, the silent item goes into its own container,
 * and the time item fills the start and end buttons. The test then flips the event toggle, moves
 * the start time through the picker, tries an end time equal to the new start and expects an
 * error. Finally it saves, expecting the server values, the marketing opt-out alert and the
 * EtiquetteTimer preference to agree.
 */
package com.renvadex.seller.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.chat.room2.EtiquetteTimer;

import com.renvadex.seller.R;
import com.renvadex.seller.ShellTestBase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Notification settings load their groups, toggle items, set quiet hours in 10-minute steps and save. */
public class NotificationSettingsTest extends ShellTestBase {

    /**
     * Group 01 holds a plain bool, a silent bool and a time item whose value is an array of S and
     * E entries in HHmm form; group 02 holds the marketing bool. The test expects two rows in the
     * dynamic list, so the silent and time items are rendered elsewhere.
     */
    private static final String GROUPS = "{\"groups\":[{\"groupId\":\"01\",\"footer\":\"\",\"items\":["
            + "{\"itemId\":\"0101\",\"title\":\"주문 알림\",\"name\":\"NOTI_ORD_INST_YN\",\"dataType\":\"bool\",\"value\":true,"
            + "\"desc\":{\"originDesc\":\"새 주문을 알려 드립니다.\"}},"
            + "{\"itemId\":\"0102\",\"title\":\"무음 모드\",\"name\":\"NOTI_SILENT_INST_YN\",\"dataType\":\"bool\",\"value\":false},"
            + "{\"itemId\":\"0103\",\"title\":\"방해금지 시간\",\"name\":\"NOTI_ETIQ\",\"dataType\":\"time\",\"value\":["
            + "{\"value\":\"2200\",\"timeDiv\":\"S\",\"itemId\":\"010301\",\"name\":\"fromTime\"},"
            + "{\"value\":\"0700\",\"timeDiv\":\"E\",\"itemId\":\"010302\",\"name\":\"toTime\"}],"
            + "\"desc\":{\"originDesc\":\"설정한 시간에는 알림이 울리지 않습니다.\"}}]},"
            + "{\"groupId\":\"02\",\"items\":[{\"itemId\":\"0201\",\"title\":\"이벤트/혜택 알림\","
            + "\"name\":\"NOTI_SHP_EVT_BNFT_INST_YN\",\"dataType\":\"bool\",\"value\":true}]}]}";

    /** Opens a time button's picker, turns it to the given time (minutes snap to tens) and confirms. */
    private static void pick(SettingActivity settings, int buttonId, int hour, int minute) {
        settings.findViewById(buttonId).performClick();
        // The picker is read as the latest dialog right after the click that opened it.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's callback and any posted UI update finish before the caller
        // checks the button text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTogglesSetsQuietHoursAndSaves() throws Exception {
        api.setSettingsGroups(GROUPS);
        api.setAutoLogin(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The top save button becoming visible is used as the signal that the groups have loaded
        // and been rendered.
        waitUntil(() -> settings.findViewById(R.id.btn_setting_save_top).getVisibility() == View.VISIBLE);

        LinearLayout toggles = settings.findViewById(R.id.ll_setting_dynamic_content);
        assertEquals(2, toggles.getChildCount());
        assertEquals(1, ((LinearLayout) settings.findViewById(R.id.ll_setting_silent_checkbox_content)).getChildCount());
        assertEquals("ON", ((TextView) settings.findViewById(R.id.tv_setting_auto_login)).getText().toString());
        Button from = settings.findViewById(R.id.btn_push_setting_item_accessory_timerange_start);
        Button to = settings.findViewById(R.id.btn_push_setting_item_accessory_timerange_end);
        assertEquals("22:00", from.getText().toString());
        assertEquals("07:00", to.getText().toString());

        // The event item is expected at index 1 of the dynamic rows, after the order item.
        View eventRow = toggles.getChildAt(1);
        eventRow.performClick();
        assertTrue(!((ToggleButton) eventRow.findViewById(R.id.tb_push_notification_setting_checkbox)).isChecked());

        // 23:15 snaps down to 23:10, so the start button shows 23:10 and the saved start value
        // becomes 2310.
        pick(settings, R.id.btn_push_setting_item_accessory_timerange_start, 23, 15);
        assertEquals("23:10", from.getText().toString());
        // Picking 23:10 for the end now equals the start, so the change is rejected with an alert
        // and the end stays at 07:00.
        pick(settings, R.id.btn_push_setting_item_accessory_timerange_end, 23, 10);
        assertEquals(settings.getString(R.string.message_push_time_range_is_the_same_error), alertMessage());
        assertEquals("07:00", to.getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);

        // The timer is initialised against this context before saving, so its preference can be
        // read back after the save.
        EtiquetteTimer.getInstance().init(settings); // done by the splash on every start
        settings.findViewById(R.id.btn_setting_save_top).performClick();
        // Saving with the event toggle off is expected to report the marketing opt-out, the same
        // alert the push footer shows.
        waitUntil(() -> alertMessage() != null && alertMessage().contains("광고성 정보 수신거부 처리되었습니다."));
        assertEquals(Boolean.FALSE, api.getSettingValue("NOTI_SHP_EVT_BNFT_INST_YN"));
        assertEquals(Boolean.TRUE, api.getSettingValue("NOTI_ORD_INST_YN"));
        // Index 0 is the S entry, whose value is now 2310, while the E entry was left at 0700 by
        // the rejected pick.
        assertEquals("2310", ((JSONArray) api.getSettingValue("NOTI_ETIQ")).getJSONObject(0).getString("value"));
        assertEquals("2310", EtiquetteTimer.getInstance().getPref("ETIQUETTE_FROM_TIME"));
    }
}
