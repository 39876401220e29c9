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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** A page's barcode link asks for the camera, opens the scanner, and the scanned code goes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeInputTest {

    @Test
    public void scannedCodeIsHandedToThePage() {
        ViewPCVersionActivity activity = ViewPCVersionActivityTest.openInAppLayer("https://office.example/delivery");
        WebView webView = activity.findViewById(R.id.wv_view_pc_version);
        ShadowWebView web = shadowOf(webView);
        ShadowActivity shadow = shadowOf(activity);

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "mselleroffice://barcodeScanner/open?key=invoice1"));
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadow.grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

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
