package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.res.ResourceIds;
import app.res.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The resource pipeline: a layout inflated by its pinned app/res number, its views found by app/res ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // SellerOfficeApplication joins the build with the app shell
public class MessageDialog2Test {

    @Test
    public void showsTitleMessageAndOnlyThePositiveButton() {
        MessageDialog2 dialog = new MessageDialog2(RuntimeEnvironment.getApplication());
        dialog.setTitleText("알림");
        dialog.setMessageText("메시지");
        dialog.setPositiveButtonTextRes(ResourceIds.tp_ok);
        final boolean[] clicked = {false};
        dialog.setButtonClickListener(v -> clicked[0] = true);
        dialog.show();

        assertEquals("알림", ((TextView) dialog.findViewById(ViewIds.textview_title)).getText().toString());
        assertEquals("메시지", ((TextView) dialog.findViewById(ViewIds.textview_message)).getText().toString());
        Button positive = dialog.findViewById(ViewIds.button_positive);
        assertEquals("확인", positive.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(ViewIds.button_negative).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(ViewIds.divider_button).getVisibility());
        positive.performClick();
        assertEquals(true, clicked[0]);
    }
}
