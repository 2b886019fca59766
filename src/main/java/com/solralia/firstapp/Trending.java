/*
 * Shows a grid of media items and pages more in from the server as the user scrolls to the end.
 * onCreate reads the stored session JSON and takes the starting paging values from the launching
 * intent's "purExtraData" extra, or else from the session's "mediaDataList". It then fires the
 * first request. Every response overwrites gridDataAll, loadMore, lastMediaId and curentMenu, and
 * loadGridData sends the last two back, so each request continues from the previous response. The
 * first response builds the adapter and enables scroll paging, and later ones append items, with
 * doubleScrollReqLock allowing one pending page request at a time.
 */
package com.solralia.firstapp;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trending extends GlobalActivity {
    private String KEY_TOKEN_ID = "appToken";
    private String KEY_SUBCLICKED = "subclicked";
    private String KEY_LASTID = "lastid";
    /**
     * Stays false until the first response has built the adapter; onScroll tests it before
     * loadMore, so equals is only reached once a response has set loadMore.
     */
    private Boolean startLoaded = false;
    private MyGridAdapter gridAdapter;
    /**
     * The lock starts open, but no scroll request can start during the first fetch because
     * startLoaded is still false then; createAdapterFlag is true only until the first response
     * builds the adapter.
     */
    private Boolean doubleScrollReqLock = true, createAdapterFlag = true;
    private GridView gridView;
    private SimpleDraweeView mSpinner;
    private TextView loadingText;
    private LinearLayout horizontalMenu;
    private JSONObject mediaObject, mediaMenuTabsObject, sessionJsonObject;
    /**
     * lastMediaId and curentMenu are sent with each page request and replaced by each response's
     * "lastId" and "currmenu"; only a loadMore of "1" lets scrolling request another page.
     */
    private String mediaMenuTabs, mediaDataList, gridDataAll, lastMediaId, loadMore, curentMenu, sessionData;
    private AppCompatTextView trendingTitle, trendingTitlesmall, currentSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending);
        doGeneralActions();
        Bundle extras = getIntent().getExtras();

        gridView = findViewById(R.id.gridview);
        myListener = new MyClickListener();
        myGlobalMenuListener = new GlobalMenuClickListener();

        // When no session is stored, the default "0" is not a JSON object, so the parse below
        // throws and the catch leaves the grid unloaded.
        sessionData = sharedPre.getString("jsonStartData", "0");
        initiateGlobalMenu();

        trendingTitle = findViewById(R.id.trendingTitle);
        trendingTitlesmall = findViewById(R.id.trendingTitlesmall);
        mSpinner = findViewById(R.id.sdvImage3);
        loadingText = findViewById(R.id.loadingText);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("res:///2131231241")).build();
        mSpinner.setController(controller);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // near the bottom: fetch the next page unless a request is already pending
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount && startLoaded && loadMore.equals("1") && doubleScrollReqLock) {
                    // Closed before the request so further scroll callbacks during it queue no
                    // duplicates; a successful append with loadMore "1", or a failed request,
                    // reopens it.
                    doubleScrollReqLock = false;
                    loadGridData();
                }
            }
        });

        try {
            sessionJsonObject = new JSONObject(sessionData);
            mediaMenuTabs = sessionJsonObject.getString("mediaMenuTabs");
            mediaMenuTabsObject = new JSONObject(mediaMenuTabs);

            // A launching intent with any extras supplies its own starting page data; otherwise
            // the session's default list is used.
            if(extras!=null) {
                mediaDataList= extras.getString("purExtraData");
            } else {
                mediaDataList= sessionJsonObject.getString("mediaDataList");
            }
            mediaObject = new JSONObject(mediaDataList);
            gridDataAll = mediaObject.getString("sliderData");
            loadMore = mediaObject.getString("loadMore");
            lastMediaId = mediaObject.getString("lastId");
            curentMenu = mediaObject.getString("currmenu");

            // The first request sends the lastId and currmenu just read, and its response, not the
            // sliderData parsed here, is what fills the grid.
            loadGridData();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the loading indicator and posts the current paging state; for example, after a
     * response with lastId "40" and currmenu "2" the body carries subclicked "2" and lastid "40"
     * along with the token and install id.
     */
    private void loadGridData() {
        mSpinner.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);

        Map<String, String> stringHash = new HashMap<String, String>();
        stringHash.put(KEY_TOKEN_ID, loggedToken);
        stringHash.put("installId", appInstallId);
        stringHash.put(KEY_SUBCLICKED, curentMenu );
        stringHash.put(KEY_LASTID, lastMediaId);
        JSONObject jsonObject = new JSONObject(stringHash);
        doGetMediaVolley(urlsMediaItems, jsonObject);
    }

    /**
     * Maps a numeric menu id string to an int, for example "3" gives 3*2303+7001 = 13910; a
     * non-numeric string throws NumberFormatException.
     */
    private int genIds(String menuId){
        return Integer.parseInt(menuId)*2303+7001;
    }


    private void doGetMediaVolley(String theLink, JSONObject jsonRequest) {
        // Volley delivers both listeners on the main thread, so they can update the views
        // directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, theLink, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response missing any of these four keys jumps to the outer catch before
                    // the grid or indicator is touched, so the spinner stays visible and, on later
                    // pages, the scroll lock stays closed.
                    gridDataAll = response.getString("sliderData");
                    loadMore = response.getString("loadMore");
                    lastMediaId = response.getString("lastId");
                    curentMenu = response.getString("currmenu");


                    if(createAdapterFlag) {
                        // The adapter is given the raw sliderData string for the first page; later
                        // pages are parsed here instead.
                        gridAdapter = new MyGridAdapter(Trending.this, gridDataAll, globalUrlMediaImages, myListener);
                        gridView.setAdapter(gridAdapter);
                        startLoaded = true;
                        createAdapterFlag = false;
                    } else {
                        // append the next page to the existing adapter
                        try {
                            // Each element needs all five keys; a missing one throws, keeping the
                            // items already added and dropping the rest of the page, and the
                            // notify below still runs.
                            JSONArray jsonArray = new JSONArray(gridDataAll);
                            for(int i=0; i<jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Integer.parseInt(jsonObject.getString("media_id"));
                                String mediaTitle = jsonObject.getString("media_title");
                                String mediaCover = jsonObject.getString("media_cover");
                                String mediaTypeName = jsonObject.getString("media_type_name");
                                String mediaTypeColor = jsonObject.getString("media_type_color");
                                // The index is within this page only, restarting at 0 for each
                                // appended page.
                                gridAdapter.gridItems.add(new MyGridAdapter.Item(mediaTitle, mediaCover, mediaTypeName, mediaTypeColor, i, jsonObject));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        gridAdapter.notifyDataSetChanged();
                        // When the server reports no more pages the lock stays closed, so
                        // scrolling never requests again.
                        if (loadMore.equals("1")) {
                            doubleScrollReqLock = true;
                        }
                    }

                    mSpinner.setVisibility(View.INVISIBLE);
                    loadingText.setVisibility(View.INVISIBLE);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner is hidden and the scroll lock reopened, so a later scroll
                // can retry.
                doubleScrollReqLock = true;
                mSpinner.setVisibility(View.INVISIBLE);
                loadingText.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), error.toString(),Toast.LENGTH_LONG).show();
            }
        });

        jsonObjectRequest.setRetryPolicy(retryPolicy);

        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }
}
