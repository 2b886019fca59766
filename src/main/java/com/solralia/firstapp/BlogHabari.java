/*
 * Shows blog articles, first from JSON cached in shared preferences and then from a POST request
 * whose reply replaces them. loadMore watches the scroll view and requests more articles when the
 * top (requestType "1", prepended) or the bottom (requestType "2", appended) is reached.
 * getDataBlog sends each request and passes the reply to the callback in loadDataBlog, which moves
 * startId or stopId, hides the loaders and calls displayBlogData to inflate one row per article.
 * The shared fields requestType and startAppFeed tie these together: one decides placement and
 * which bound moves, the other blocks new scroll loads while one is pending.
 */
package com.solralia.firstapp;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogHabari extends GlobalActivity {
    /**
     * The KEY_ strings are parameter names in the request body; startId and stopId are the article
     * bounds sent with every scroll load and moved by each reply.
     */
    private String articleBlogs, startId, stopId, blogData, KEY_TOKEN_ID="appToken",
            KEY_START_ARTICLE="startArticle",
            KEY_LAST_ARTICLE="stopArticle",
            KEY_ARTICLE_CATEGORY="blogCat",
            KEY_REQUEST_TYPE="request_type",
            startArticle, stopArticle, requestType, sessionData,
            blogCat, rowsBlog;
    private DraweeController controller, controller2;
    private LinearLayout loaderGifWrapTop, loaderGifWrapBottom, blogFeedWrapper;
    private SimpleDraweeView loaderBottom, loaderTop;
    /**
     * Written by the scroll listener in loadMore and only compared within the same scroll event.
     */
    private int scrollHeight, scrollBottom, scrollBottom2;
    private ScrollView scrollView;
    private JSONObject sessionJsonObject, blogObject;
    /**
     * Last seen scroll offset; the listener skips events whose offset has not changed, except
     * while this is 0.
     */
    private int lastScrollPos = 0;
    /**
     * True while a load is pending, and true from the start so no scroll load fires before the
     * first reply; cleared on success, on a malformed reply and on a network error.
     */
    private boolean startAppFeed = true;

    /**
     * Lets getDataBlog hand the raw response to loadDataBlog, which parses it.
     */
    private interface VolleyCallback {
        void onSuccess(JSONObject result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_habari);
        doGeneralActions();
        myListener=new MyClickListener();
        myGlobalMenuListener = new GlobalMenuClickListener();
        initiateGlobalMenu();

        //LOADER
        loaderGifWrapTop=findViewById(R.id.loaderGifWrapTop);
        loaderGifWrapBottom=findViewById(R.id.loaderGifWrapBottom);
        // Both controllers load the same animated resource with autoplay; each loader view gets
        // its own controller.
        int resid = 2131231252;
        controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("res:///"+resid))
                .build();
        controller2 = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("res:///"+resid))
                .build();
        loaderBottom=findViewById(R.id.loaderBottom);
        loaderTop=findViewById(R.id.loaderTop);
        loaderBottom.setController(controller);
        loaderTop.setController(controller2);

        blogFeedWrapper=findViewById(R.id.blogFeedWrapper);

        //FIRST DISPLAY
        sessionData = sharedPre.getString("jsonStartData", "0");
        // Type "0" makes displayBlogData append rows in array order and marks the first network
        // reply as a full refresh.
        requestType = "0";
        try {
            sessionJsonObject = new JSONObject(sessionData);
            rowsBlog = sessionJsonObject.getString("rowsBlog");
            blogObject = new JSONObject(rowsBlog);
            articleBlogs = blogObject.getString("articles");
            startId = blogObject.getString("startId");
            stopId = blogObject.getString("stopId");
            displayBlogData(articleBlogs);
        } catch (JSONException e) {
            Log.d("Ott Array Error", e.toString());
            e.printStackTrace();
        }

        // Registered now, but scroll loads stay blocked until the first reply clears startAppFeed.
        loadMore();

        //SECOND AFTER
        blogCat="0";
        startArticle="0";
        stopArticle="0";
        // The type "0" reply clears the cached rows and sets both bounds from the response.
        loadDataBlog(blogCat, startArticle, stopArticle);
    }

    /**
     * Each element needs introtext, media_title, articleInfo, images_intro and media_id; a missing
     * key throws JSONException, which ends the loop and leaves rows already added in place.
     */
    public void displayBlogData(String articleBlogs){
        try {
            JSONArray articleArray = new JSONArray(articleBlogs);
            for (int i = 0; i < articleArray.length(); i++) {
                JSONObject article = articleArray.getJSONObject(i);
                String introtext = article.getString("introtext");
                String media_title = article.getString("media_title");
                String articleInfo = article.getString("articleInfo");
                String images_intro = article.getString("images_intro");
                String media_id= article.getString("media_id");

                Uri uri = Uri.parse(images_intro);
                View subView = getLayoutInflater().inflate(R.layout.news_blog_feed, null, false);
                LinearLayout newsFeedIntroBlock = subView.findViewById(R.id.newsFeedIntroBlock);
                TextView articleTitle = subView.findViewById(R.id.articleTitle);
                TextView articleInfoView = subView.findViewById(R.id.articleInfo);
                SimpleDraweeView blogImage = subView.findViewById(R.id.blogImage);
                TextView articleBody = subView.findViewById(R.id.articleBody);

                // media_id must be an integer string, since Integer.parseInt throws
                // NumberFormatException otherwise; it becomes the intro block's view id.
                newsFeedIntroBlock.setId(Integer.parseInt(media_id));
                articleTitle.setText(media_title);
                articleInfoView.setText(articleInfo);
                articleBody.setText(Html.fromHtml(introtext));
                blogImage.setImageURI(uri);

                articleBody.setTypeface(OpenSansLight);
                articleTitle.setTypeface(OpenSansBold);

                subView.setClickable(true);
                subView.setOnClickListener(myListener);
                // The whole article object travels with the row, so the click listener can read it
                // from the clicked view.
                subView.setTag(article);

                // Type "1" inserts each row at index 0, so a top batch lands above the old rows in
                // reverse order: for articles [A, B] the list becomes B, A, then the existing
                // rows.
                if (requestType.equals("1"))
                    blogFeedWrapper.addView(subView, 0);
                else
                    blogFeedWrapper.addView(subView);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadMore() {
        scrollView = findViewById(R.id.scrollFeed);
        // Posted after the bottom loader is made visible, so the view scrolls to the end and
        // brings that loader into view.
        final Runnable r = new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        };
        final ViewTreeObserver.OnScrollChangedListener scrollChangeListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(scrollView != null){
                    // Skip repeated events at the same offset, but always check while the stored
                    // offset is 0.
                    if(lastScrollPos==0 || lastScrollPos!=scrollView.getScrollY()){
                        // scrollHeight is the viewport's bottom edge in content coordinates;
                        // scrollBottom is the content's bottom edge.
                        scrollHeight=scrollView.getHeight()+scrollView.getScrollY();
                        scrollBottom=scrollView.getChildAt(0).getBottom();
                        scrollBottom2=scrollView.getBottom();
                        lastScrollPos=scrollView.getScrollY();
                        if(!startAppFeed) {
                            // scrollBottom2 is the scroll view's bottom in its parent, so with the
                            // view at top 0 this reduces to scrollY <= 0: height 1000, scrollY 0
                            // gives 1000 - 1000 = 0 and loads above.
                            if (scrollHeight-scrollBottom2 <= 0) {
                                // Set before the request so later scroll events cannot start a
                                // second load or change requestType before the callback reads it.
                                startAppFeed=true;
                                loaderGifWrapTop.setVisibility(View.VISIBLE);
                                requestType="1";
                                blogCat = "0";
                                loadDataBlog(blogCat, startId, stopId);
                            }
                            // True when the viewport reaches the end of the content: content
                            // bottom 3000, height 1000, scrollY 2000 gives 3000 == 3000.
                            if (scrollBottom == scrollHeight) {
                                startAppFeed=true;
                                loaderGifWrapBottom.setVisibility(View.VISIBLE);
                                scrollView.post(r);
                                requestType="2";
                                blogCat = "0";
                                loadDataBlog(blogCat, startId, stopId);
                            }
                        }
                    }
                }
            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangeListener);
    }

    //HABARI MBALIMBALI
    private void loadDataBlog(String blogCat, String startId, String stopId){
        // The callback reads requestType when the reply arrives, not when the request was sent;
        // startAppFeed keeps the scroll listener from changing it in between.
        getDataBlog(blogCat, startId, stopId, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    //response
                    rowsBlog = result.getString("rowsBlog");
                    blogObject = new JSONObject(rowsBlog);
                    articleBlogs = blogObject.getString("articles");
                    // Top loads move only startId and bottom loads only stopId, so each bound
                    // tracks its own edge of the list; type "0" sets both.
                    if(requestType.equals("0") || requestType.equals("1"))
                        BlogHabari.this.startId = blogObject.getString("startId");
                    if(requestType.equals("0") || requestType.equals("2"))
                        BlogHabari.this.stopId = blogObject.getString("stopId");
                    // Only the full refresh discards existing rows, replacing the cached first
                    // display.
                    if (requestType.equals("0")) {
                        blogFeedWrapper.removeAllViews();
                        blogFeedWrapper.invalidate();
                    }
                    loaderGifWrapTop.setVisibility(View.GONE);
                    loaderGifWrapBottom.setVisibility(View.GONE);
                    displayBlogData(articleBlogs);
                    startAppFeed=false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a malformed reply the loaders are still hidden and the flag cleared, so a
                    // later scroll can retry.
                    loaderGifWrapTop.setVisibility(View.GONE);
                    loaderGifWrapBottom.setVisibility(View.GONE);
                    startAppFeed=false;
                }
            }
        });
    }

    /**
     * Posts a JSON body of token, install id, both bounds, category and the current requestType
     * through the shared request queue; replies go to callback, while failures are handled here
     * and never reach it.
     */
    private void getDataBlog(final String blogCat, final String startId, final String stopId, final VolleyCallback callback){
        HashMap<String,String> params = new HashMap<String, String>();
        params.put(KEY_TOKEN_ID, loggedToken);
        params.put("installId", appInstallId);
        params.put(KEY_START_ARTICLE, startId);
        params.put(KEY_LAST_ARTICLE, stopId);
        params.put(KEY_ARTICLE_CATEGORY, blogCat);
        // The server receives the same type code the callback later uses to place the rows.
        params.put(KEY_REQUEST_TYPE, requestType);
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urlsGetNews, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the loaders and re-enables the scroll triggers so a later scroll can retry.
                loaderGifWrapTop.setVisibility(View.GONE);
                loaderGifWrapBottom.setVisibility(View.GONE);
                startAppFeed=false;
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        jsonObjectRequest.setRetryPolicy(retryPolicy);
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

}
