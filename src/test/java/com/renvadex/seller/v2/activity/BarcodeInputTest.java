package com.renvadex.seller.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.google.zxing.client.android.Intents;
import com.renvadex.seller.R;
import com.renvadex.seller.ShellTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** A console page's barcode link asks for the camera, opens the scanner once allowed, and the scanned code goes back to the page. */
public class BarcodeInputTest extends ShellTestBase {

    @Test
    public void afterTheCameraIsAllowedTheScannedCodeIsHandedToThePage() {
        MainV2Activity activity = launchConsole(null, null);
        WebView webView = activity.findViewById(R.id.wv_main);
        ShadowWebView web = shadowOf(webView);
        ShadowActivity shadow = shadowOf(activity);

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "mselleroffice://barcodeScanner/open?key=invoice1"));
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The seller taps "Allow": Android grants the camera and hands the result to the activity that asked.
        shadow.grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(QRScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class, scan.intent).setup().get();
        scanner.findViewById(R.id.btn_close).performClick(); // the close button sits inside the barcode view
        assertTrue(scanner.isFinishing());
        // The camera is the host: hand back what the scanner returns for a read code.
        Intent scanned = new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "6091234567890")
                .putExtra(Intents.Scan.RESULT_FORMAT, "CODE_128");
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, scanned);

        assertEquals("javascript: try { setBarcodeNumber(\"invoice1\", \"6091234567890\"); } catch (e) {}",
                web.getLastEvaluatedJavascript());
    }
}
