package com.renvadex.seller.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.renvadex.seller.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The licence screen opened from settings shows the bundled notice with JavaScript off. */
@RunWith(RobolectricTestRunner.class)
public class SettingLicenseActivityTest {

    @Test
    public void showsTheBundledLicenceNotice() throws Exception {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        SettingLicenseActivity.start(settings);
        SettingLicenseActivity activity = Robolectric.buildActivity(SettingLicenseActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        WebView webView = activity.findViewById(R.id.wv_setting_license);
        assertEquals("file:///android_asset/soffice_copyright.txt", shadowOf(webView).getLastLoadedUrl());
        assertFalse(webView.getSettings().getJavaScriptEnabled());
        // The asset is read separately because the shadow WebView renders nothing, so the text has
        // to be checked at its source; try-with-resources closes the stream.
        try (InputStream in = activity.getAssets().open("soffice_copyright.txt")) {
            String notice = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(notice.contains("zxing-android-embedded") && notice.contains("MIT License"));
        }

        activity.findViewById(R.id.btn_setting_go_back).performClick();
        // isFinishing is true once finish has been called, before the activity is destroyed.
        assertTrue(activity.isFinishing());
    }
}
