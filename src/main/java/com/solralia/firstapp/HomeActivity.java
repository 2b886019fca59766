/*
 * Builds the home screen from a JSON snapshot stored in shared preferences, rebuilding it on every
 * resume. onResume parses the snapshot into a slideshow list, home rows and blog articles. It
 * fills a ViewFlipper with slides, then adds one horizontal strip per row: the row named "row3"
 * becomes the articles strip and every other row a media strip. Each tappable view carries its
 * JSON record as its tag, which myListener, or loadMoreListener for a row's load-more area,
 * receives on click.
 */
package com.solralia.firstapp;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends GlobalActivity {

    private LinearLayout pageContainer;
    /**
     * The "[]" defaults make the slideshow and the row list parse as empty when no snapshot has
     * been stored yet.
     */
    private String sessionData, slideShowData = "[]", ottHomeRows = "[]", rowsBlog, articleBlogs;
    private ViewFlipper viewFlipper;
    private JSONArray homeRowArray;
    private JSONObject sessionJsonObject, homeRowObject, blogObject;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        doGeneralActions();

        pageContainer = findViewById(R.id.pageContainer);
        // The listeners are set here, before onResume builds any view that uses them.
        myListener = new MyClickListener();
        myGlobalMenuListener = new GlobalMenuClickListener();
        initiateGlobalMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing first keeps each resume from adding a second copy of every slide and row.
        if (pageContainer != null) {
            pageContainer.removeAllViews();
        }
        if (viewFlipper != null) {
            viewFlipper.removeAllViews();
        }


        // A missing entry yields "0", which is not a JSON object. Parsing then throws, and the
        // fields keep whatever values they held before, empty lists on first creation.
        sessionData = sharedPre.getString("jsonStartData", "0");

        try {
            // The snapshot keeps slideShowData, ottHomeRows and rowsBlog as JSON text. rowsBlog in
            // turn holds "articles" as text, which displayNewsBlogView parses later.
            sessionJsonObject = new JSONObject(sessionData);
            slideShowData = sessionJsonObject.getString("slideShowData");
            ottHomeRows = sessionJsonObject.getString("ottHomeRows");
            rowsBlog = sessionJsonObject.getString("rowsBlog");
            blogObject = new JSONObject(rowsBlog);
            articleBlogs = blogObject.getString("articles");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even if parsing failed, using whatever slideShowData held before.
        displayFeaturedScroll();

        try {
            homeRowArray = new JSONArray(ottHomeRows);
            for (int i = 0; i < homeRowArray.length(); i++) {
                JSONObject rowRecord = homeRowArray.getJSONObject(i);
                String rowName = rowRecord.getString("rowName");
                // Only a row named "row3" is drawn from the articles in rowsBlog. Its own record
                // is passed but not read there.
                if (rowName.equals("row3")) {
                    //Display News and Blog horizontal Scroll
                    displayNewsBlogView(rowRecord);
                } else {
                    displayRecommendedMedia(rowRecord);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void displayFeaturedScroll() {
        try {
            // Looked up here, so onResume's clearing only has a flipper to empty from the second
            // resume on.
            viewFlipper = findViewById(R.id.slideShow);
            JSONArray slideArray = new JSONArray(slideShowData);
            for (int i = 0; i < slideArray.length(); i++) {
                JSONObject slideRecord = slideArray.getJSONObject(i);
                //Pick Featured List Parameters
                String mediaId = slideRecord.getString("media_id");
                String mediaTitle = slideRecord.getString("media_title");
                String mediaCover = slideRecord.getString("media_cover");
                Uri myUri = Uri.parse(mediaCover);

                //Initialize the view Object
                View slideScrollLayout = getLayoutInflater().inflate(R.layout.slider_animation_layout, null, false);
                // Define the required variables for the view
                FrameLayout slideViewFlipperWrap = slideScrollLayout.findViewById(R.id.sliderWrapper);
                TextView slideTxt = slideScrollLayout.findViewById(R.id.slideTitle);
                SimpleDraweeView slideImg = slideScrollLayout.findViewById(R.id.slideImage);
                // media_id must be an integer string. Integer.parseInt throws
                // NumberFormatException, which the JSONException handler below does not catch.
                slideViewFlipperWrap.setId(Integer.parseInt(mediaId));
                slideTxt.setText(mediaTitle);
                slideImg.setImageURI(myUri);
                slideScrollLayout.setClickable(true);
                slideScrollLayout.setOnClickListener(myListener);
                // The whole slide record travels as the tag, so the click listener can read any of
                // its fields.
                slideScrollLayout.setTag(slideRecord);
                viewFlipper.addView(slideScrollLayout);

            }

            //Set Flip Interval
            viewFlipper.setFlipInterval(Integer.parseInt(sliderFlipInterval));
            //Start Animation
            viewFlipper.startFlipping();
        } catch (JSONException j) {
            j.printStackTrace();
        }
    }

    //Render Recommended Media Views
    private void displayRecommendedMedia(JSONObject rowObject) {
        //Initialize the view Object
        View hScrollLayout = getLayoutInflater().inflate(R.layout.horizontal_scroll_rows, null, false);
        // Define the required variables for the view
        LinearLayout hContainerWrap = hScrollLayout.findViewById(R.id.hScrollContainerWrap);
        TextView hTitleTxt = hScrollLayout.findViewById(R.id.hScrollRowTitle);
        LinearLayout hScrollLayoutChild = hScrollLayout.findViewById(R.id.hScrollLayoutChild);
        LinearLayout hScrollLoadMoreWrap = hScrollLayout.findViewById(R.id.mediaLoadMoreWrap);
        TextView hScrollRowTitleCat = hScrollLayout.findViewById(R.id.hScrollRowTitleCat);
        try {
            //Pick Individual variables for each row and Array through a loop
            String rowTitle = rowObject.getString("rowTitle");
            rowObject.getString("rowName");
            String sliderData = rowObject.getString("sliderData");
            String rowAlias = rowObject.getString("rowAlias");
            String rowColor = rowObject.getString("rowColor");

            hTitleTxt.setText(rowTitle);

            hScrollRowTitleCat.setText(rowAlias);
            // rowColor is stored without the leading '#', so "FF5722" becomes "#FF5722". An
            // invalid value makes Color.parseColor throw IllegalArgumentException.
            hScrollRowTitleCat.setBackgroundColor(Color.parseColor("#" + rowColor));
            JSONArray sliderArray = new JSONArray(sliderData);

            for (int j = 0; j < sliderArray.length(); j++) {
                JSONObject mediaRecord = sliderArray.getJSONObject(j);
                //Select All section data for every row
                //Pick Featured List Parameters
                String mediaId = mediaRecord.getString("media_id");
                String mediaTitle = mediaRecord.getString("media_title");
                String mediaCover = mediaRecord.getString("media_cover");
                mediaRecord.getString("media_type_color");
                Uri myUri = Uri.parse(mediaCover);
                View subRowInflate = getLayoutInflater().inflate(R.layout.featured_media_hscroll, null, false);
                LinearLayout hScrollSubContainer = subRowInflate.findViewById(R.id.hScrollWrapper);
                TextView slideHorizontalScrollTxt = subRowInflate.findViewById(R.id.slideHScrollText);
                SimpleDraweeView slideFeaturedMedia = subRowInflate.findViewById(R.id.slideFeatureMedia);
                //set variable values
                hScrollSubContainer.setClickable(true);
                hScrollSubContainer.setOnClickListener(myListener);
                hScrollSubContainer.setTag(mediaRecord);

                slideHorizontalScrollTxt.setText(mediaTitle);
                slideFeaturedMedia.setImageURI(myUri);
                // Each media card's view id is its media_id, under the same integer rule as the
                // slides.
                hScrollSubContainer.setId(Integer.parseInt(mediaId));

                hScrollLayoutChild.addView(subRowInflate);
            }
            // The load-more area carries the entire row record, so its listener sees the row's
            // name, title and items.
            hScrollLoadMoreWrap.setOnClickListener(loadMoreListener);
            hScrollLoadMoreWrap.setTag(rowObject);
            pageContainer.addView(hContainerWrap);

        } catch (JSONException j) {
            j.printStackTrace();
            Log.d("HScroll Error", j.toString());
        }

    }

    public void displayNewsBlogView(JSONObject rowRecord) {
        //Initialize the view Object
        View blogContainer = getLayoutInflater().inflate(R.layout.habari_blog_scroll, null, false);
        LinearLayout habariLayoutWrap = blogContainer.findViewById(R.id.blogScrollWrap);
        try {
            // articleBlogs comes from the snapshot parsed in onResume, not from the row passed in.
            JSONArray subBlogData = new JSONArray(articleBlogs);
            for (int k = 0; k < subBlogData.length(); k++) {
                JSONObject blogRecord = subBlogData.getJSONObject(k);
                String blogTitle = blogRecord.getString("media_title");
                String blogCover = blogRecord.getString("images_intro");

                View blogViewInflate = getLayoutInflater().inflate(R.layout.habari_blog_view, null, false);
                TextView viewTxt = blogViewInflate.findViewById(R.id.blogTitle);
                SimpleDraweeView viewImg = blogViewInflate.findViewById(R.id.blogImage);

                viewTxt.setText(blogTitle);
                viewTxt.setTypeface(latoBold);
                // Passes the image address string straight to the image view, with no Uri parsing.
                viewImg.setImageURI(blogCover);
                blogViewInflate.setClickable(true);
                blogViewInflate.setOnClickListener(myListener);
                blogViewInflate.setTag(blogRecord);
                habariLayoutWrap.addView(blogViewInflate);
            }

        } catch (JSONException j) {
            j.printStackTrace();
        }

        // Added outside the try, so a parse failure still leaves an empty or partly filled
        // articles strip on the page.
        pageContainer.addView(blogContainer);
    }
}
