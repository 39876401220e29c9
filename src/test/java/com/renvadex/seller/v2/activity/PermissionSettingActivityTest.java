/*
 * Opens PermissionSettingActivity through its static start from a plain host activity, replays the
 * started intent with Robolectric and taps the camera row's toggle. It expects the toggle to turn
 * on and only the camera preference flag to be set, with the storage flag staying false.
 */
package com.renvadex.seller.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvadex.seller.R;
import com.renvadex.seller.permission.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pre-M consent: each toggle stores its permission flag, which UrlSchemeHandler reads before opening the camera. */
@RunWith(RobolectricTestRunner.class)
public class PermissionSettingActivityTest {

    /**
     * Clearing with commit before each test makes every flag start false regardless of earlier
     * writes.
     */
    @Before
    public void clearPrefs() {
        AppPreferences.getPrefs().edit().clear().commit();
    }

    @Test
    public void togglingCameraStoresOnlyTheCameraFlag() {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric, start records the intent on the host's shadow instead of launching;
        // building the activity from that intent is what runs its setup.
        PermissionSettingActivity.start(settings);
        PermissionSettingActivity activity = Robolectric.buildActivity(PermissionSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        View camera = activity.findViewById(R.id.permission_camera);
        // The camera row reuses the push-setting row layout, so its title and toggle are found by
        // that layout's ids.
        assertEquals("카메라", ((TextView) camera.findViewById(R.id.tv_push_notification_setting_title)).getText().toString());
        ToggleButton toggle = camera.findViewById(R.id.tb_push_notification_setting_checkbox);
        assertFalse(toggle.isChecked());

        toggle.performClick();

        assertTrue(toggle.isChecked());
        assertTrue(AppPreferences.getBoolean(activity, "SPF_BLOW_M_PERMISSION_CAMERA"));
        // Checking the storage flag confirms the toggle writes no key but its own.
        assertFalse(AppPreferences.getBoolean(activity, "SPF_BLOW_M_PERMISSION_WRITE_EXTERNAL_STORAGE"));
    }
}
