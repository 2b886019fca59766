/*
 * Checks the Trending tab's paging against Backend. The grid starts with one page, and each scroll
 * to its end loads the next page until a page reports no more. Every page request carries the last
 * id shown so far. A second test stops the server mid-scroll to check that a failed request hides
 * the loading text and that a later scroll asks again.
 */
package com.solralia.firstapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;

public class TrendingTest extends AppTestBase {

    @Test
    public void scrollingTheGridLoadsPagesUntilTheLastOne() throws Exception {
        HomeActivity home = signIn();
        // Counted before the tab opens, so the check below sees only the tab's own page requests.
        int sent = backend.received("urlsMediaItems").size();
        Trending trending = tab(home, R.id.bott_trend);
        GridView grid = trending.findViewById(R.id.gridview);
        View loading = trending.findViewById(R.id.loadingText);
        waitUntil(() -> grid.getAdapter() != null && loading.getVisibility() == View.INVISIBLE);
        assertEquals(5, grid.getCount());

        // The pages hold five, five and four items, so each scroll must add exactly one page.
        for (int shown : new int[] {10, 14}) {
            int before = grid.getCount();
            scrollToEnd(grid);
            waitUntil(() -> grid.getCount() > before && loading.getVisibility() == View.INVISIBLE);
            assertEquals(shown, grid.getCount());
        }
        for (int i = 0; i < 14; i++) {
            assertEquals(String.valueOf(101 + i), ((MyGridAdapter.Item) grid.getItemAtPosition(i)).fullData.getString("media_id"));
        }
        // The last page said loadMore "0": reaching its end asks for nothing more.
        scrollToEnd(grid);
        assertEquals(View.INVISIBLE, loading.getVisibility());

        List<String> lastIds = new ArrayList<>();
        for (JSONObject body : backend.received("urlsMediaItems").subList(sent, backend.received("urlsMediaItems").size())) {
            assertEquals("0", body.getString("subclicked"));
            lastIds.add(body.getString("lastid"));
        }
        // The first request starts from "0", and each later one carries the id of the last item
        // shown so far: 105 after the first page and 110 after the second.
        assertEquals(List.of("0", "105", "110"), lastIds);

        // After scrolling to the end, the grid's last child view holds the last item, media 114.
        View last = grid.getChildAt(grid.getChildCount() - 1);
        assertEquals("Jazz Safari", text(last, R.id.text));
        last.performClick();
        Intent player = nextStarted();
        assertEquals(MediaPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("114", new JSONObject(player.getStringExtra("purExtraData")).getString("media_id"));
    }

    @Test
    public void failedPageRequestHidesTheSpinnerAndALaterScrollRetries() throws Exception {
        Trending trending = tab(signIn(), R.id.bott_trend);
        GridView grid = trending.findViewById(R.id.gridview);
        View loading = trending.findViewById(R.id.loadingText);
        waitUntil(() -> grid.getAdapter() != null && loading.getVisibility() == View.INVISIBLE);
        // With the server stopped, the page request made by the next scroll fails.
        backend.stop();
        try {
            scrollToEnd(grid);
            assertEquals(View.VISIBLE, loading.getVisibility());
            waitUntil(() -> loading.getVisibility() == View.INVISIBLE);
        } finally {
            // Restarted in finally on the same ports, so the grid's retry below reaches a server
            // even when an assertion above fails.
            backend = Backend.start(8080, 8081);
        }
        // Moving back up first makes the next scrollToEnd really scroll; starting from the end,
        // its loop would not run at all.
        grid.scrollListBy(-grid.getHeight());
        scrollToEnd(grid);
        waitUntil(() -> grid.getCount() == 10);
    }

    /** Drags the grid up, half a screen at a time, until its last item is shown. */
    private static void scrollToEnd(GridView grid) {
        // At most 20 half-height steps; the assertion below fails the test when that was not
        // enough to show the last item.
        for (int i = 0; i < 20 && grid.getLastVisiblePosition() < grid.getCount() - 1; i++) {
            grid.scrollListBy(grid.getHeight() / 2);
        }
        assertEquals(grid.getCount() - 1, grid.getLastVisiblePosition());
    }
}
