/*
 * Checks how the PC viewer's WebViewClient routes links that are not web pages. Each URL is handed
 * straight to shouldOverrideUrlLoading, which must return true, and the next started activity is
 * read from the shadow to see where it went. A tel: link becomes an ACTION_DIAL and a market: link
 * is launched as is. An intent: link for a package not registered with the shadow package manager
 * falls back to that package's store page. A mselleroffice pcViewer link opens its embedded URL in
 * a browser.
 */
package com.renvadex.seller.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvadex.seller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/** tel:, market://, intent: and PC-version links from a page leave the app. */
@RunWith(RobolectricTestRunner.class)
public class ExternalLinksTest {

    @Test
    public void linksOpenTheDialerStoreAndBrowser() {
        ViewPCVersionActivity activity = ViewPCVersionActivityTest.openInAppLayer("https://office.example");
        WebView webView = activity.findViewById(R.id.wv_view_pc_version);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // The fake store activity and its market: filter are registered first so that an activity
        // resolves for market: intents.
        pm.addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addCategory(Intent.CATEGORY_BROWSABLE);
        market.addDataScheme("market");
        pm.addIntentFilterForActivity(store, market);

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0212345678"));
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example.app"));
        assertEquals("market://details?id=com.example.app", shadow.getNextStartedActivity().getDataString());

        // The scanner package is never registered, so the expected result is a market: details
        // page built from the link's package= field, here com.example.scanner.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertEquals("market://details?id=com.example.scanner", shadow.getNextStartedActivity().getDataString());

        String product = "https://seller.shop.example/MW/Product/productBasicInfo.tmall?prdNo=7";
        // The product URL follows the pcViewer/open/ prefix unencoded and is expected back
        // verbatim as the browser intent's data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mselleroffice://pcViewer/open/" + product));
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(product, browser.getDataString());
    }
}
