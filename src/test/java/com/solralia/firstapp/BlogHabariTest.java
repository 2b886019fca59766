/*
 * Drives the blog feed screen through its three loads: the rows it builds from stored data at
 * create, the first server page that rebuilds them, an older page fetched when scrolled to the
 * bottom, and newer articles fetched when scrolled back to the top. Each step checks the feed's
 * row ids in order and the body the app posted to urlsGetNews. The test publishes an article on
 * the shared backend, so it restarts the backend at the end to give later tests the seed again.
 */
package com.solralia.firstapp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class BlogHabariTest extends AppTestBase {

    @Test
    public void feedShowsStoredThenFreshArticlesAndPagesAsItScrolls() throws Exception {
        HomeActivity home = signIn();
        // Requests already recorded before the feed opens; the first page, the older page and the
        // newer check are then read at sent, sent + 1 and sent + 2, so the screen must make these
        // calls in that order.
        int sent = backend.received("urlsGetNews").size();
        ((BottomNavigationView) home.findViewById(R.id.NavBot)).setSelectedItemId(R.id.bott_blog);
        // Created only, so the stored articles are seen before the server's page can arrive.
        ActivityController<BlogHabari> controller = Robolectric.buildActivity(BlogHabari.class, nextStarted()).create();
        BlogHabari blog = controller.get();
        ViewGroup feed = blog.findViewById(R.id.blogFeedWrapper);
        // The row view ids are the article ids, newest first, here taken from stored data before
        // any server reply.
        assertEquals(List.of("310", "309", "308", "307"), ids(feed));
        // Kept so the next wait can tell, by identity, when the server's page has replaced the
        // stored rows.
        View stored = feed.getChildAt(0);

        controller.start().postCreate(null).resume().visible();
        // The fresh page has the same four ids, so a new first view or a changed count is the only
        // sign it was drawn.
        waitUntil(() -> feed.getChildAt(0) != stored || feed.getChildCount() != 4);
        assertEquals(List.of("310", "309", "308", "307"), ids(feed));
        assertEquals("Live radio goes national", text(feed.getChildAt(0), R.id.articleTitle));
        JSONObject fresh = backend.received("urlsGetNews").get(sent);
        // The test sees three request types: "0" for the first page, "2" for older articles below
        // stopArticle, and "1" for newer ones above startArticle.
        assertEquals("0", fresh.getString("request_type"));
        assertEquals("0", fresh.getString("stopArticle"));

        ScrollView scroll = blog.findViewById(R.id.scrollFeed);
        // Content height minus viewport height puts the content's bottom edge at the bottom, e.g.
        // 2000 px of rows in an 800 px view scrolls to 1200.
        scrollTo(scroll, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        assertEquals(View.VISIBLE, blog.findViewById(R.id.loaderGifWrapBottom).getVisibility());
        waitUntil(() -> feed.getChildCount() == 8);
        // The older page is appended after 307, the last shown id, which the app sent as
        // stopArticle.
        assertEquals(List.of("310", "309", "308", "307", "306", "305", "304", "303"), ids(feed));
        assertEquals(View.GONE, blog.findViewById(R.id.loaderGifWrapBottom).getVisibility());
        JSONObject older = backend.received("urlsGetNews").get(sent + 1);
        assertEquals("2", older.getString("request_type"));
        assertEquals("307", older.getString("stopArticle"));

        // In this test the published article takes id 311 and appears above 310.
        backend.publishArticle("Breaking news");
        try {
            scrollTo(scroll, 0);
            assertEquals(View.VISIBLE, blog.findViewById(R.id.loaderGifWrapTop).getVisibility());
            waitUntil(() -> blog.findViewById(R.id.loaderGifWrapTop).getVisibility() == View.GONE);
            JSONObject newer = backend.received("urlsGetNews").get(sent + 2);
            assertEquals("1", newer.getString("request_type"));
            assertEquals("310", newer.getString("startArticle"));
            // The new article is added on top and no row is dropped: 8 rows plus 1 gives 9.
            assertEquals(List.of("311", "310", "309"), ids(feed).subList(0, 3));
            assertEquals(9, feed.getChildCount());
        } finally {
            // the new article would be on every later screen: start from the seed again
            backend.stop();
            // Same ports as AppTestBase.startBackend, so the shared static backend serves the
            // addresses the app uses.
            backend = Backend.start(8080, 8081);
        }
    }

    /** Scrolls the feed as a drag would, and reports it the way a drawn frame does. */
    private static void scrollTo(ScrollView scroll, int y) {
        // Changing the position alone does not tell the screen's scroll listener.
        scroll.scrollTo(0, y);
        // ViewRootImpl reports scrolls when it draws, which Robolectric does not; the call is hidden API.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    /**
     * Row view ids as strings, in display order, for comparing with expected lists.
     */
    private static List<String> ids(ViewGroup feed) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < feed.getChildCount(); i++) {
            ids.add(String.valueOf(feed.getChildAt(i).getId()));
        }
        return ids;
    }
}
