/*
 * Tests the shared screen parts that HomeActivity shows once signed in: the drawer's language
 * switch, log-out, profile and page links, the bottom tabs and search button, the global menu row,
 * and the session refresh on resume. Each test signs in through AppTestBase, acts on
 * HomeActivity's views, then checks the next started intent, the JSON bodies the backend recorded
 * for an endpoint, and the "userinfo" shared preferences. Where the app restarts through
 * StartActivity, the test opens StartActivity itself and follows the intent it starts next.
 */
package com.solralia.firstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GlobalActivityTest extends AppTestBase {

    /**
     * Matches the first port AppTestBase starts the backend on; drawer page links resolve under
     * it.
     */
    private static final String SITE = "http://localhost:8080/site/";

    @Test
    public void drawerLanguageSwitchRestartsWithSwahiliLabels() throws Exception {
        HomeActivity home = signIn();
        assertEquals("Privacy policy", text(home, R.id.drawerPrivacy));

        // Switching language finishes the screen and restarts the app through StartActivity.
        click(home, R.id.appLangSwa);
        Intent start = nextStarted();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(home.isFinishing());
        JSONObject sent = last("urlsUpdateLang");
        assertEquals("swa", sent.getString("newLang"));
        // The language update is tied to the screen's appInstallId.
        assertEquals(home.appInstallId, sent.getString("installId"));
        // The "0" default is not a JSON object, so a missing usDeviceData fails here with a parse
        // error rather than passing.
        assertEquals("swa", new JSONObject(prefs().getString("usDeviceData", "0")).getString("deviceLang"));

        // After the restart the same drawer views carry the Swahili labels.
        open(start);
        HomeActivity again = open(nextStarted());
        assertEquals("Sera ya faragha", text(again, R.id.drawerPrivacy));
        assertEquals("Malipo", text(again, R.id.drawerPayments));
    }

    @Test
    public void logOutReturnsThroughStartToRegisterWithoutLogOut() throws Exception {
        HomeActivity home = signIn();
        assertEquals(View.VISIBLE, home.findViewById(R.id.appLogOut).getVisibility());

        click(home, R.id.appLogOut);
        Intent start = nextStarted();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(home.appInstallId, last("urlsLogOut").getString("installId"));
        // Log-out leaves user_id "1" in the stored device data, after which StartActivity routes
        // to RegisterActivity.
        assertEquals("1", new JSONObject(prefs().getString("usDeviceData", "0")).getString("user_id"));

        open(start);
        Intent next = nextStarted();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        RegisterActivity register = open(next);
        // The log-out button is in the shared layout but hidden on RegisterActivity.
        assertEquals(View.GONE, register.findViewById(R.id.appLogOut).getVisibility());
    }

    @Test
    public void drawerShowsProfileAndOpensPagesAndLiveLists() throws Exception {
        HomeActivity home = signIn();
        assertEquals("Amina Juma", text(home, R.id.profileName));
        assertEquals("+" + Seed.COUNTRY + Seed.PHONE, text(home, R.id.profilePhone));
        assertEquals("SOL2001", text(home, R.id.profileAccount));

        click(home, R.id.drawerPayments);
        Intent pay = nextStarted();
        // The payments entry passes the page URL in purExtraData; the opened screen loads it into
        // ottWebView after setup, hence the wait.
        assertEquals(SITE + "pay", pay.getStringExtra("purExtraData"));
        WebView page = ((Activity) open(pay)).findViewById(R.id.ottWebView);
        waitUntil(() -> (SITE + "pay").equals(shadowOf(page).getLastLoadedUrl()));

        // Parallel arrays: entry i must open WebClientActivity with SITE plus urls[i].
        int[] pages = {R.id.drawerAboutUs, R.id.drawerContactUs, R.id.drawerPrivacy};
        String[] urls = {"about", "contact", "privacy"};
        for (int i = 0; i < pages.length; i++) {
            click(home, pages[i]);
            Intent web = nextStarted();
            assertEquals(WebClientActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(SITE + urls[i], web.getStringExtra("purExtraData"));
        }

        click(home, R.id.drawerLiveTV);
        // Live TV and Live Radio both open Trending, told apart only by currmenu "7" and "6".
        assertEquals("7", trendingMenu(nextStarted()));
        click(home, R.id.drawerLiveRadio);
        assertEquals("6", trendingMenu(nextStarted()));
    }

    @Test
    public void bottomTabsAndSearchOpenTheirScreens() throws Exception {
        HomeActivity home = signIn();
        BottomNavigationView bar = home.findViewById(R.id.NavBot);
        // Parallel arrays; activeBot carries the tab's index as a string, "0" for home up to "4"
        // for more.
        int[] tabs = {R.id.bott_home, R.id.bott_trend, R.id.bott_live, R.id.bott_blog, R.id.bott_more};
        Class<?>[] screens = {HomeActivity.class, Trending.class, UsersInteract.class, BlogHabari.class,
                MoreMenuActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            bar.setSelectedItemId(tabs[i]);
            Intent next = nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(String.valueOf(i), next.getStringExtra("activeBot"));
        }

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The search item's action view is clicked directly; its click shows a "Search" toast.
        toolbar.getMenu().findItem(R.id.app_bar_search).getActionView().performClick();
        assertEquals("Search", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void globalMenuItemsOpenHomeNewsOrTrending() throws Exception {
        HomeActivity home = signIn();
        LinearLayout menu = home.findViewById(R.id.globalMenuContainer);
        // Seven items from the seed's start data.
        assertEquals(7, menu.getChildCount());

        // Items are found by the menu_action_info in their JSON tag, not by position: "1" reopens
        // HomeActivity with the home tab checked, "5" opens BlogHabari, "2" opens Trending with
        // currmenu "2".
        menuItem(menu, "1").performClick();
        HomeActivity again = open(nextStarted());
        BottomNavigationView tabs = again.findViewById(R.id.NavBot);
        assertTrue(tabs.getMenu().findItem(R.id.bott_home).isChecked());
        menuItem(menu, "5").performClick();
        assertEquals(BlogHabari.class.getName(), nextStarted().getComponent().getClassName());
        View movies = menuItem(menu, "2");
        assertEquals("Movies", text(movies, R.id.globalMenuIcon));
        movies.performClick();
        assertEquals("2", trendingMenu(nextStarted()));
    }

    @Test
    public void resumeRefreshesSessionOnlyAfterFiveMinutes() throws Exception {
        HomeActivity home = signIn();
        // Counted per install id, since the static backend keeps requests from earlier tests.
        int before = sessionRequests(home);

        // 290 s is under five minutes, so this resume must not refresh; 301 s below is over it.
        sessionAge(290);
        leaveAndReturn(home);
        String stale = sessionAge(301);
        leaveAndReturn(home);
        // A refresh stores a new sessionDate, so the wait ends when the reply is handled; before +
        // 1 then shows the 290 s resume sent nothing.
        waitUntil(() -> !stale.equals(prefs().getString("sessionDate", "0")));
        assertEquals(before + 1, sessionRequests(home));
    }

    /** Moves the last session refresh the given seconds into the past; returns the stored value. */
    private String sessionAge(int seconds) {
        // The 1000L keeps the product long; e.g. 301 stores now minus 301000 ms as a decimal
        // string.
        String date = String.valueOf(System.currentTimeMillis() - seconds * 1000L);
        // commit writes synchronously, so the value is in place before the following resume reads
        // it.
        prefs().edit().putString("sessionDate", date).commit();
        return date;
    }

    private void leaveAndReturn(Activity activity) {
        // Runs onPause and onResume on the same instance without recreating it; idle then runs
        // what resume posted to the main thread.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int sessionRequests(GlobalActivity screen) throws Exception {
        int n = 0;
        for (JSONObject body : backend.received("startAppUrl")) {
            // optString returns "" when installId is absent, so such bodies never match.
            if (body.optString("installId").equals(screen.appInstallId)) n++;
        }
        return n;
    }

    private static View menuItem(LinearLayout menu, String actionInfo) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            // Each item's tag must be its menu JSONObject; any other tag type throws
            // ClassCastException.
            if (((JSONObject) item.getTag()).optString("menu_action_info").equals(actionInfo)) return item;
        }
        // Failing with the action value named makes a missing item clear, instead of a null
        // pointer later.
        throw new AssertionError("no global menu item " + actionInfo);
    }

    private static String trendingMenu(Intent intent) throws Exception {
        assertEquals(Trending.class.getName(), intent.getComponent().getClassName());
        // currmenu is read from the JSON that Trending receives in purExtraData.
        return new JSONObject(intent.getStringExtra("purExtraData")).getString("currmenu");
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    private static JSONObject last(String endpoint) {
        List<JSONObject> bodies = backend.received(endpoint);
        // Latest body recorded for the endpoint; throws IndexOutOfBoundsException when none was
        // received.
        return bodies.get(bodies.size() - 1);
    }
}
