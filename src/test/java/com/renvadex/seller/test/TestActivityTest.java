/*
 * Opens TestActivity, types a wrong password into its gate dialog and confirms it. Expects a new
 * refusal dialog, no developer layout, the dev-mode flag left false, and the activity finishing
 * once the refusal is dismissed.
 */
package com.renvadex.seller.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.renvadex.seller.R;
import com.renvadex.seller.permission.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The developer screen stays closed on a wrong password: the gate refuses it, stores nothing and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Before
    public void clearPrefs() {
        // Preferences are cleared first so a dev-mode flag left by another test cannot pass the
        // last checks.
        AppPreferences.getPrefs().edit().clear().commit();
    }

    @Test
    public void wrongPasswordIsRefused() {
        // Setting up the activity shows the password gate before anything else.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(gate).getView()).setText("not-the-password");
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click handler is posted to the main looper, so it runs only on idle.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal must be a new dialog, not the gate left showing.
        assertNotSame(gate, refused);
        assertEquals("개발자모드 패스워드 확인", shadowOf(refused).getTitle().toString());
        // A missing tv_url means the developer screen's layout was never set.
        assertNull(activity.findViewById(R.id.tv_url));
        assertFalse(AppPreferences.getBoolean(activity, "KEY_DEV_MODE_CHECK"));
        // Dismissing the refusal with its negative button is what closes the screen.
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
