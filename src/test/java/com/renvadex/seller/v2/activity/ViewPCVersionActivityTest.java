/*
 * Covers the in-app PC viewer launched two ways: through UrlSchemeHandler.openWebViewInAppLayer,
 * whose started intent is replayed into ViewPCVersionActivity, and through a sowebview: intent
 * built by hand. The first test expects the given URL to be loaded and the back button to call
 * goBack when history allows. It also expects close to load the blank page and finish only after
 * onPageFinished reports that page. The second test expects a product-page link to go out as an
 * ACTION_VIEW while the viewer loads its default office page and finishes.
 */
package com.renvadex.seller.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.renvadex.seller.R;
import com.renvadex.seller.permission.UrlSchemeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The in-app PC viewer opens the URL it is given and closes through the blank page. */
@RunWith(RobolectricTestRunner.class)
public class ViewPCVersionActivityTest {

    /**
     * Also used by ExternalLinksTest: a bare host activity calls the handler, and the intent it
     * records is the one used to build the viewer, so the viewer receives exactly what the handler
     * produced.
     */
    static ViewPCVersionActivity openInAppLayer(String url) {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        UrlSchemeHandler.openWebViewInAppLayer(main, url);
        return Robolectric.buildActivity(ViewPCVersionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void opensTheUrlAndFinishesOnceTheBlankPageHasLoaded() {
        ViewPCVersionActivity activity = openInAppLayer("https://office.example/order/list");
        WebView webView = activity.findViewById(R.id.wv_view_pc_version);
        ShadowWebView web = shadowOf(webView);
        assertEquals("https://office.example/order/list", web.getLastLoadedUrl());

        // The shadow reports no history by default, so canGoBack is forced true for the previous
        // button to reach goBack.
        web.setCanGoBack(true);
        activity.findViewById(R.id.btn_view_pc_version_go_previous).performClick();
        assertEquals(1, web.getGoBackInvocations());

        activity.findViewById(R.id.btn_close).performClick();
        assertEquals("https://office.example/blank.tmall?appType=office_a", web.getLastLoadedUrl());
        // Close must not finish straight away; it waits for the blank page, which the test signals
        // by calling onPageFinished with that URL.
        assertFalse(activity.isFinishing());
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void productPageLinkOpensOutsideAndIsNotLoadedInPlace() {
        String product = "https://seller.shop.example/MW/Product/productBasicInfo.tmall?prdNo=7";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sowebview://" + product));
        link.setClassName("com.renvadex.seller", ViewPCVersionActivity.class.getName());
        ViewPCVersionActivity activity = Robolectric.buildActivity(ViewPCVersionActivity.class, link).setup().get();

        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(product, external.getDataString());
        // The WebView still loads the default office address, so the product URL is not shown in
        // place.
        assertEquals("https://office.example", shadowOf((WebView) activity.findViewById(R.id.wv_view_pc_version)).getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }
}
