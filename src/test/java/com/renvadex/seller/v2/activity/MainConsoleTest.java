/*
 * Exercises MainV2Activity's shell around its WebView through Robolectric shadows. Taps on the top
 * and bottom bars are checked against the shadow's last loaded URL, reload count, evaluated
 * JavaScript and started activities. The back key is walked through its menu, history and
 * double-press exit steps. The second test drives the WebChromeClient directly: it answers JS
 * alert and confirm with the native dialog buttons, then follows file upload through the storage
 * permission request, the chooser intent and the result handed back to the page's callback, with
 * ChooserResult supplying the result parsing that path needs.
 */
package com.renvadex.seller.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.renvadex.seller.R;
import com.renvadex.seller.ShellTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The console's home page, its top and bottom bars, the back key, JS dialogs and file upload. */
@Config(shadows = MainConsoleTest.ChooserResult.class)
public class MainConsoleTest extends ShellTestBase {

    /** Robolectric's WebView provider has no file-chooser result parser; this one reads the picked file as WebView does. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ChooserResult {
        /**
         * Returns a one-element array with the picked URI only for RESULT_OK with data carrying a
         * URI. RESULT_CANCELED gives null even with a URI attached, as does RESULT_OK with a null
         * intent.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] {data.getData()} : null;
        }
    }

    private static final String HOME = "https://m.selleroffice.example";
    private static final String ALIMI = HOME + "/#/alimi/my_alimi";

    /**
     * Idling the main looper after the click runs anything the click handler posted, so the
     * caller's assertions see its effect.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void barsAndTheBackKeyActOnTheWebView() {
        MainV2Activity main = launchConsole(null, null);
        WebView web = main.findViewById(R.id.wv_main);
        ShadowWebView page = shadowOf(web);
        // A launch with no URL and no message type loads HOME.
        assertEquals(HOME, page.getLastLoadedUrl());

        click(main, R.id.iv_gnb_btn_notice);
        assertEquals(ALIMI, page.getLastLoadedUrl());
        click(main, R.id.iv_gnb_logo);
        assertEquals(HOME, page.getLastLoadedUrl());
        // The logo returns home and clears history, so the back stack is rebuilt by hand before
        // the prev and next buttons are tested.
        assertTrue(page.wasClearHistoryCalled());
        page.pushEntryToHistory(HOME); // the shadow keeps no history of its own
        click(main, R.id.iv_gnb_btn_notice);
        page.pushEntryToHistory(ALIMI);

        // With HOME then ALIMI in history, prev is expected to move getUrl to HOME and next back
        // to ALIMI.
        click(main, R.id.ll_bottom_navigator_prev);
        assertEquals(HOME, web.getUrl());
        click(main, R.id.ll_bottom_navigator_next);
        assertEquals(ALIMI, web.getUrl());
        click(main, R.id.ll_bottom_navigator_refresh);
        assertEquals(1, page.getReloadInvocations());
        click(main, R.id.iv_gnb_btn_search);
        // Search is delegated to the page as a JavaScript call rather than handled natively.
        assertTrue(page.getLastEvaluatedJavascript().contains("pressedSearchButton()"));
        click(main, R.id.iv_gnb_btn_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Opening the drawer puts the console in a menu-open state, so the first back press is
        // expected to close the menu and leave the URL at ALIMI.
        click(main, R.id.iv_gnb_btn_drawer_toggle);
        assertTrue(page.getLastEvaluatedJavascript().contains("toogleMenu()"));
        main.onBackPressed(); // closes the menu
        assertEquals(ALIMI, web.getUrl());
        main.onBackPressed(); // goes back
        assertEquals(HOME, web.getUrl());
        main.onBackPressed(); // asks
        // Once history is exhausted, the first press only shows the exit toast and the activity
        // keeps running; the press that follows it finishes the activity.
        assertEquals(main.getString(R.string.message_exit_check), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void jsDialogsAreNativeAndUploadPicksAFileAfterTheStoragePermission() {
        MainV2Activity main = launchConsole(null, null);
        WebView web = main.findViewById(R.id.wv_main);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Single-element arrays let the lambdas record results, since captured locals must be
        // effectively final.
        boolean[] confirmed = new boolean[1];

        // Pressing the positive button confirms the alert, which the JsResult listener records by
        // setting confirmed[0] to true.
        chrome.onJsAlert(web, HOME, "저장되었습니다.", new JsResult(r -> confirmed[0] = r.getResult()));
        assertEquals("저장되었습니다.", alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        JsResult question = new JsResult(r -> { });
        chrome.onJsConfirm(web, HOME, "삭제할까요?", question);
        assertEquals("삭제할까요?", alertMessage());
        // The negative button on a confirm must cancel its JsResult, which is checked through the
        // shadow's wasCancelled.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(confirmed[0] && shadowOf(question).wasCancelled());

        Uri[][] picked = new Uri[1][];
        // FileChooserParams is passed as null, and the activity is expected to request storage
        // permission before any chooser opens.
        chrome.onShowFileChooser(web, uris -> picked[0] = uris, null);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // Robolectric shows no permission dialog, so the grant is applied to the application
        // shadow and the result callback is called directly with the request's own code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        // receiveResult delivers the result to the activity's onActivityResult for that chooser
        // intent, and the assertion expects ChooserResult's single URI to reach the page's
        // callback.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0][0]);
    }
}
