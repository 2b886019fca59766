/*
 * Drives the media player screen against the local backend and checks its views, its clicks and
 * the request bodies the backend recorded. Most tests reach the screen through openFromHome, which
 * signs in and taps a Home tile, or through openTapped, which taps any tile. openTapped checks
 * that the started intent targets MediaPlayer, opens it, and waits until sdvImage3 is gone before
 * any check runs. openPopup opens the payment fragment and waits for its package list. last
 * returns the newest body the backend recorded for an endpoint, so each check reads the request
 * the preceding action caused.
 */
package com.solralia.firstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class MediaPlayerTest extends AppTestBase {
    /**
     * Full synopsis in the details reply for the seed's free media, shown only after the text is
     * expanded.
     */
    private static final String FREE_SYNOPSIS =
            "A young guide leads a stubborn writer to Uhuru Peak before the rains close the mountain.";

    @Test
    public void mediaTappedOnHomeShowsDetailsPlaysAndListsRelated() throws Exception {
        MediaPlayer p = openFromHome(Seed.FREE_MEDIA);
        // purExtraData carries the tapped tile's JSON, so media_views there is the count before
        // this open; the screen must show a larger number, which it can only get from the details
        // reply.
        JSONObject tapped = new JSONObject(p.getIntent().getStringExtra("purExtraData"));
        assertEquals("101-1-2", last("urlsGetMedia").getString("mediaDetails"));
        assertEquals("Kilimanjaro Dawn", text(p, R.id.mediaTitle));
        assertEquals("Free", text(p, R.id.mediaPackage));
        assertTrue(Integer.parseInt(text(p, R.id.mediaViews)) > tapped.getInt("media_views"));
        // A free video starts playing by itself, so the pause control is the one shown, and the
        // overlay image stays hidden; the radio test shows the opposite for the overlay.
        assertEquals(View.VISIBLE, p.findViewById(R.id.togglePause).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.myOverlayImage).getVisibility());

        // Each expand or shrink tap shows one of synopsis and intro text and hides the other.
        click(p, R.id.videoTextExpand);
        assertEquals(View.VISIBLE, p.findViewById(R.id.mediaSynospis).getVisibility());
        assertEquals(FREE_SYNOPSIS, text(p, R.id.mediaSynospis));
        assertEquals(View.GONE, p.findViewById(R.id.mediaIntrotext).getVisibility());
        click(p, R.id.videoTextShrink);
        assertEquals(View.GONE, p.findViewById(R.id.mediaSynospis).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.mediaIntrotext).getVisibility());

        // The related grid is filled from the details reply: three items for the free media.
        GridView grid = p.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        View tile = grid.getChildAt(0);
        assertEquals("Dar Nights", text(tile, R.id.text));
        // A related tile starts MediaPlayer again with that item's JSON, here the seed's paid
        // media id 102.
        tile.performClick();
        Intent related = nextStarted();
        assertEquals(MediaPlayer.class.getName(), related.getComponent().getClassName());
        assertEquals("102", new JSONObject(related.getStringExtra("purExtraData")).getString("media_id"));
    }

    @Test
    public void radioPlaysBehindItsCover() throws Exception {
        // Live radio is reached from the drawer through the Trending screen, whose grid fills
        // asynchronously, so the test waits for a child before tapping it.
        HomeActivity home = signIn();
        click(home, R.id.drawerLiveRadio);
        Trending radio = open(nextStarted());
        GridView grid = radio.findViewById(R.id.gridview);
        waitUntil(() -> grid.getChildCount() > 0);
        MediaPlayer p = openTapped(grid.getChildAt(0));
        assertEquals("Solralia FM", text(p, R.id.mediaTitle));
        assertEquals(View.VISIBLE, p.findViewById(R.id.togglePause).getVisibility());
        // Radio keeps the overlay image visible over the player while it plays.
        assertEquals(View.VISIBLE, p.findViewById(R.id.myOverlayImage).getVisibility());
    }

    @Test
    public void pausePlayReplayAndFullscreenToggle() throws Exception {
        MediaPlayer p = openFromHome(Seed.FREE_MEDIA);
        // Idling the main looper for five seconds lets playback advance, so the position after
        // pausing must be at least 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        click(p, R.id.togglePause);
        assertEquals(View.GONE, p.findViewById(R.id.togglePause).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.togglePlay).getVisibility());
        assertTrue(player(p).getContentPosition() >= 5000);
        click(p, R.id.togglePlay);
        assertEquals(View.VISIBLE, p.findViewById(R.id.togglePause).getVisibility());
        // replay is offered when playback ends, which the stand-in player never reaches
        click(p, R.id.toggleReplay);
        // Replay seeks back to the start.
        assertEquals(0, player(p).getContentPosition());

        View playerView = p.findViewById(R.id.exoplayer);
        View mainFrame = p.findViewById(R.id.main_media_frame);
        ImageView icon = playerView.findViewById(R.id.exo_fullscreen_icon);
        // The first fullscreen tap moves the PlayerView into a dialog, making the dialog's decor
        // view its root and switching the icon to the shrink drawable. The second tap dismisses
        // the dialog, puts the view back under main_media_frame and restores the expand icon.
        playerView.findViewById(R.id.exo_fullscreen_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(dialog.getWindow().getDecorView(), playerView.getRootView());
        assertEquals(R.drawable.ic_fullscreen_skrink, shadowOf(icon.getDrawable()).getCreatedFromResId());
        playerView.findViewById(R.id.exo_fullscreen_button).performClick();
        assertFalse(dialog.isShowing());
        assertSame(mainFrame, playerView.getParent());
        assertEquals(R.drawable.ic_fullscreen_expand, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // once the player is released, a tap waits for the next details reply
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(p);
        click(p, R.id.toggleReplay);
        assertEquals(View.VISIBLE, p.findViewById(R.id.togglePause).getVisibility());
    }

    @Test
    public void upAndDownVotesShowTheAnsweredCounts() throws Exception {
        MediaPlayer p = openFromHome(Seed.FREE_MEDIA);
        // Start counts are read from the screen rather than the seed, and each vote must raise
        // only its own count by exactly one.
        int up = Integer.parseInt(text(p, R.id.videoTextLikeUp));
        int down = Integer.parseInt(text(p, R.id.videoTextLikeDown));
        assertNotEquals(((TextView) p.findViewById(R.id.videoTextLikeUp)).getCurrentTextColor(),
                ((TextView) p.findViewById(R.id.videoTextLikeDown)).getCurrentTextColor());

        vote(p, R.id.videoTextLikeUp);
        assertEquals("Thanks for your love! ", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(up + 1), text(p, R.id.videoTextLikeUp));
        JSONObject sent = last("urlsVoteMedia");
        assertEquals("101-1-2", sent.getString("mediaDetails"));
        // An up vote sends voteMade "1" and a down vote sends "0", both as strings, with the same
        // mediaDetails as the details request.
        assertEquals("1", sent.getString("voteMade"));
        vote(p, R.id.videoTextLikeDown);
        assertEquals("0", last("urlsVoteMedia").getString("voteMade"));
        assertEquals(String.valueOf(down + 1), text(p, R.id.videoTextLikeDown));

        // The free media has no download, so the tap only shows a toast.
        click(p, R.id.videoTextDownload);
        assertEquals("No available for this video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidMediaOffersBuyAndAuthorizeInsteadOfPlaying() throws Exception {
        MediaPlayer p = openFromHome(Seed.PAID_MEDIA);
        // Paid media without access shows buy and authorize instead of playing, and a play tap
        // leaves buy shown, so play does not get round the purchase.
        assertEquals(View.VISIBLE, p.buyButton.getVisibility());
        assertEquals("Buy access", p.buyButton.getText().toString());
        assertEquals(View.VISIBLE, p.findViewById(R.id.authorizeVideo).getVisibility());
        click(p, R.id.togglePlay);
        assertEquals(View.VISIBLE, p.buyButton.getVisibility());

        click(p, R.id.authorizeVideo);
        Intent web = nextStarted();
        assertEquals(WebClientActivity.class.getName(), web.getComponent().getClassName());
        // Authorize opens the web client at the site's about page for media 102, on whatever port
        // the backend runs.
        assertEquals("http://localhost:" + backend.port() + "/site/about/102", web.getStringExtra("purExtraData"));
    }

    @Test
    public void buyShowsPackagesAndPayOpensPaymentPage() throws Exception {
        MediaPlayer p = openFromHome(Seed.PAID_MEDIA);
        // While the popup is open its container is visible and buy is disabled; the next test
        // shows that closing re-enables buy.
        View popup = openPopup(p);
        assertEquals(View.VISIBLE, p.findViewById(R.id.paymentFragContainer).getVisibility());
        assertFalse(p.buyButton.isEnabled());
        // The popup's first request uses req_type "1" with the media id. Paying sends req_type "2"
        // with the chosen charge_id.
        JSONObject asked = last("urlsPayUrl");
        assertEquals("1", asked.getString("req_type"));
        assertEquals("102", asked.getString("media_id"));
        assertEquals("Dar Nights", text(popup, R.id.payMediaTitle));
        assertEquals("Premium", text(popup, R.id.bundleName));
        Spinner prices = popup.findViewById(R.id.bundlePriceList);
        // Position 0 is the spinner's default selection, so paying without choosing sends the day
        // charge P1-DAY.
        assertEquals(2, prices.getCount());
        assertEquals("1 day - TZS 500", prices.getItemAtPosition(0).toString());
        assertEquals("1 week - TZS 2,000", prices.getItemAtPosition(1).toString());

        popup.findViewById(R.id.buySubscriptionButton).performClick();
        Intent web = nextStarted();
        assertEquals(WebClientActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:" + backend.port() + "/site/pay/P1-DAY", web.getStringExtra("purExtraData"));
        assertEquals("2", last("urlsPayUrl").getString("req_type"));
        assertEquals("P1-DAY", last("urlsPayUrl").getString("charge_id"));
    }

    @Test
    public void payWithoutPriceShowsErrorCloseHidesAndPaidChargeUnlocks() throws Exception {
        MediaPlayer p = openFromHome(Seed.PAID_MEDIA);
        p.buyButton.performClick();
        p.getSupportFragmentManager().executePendingTransactions();
        // The popup is taken from the fragment manager without waiting for its packages, so the
        // pay tap below lands before the price list exists.
        View popup = p.getSupportFragmentManager().findFragmentById(R.id.paymentFragContainer).getView();
        // every listed price is a known charge: pay before the list arrives sends none
        popup.findViewById(R.id.buySubscriptionButton).performClick();
        TextView error = popup.findViewById(R.id.errorWrapPay);
        // The error is set asynchronously, and the package list still loads after it.
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Choose a price first.", error.getText().toString());
        waitUntil(() -> popup.findViewById(R.id.payPackagewrap).getVisibility() == View.VISIBLE);
        popup.findViewById(R.id.closePayFragment).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.paymentFragContainer).getVisibility());
        assertTrue(p.buyButton.isEnabled());

        View again = openPopup(p);
        // Marking the week charge paid first makes the pay reply unlock the media, which closes
        // the popup and hides buy and authorize.
        backend.markPaid("P1-WEEK");
        ((Spinner) again.findViewById(R.id.bundlePriceList)).setSelection(1);
        // Lets the spinner's selection settle on the main looper before pay reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        again.findViewById(R.id.buySubscriptionButton).performClick();
        waitUntil(() -> p.findViewById(R.id.paymentFragContainer).getVisibility() == View.GONE);
        assertEquals("P1-WEEK", last("urlsPayUrl").getString("charge_id"));
        assertEquals(View.GONE, p.buyButton.getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.authorizeVideo).getVisibility());
    }

    @Test
    public void pushWithoutItsDataStillOpensThePlayer() {
        launch();
        // Bodies counted after launch, so the wait below passes only on a request this activity
        // makes.
        int asked = backend.received("urlsGetMedia").size();
        // A null purExtraData is an intent that carries no media data; the player must still ask
        // for details, stay open and show an empty title.
        Intent noData = new Intent(app, MediaPlayer.class).putExtra("purExtraData", (String) null);
        MediaPlayer p = Robolectric.buildActivity(MediaPlayer.class, noData).setup().get();
        waitUntil(() -> backend.received("urlsGetMedia").size() > asked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", text(p, R.id.mediaTitle));
    }

    /** Signs in and opens the media tapped on Home's rows. */
    private MediaPlayer openFromHome(String mediaId) throws Exception {
        // Home's tiles use the media id as their view id, so the seed id parsed to an int finds
        // the tile.
        return openTapped(signIn().findViewById(Integer.parseInt(mediaId)));
    }

    /** Taps a media tile and returns the MediaPlayer it opens, once its player is ready. */
    private MediaPlayer openTapped(View tile) throws Exception {
        tile.performClick();
        Intent intent = nextStarted();
        assertEquals(MediaPlayer.class.getName(), intent.getComponent().getClassName());
        MediaPlayer p = open(intent);
        // The details reply arrives asynchronously, so readiness is polled instead of relying on a
        // fixed delay.
        waitUntil(() -> p.findViewById(R.id.sdvImage3).getVisibility() == View.GONE);
        return p;
    }

    /** Taps the buy button and returns the payment popup's view once its packages are shown. */
    private View openPopup(MediaPlayer p) {
        p.buyButton.performClick();
        // Ready only when the container holds a PaymentFragment whose view exists and whose
        // payPackagewrap is visible; finding the fragment alone could come before its packages
        // load.
        waitUntil(() -> {
            Fragment f = p.getSupportFragmentManager().findFragmentById(R.id.paymentFragContainer);
            return f instanceof PaymentFragment && f.getView() != null
                    && f.getView().findViewById(R.id.payPackagewrap).getVisibility() == View.VISIBLE;
        });
        return p.getSupportFragmentManager().findFragmentById(R.id.paymentFragContainer).getView();
    }

    private static void vote(MediaPlayer p, int id) {
        // Toasts are counted before the click, so the wait needs this vote's answer and not an
        // earlier toast.
        int toasts = ShadowToast.shownToastCount();
        click(p, id);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
    }

    private static Player player(MediaPlayer p) {
        return ((PlayerView) p.findViewById(R.id.exoplayer)).getPlayer();
    }


    private static JSONObject last(String endpoint) {
        // Throws IndexOutOfBoundsException if the endpoint received nothing.
        List<JSONObject> all = backend.received(endpoint);
        return all.get(all.size() - 1);
    }
}
