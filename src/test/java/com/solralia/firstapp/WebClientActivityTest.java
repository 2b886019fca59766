/*
 * Checks that tapping a payment row sends the row's relative link to Backend's urlsWebView and
 * loads the absolute URL it returns in the web view. It also checks that back steps through the
 * web view's history before closing the screen.
 */
package com.solralia.firstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;

public class WebClientActivityTest extends AppTestBase {
    /**
     * The address Backend's cleanUrl resolves relative payment links against.
     */
    private static final String SITE = "http://localhost:8080/site/";

    @Test
    public void paymentLinksAreCleanedAndLoadedAndBackStepsThroughHistoryBeforeLeaving() throws Exception {
        PaymentActivity payment = openPayments();
        ViewGroup rows = payment.findViewById(R.id.ottPayments);
        // Counted before the first tap, so only this test's link requests are compared at the end.
        int sent = backend.received("urlsWebView").size();

        rows.getChildAt(0).findViewById(R.id.paymentItem1).performClick();
        WebClientActivity web = open(nextStarted());
        WebView view = web.findViewById(R.id.ottWebView);
        ShadowWebView page = shadowOf(view);
        waitUntil(() -> (SITE + "pay?method=mpesa").equals(page.getLastLoadedUrl()));

        // Leaving and coming back does not fetch the page again.
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(web);
        instrumentation.callActivityOnResume(web);

        // The user follows a link (the shadow keeps the history a WebView would), then presses back twice.
        page.pushEntryToHistory(SITE + "pay?method=mpesa");
        view.loadUrl(SITE + "pay");
        page.pushEntryToHistory(SITE + "pay");
        // Goes one step back in history, so the screen stays open on the previous URL.
        web.onBackPressed();
        assertEquals(SITE + "pay?method=mpesa", view.getUrl());
        assertFalse(web.isFinishing());
        // With no history left, back now finishes the screen.
        web.onBackPressed();
        assertTrue(web.isFinishing());

        rows.getChildAt(1).findViewById(R.id.paymentItem1).performClick();
        WebView card = ((WebClientActivity) open(nextStarted())).findViewById(R.id.ottWebView);
        waitUntil(() -> (SITE + "pay?method=card").equals(shadowOf(card).getLastLoadedUrl()));
        List<String> links = new ArrayList<>();
        for (JSONObject body : backend.received("urlsWebView").subList(sent, backend.received("urlsWebView").size())) {
            links.add(body.getString("urllink"));
        }
        // Exactly two requests, one per tap, shows that the pause and resume above did not send
        // the link again.
        assertEquals(List.of("pay?method=mpesa", "pay?method=card"), links);
    }
}
