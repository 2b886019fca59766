/*
 * Checks what HomeActivity builds from stored start data: the slide show and the page rows, where
 * taps on a media item, an article and load-more lead, that pausing and resuming does not add the
 * content again, and that without stored start data both containers stay empty. Targets are
 * checked through the JSON each intent carries in purExtraData.
 */
package com.solralia.firstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void homeShowsStartDataAndItsTapsOpenPlayerArticleAndTrending() throws Exception {
        HomeActivity home = signIn();
        ViewFlipper slides = home.findViewById(R.id.slideShow);
        // Four slides from the seed, and the show flips without any input.
        assertEquals(4, slides.getChildCount());
        assertEquals("Solralia TV One", text(slides.getChildAt(0), R.id.slideTitle));
        assertTrue(slides.isFlipping());

        ViewGroup page = home.findViewById(R.id.pageContainer);
        // Four page rows; row 0 is the movies row and row 2 the blog row.
        assertEquals(4, page.getChildCount());
        View movies = page.getChildAt(0);
        assertEquals("Popular movies", text(movies, R.id.hScrollRowTitle));
        assertEquals("Movies", text(movies, R.id.hScrollRowTitleCat));
        assertEquals(4, ((ViewGroup) movies.findViewById(R.id.hScrollLayoutChild)).getChildCount());
        ViewGroup blogs = page.getChildAt(2).findViewById(R.id.blogScrollWrap);
        assertEquals(4, blogs.getChildCount());
        assertEquals("Live radio goes national", text(blogs.getChildAt(0), R.id.blogTitle));

        // A media item's view id is its media id, so the seed's free item is found by parsing that
        // id.
        movies.findViewById(Integer.parseInt(Seed.FREE_MEDIA)).performClick();
        Intent player = nextStarted();
        assertEquals(MediaPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("Kilimanjaro Dawn", data(player).getString("media_title"));

        blogs.getChildAt(0).performClick();
        Intent article = nextStarted();
        assertEquals(NewsArticleOpen.class.getName(), article.getComponent().getClassName());
        // The article tap passes the tapped blog's id, 310, the newest in the row.
        assertEquals("310", data(article).getString("blog_id"));

        movies.findViewById(R.id.mediaLoadMoreWrap).performClick();
        Intent more = nextStarted();
        assertEquals(Trending.class.getName(), more.getComponent().getClassName());
        // Load-more opens Trending at currmenu "2", the movies row's menu, starting from lastId
        // "0".
        assertEquals("2", data(more).getString("currmenu"));
        assertEquals("0", data(more).getString("lastId"));
    }

    @Test
    public void returningHomeShowsThePageOnce() throws Exception {
        HomeActivity home = signIn();
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(home);
        // Resume runs again on the same instance; counts staying at 4 show it does not build the
        // rows a second time.
        instrumentation.callActivityOnResume(home);
        assertEquals(4, ((ViewFlipper) home.findViewById(R.id.slideShow)).getChildCount());
        assertEquals(4, ((ViewGroup) home.findViewById(R.id.pageContainer)).getChildCount());
    }

    @Test
    public void homeWithoutStoredStartDataOpensEmpty() {
        // StartActivity runs first as in the app; only jsonStartData is then removed, so
        // HomeActivity opens with nothing to build from.
        launch();
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().remove("jsonStartData").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(0, ((ViewFlipper) home.findViewById(R.id.slideShow)).getChildCount());
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.pageContainer)).getChildCount());
    }


    private static JSONObject data(Intent intent) throws Exception {
        // Parses the JSON an intent carries in purExtraData; throws if it is absent or not an
        // object.
        return new JSONObject(intent.getStringExtra("purExtraData"));
    }
}
