/*
 * Shows one blog article, first from the JSON passed in the intent and then from a copy fetched
 * from the server. onCreate calls onNewIntent, which resets the layout and reads extras from
 * getIntent() rather than from its parameter. The article id comes from the purExtraData JSON,
 * which is rendered at once, or from shared preferences when there are no extras. The id and
 * session token are then posted to urlsOpenMedia, and the first object of the reply's articles
 * array is rendered over the same views.
 */
package com.solralia.firstapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsArticleOpen extends GlobalActivity  {

    private String articleId;
    private String mediaClickedData;
    private JSONObject mediaDataObject;

    private Uri imageUri;
    private TextView articleItemTitle;
    private TextView articleItemDate;
    private TextView articleItemViews;
    private TextView articleAuthor;
    private TextView articleItemBody;
    private SimpleDraweeView blogFullImage;

    private String media_id;
    private String media_type;
    private String media_type_join;
    private String media_title;
    private String media_cover;
    private String images_intro;
    private String images_fulltext;
    private String media_views;
    private String media_introtext;
    private String blog_author;
    private String blog_full_text;
    private String cover_url;
    private String created;

    private String KEY_ARTICLE_ID = "articleid";
    private String KEY_TOKEN_ID = "appToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup sits in onNewIntent so a first launch and a later relaunch run the same steps.
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setContentView replaces the whole view tree on each call, so the findViewById lookups
        // below must follow it every time.
        setContentView(R.layout.activity_news_article_full);
        doGeneralActions();

        articleItemTitle = findViewById(R.id.articleItemTitle);
        articleItemDate = findViewById(R.id.articleItemDate);
        articleItemViews = findViewById(R.id.articleItemViews);
        articleAuthor = findViewById(R.id.articleAuthor);
        articleItemBody = findViewById(R.id.articleItemBody);
        blogFullImage = findViewById(R.id.blogFullImage);

        //GET media data objects
        Bundle bundle = getIntent().getExtras();
        // With no extras nothing is drawn until the server reply arrives; the stored id defaults
        // to "0".
        if(bundle == null) {
            articleId = sharedPre.getString("articleId", "0");
        }else{
            // purExtraData is the JSON string MyFirebaseMessagingService puts in its notification
            // intents; a missing extra yields "0", which new JSONObject rejects, landing in the
            // catch.
            mediaClickedData = bundle.getString("purExtraData", "0");
            try {
                mediaDataObject = new JSONObject(mediaClickedData);
                // If the payload is missing or fails to parse, articleId keeps its earlier value,
                // null on first creation, and the request still goes out.
                articleId = mediaDataObject.getString("blog_id");
                displayBlogArticle(mediaDataObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //get Blog article
        Map<String, String> JsonMap = new HashMap<>();
        JsonMap.put(KEY_TOKEN_ID, loggedToken);
        JsonMap.put("installId", appInstallId);
        // The same body shape is sent on every path: token, install id and article id under the
        // keys defined above.
        JsonMap.put(KEY_ARTICLE_ID, articleId);

        JSONObject parameters = new JSONObject(JsonMap);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                urlsOpenMedia,
                parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // An empty articles array makes getJSONObject(0) throw, which the
                            // catch absorbs, leaving the intent's copy on screen.
                            String articlesS = response.getString("articles");
                            JSONArray jsonArray = new JSONArray(articlesS);

                            //get only one object in the array
                            mediaDataObject = jsonArray.getJSONObject(0);
                            //do nessesary actions with these data
                            displayBlogArticle(mediaDataObject);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures only raise a toast; anything already drawn from the intent
                // stays visible.
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }
        );
        jsonObjectRequest.setRetryPolicy(retryPolicy);
        // Add the request to the RequestQueue.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Reads every field before touching a view, so one missing key throws before any setText and
     * leaves all views as they were.
     */
    private void displayBlogArticle(JSONObject blog){
        try {
            media_id = blog.getString("media_id");
            media_type = blog.getString("media_type");
            media_type_join = blog.getString("media_type_join");
            media_title = blog.getString("media_title");
            media_cover = blog.getString("media_cover");
            images_intro = blog.getString("images_intro");
            images_fulltext = blog.getString("images_fulltext");
            media_views = blog.getString("hits");
            media_introtext = blog.getString("media_introtext");
            blog_author = blog.getString("author_name");
            blog_full_text = blog.getString("fullblog");
            created = blog.getString("created");

            // Of the three image fields read above, only images_fulltext is loaded into the header
            // image.
            imageUri = Uri.parse(images_fulltext);

            articleItemTitle.setText(media_title);
            articleItemDate.setText("Date: " + created);
            articleItemViews.setText("Views: " + media_views);
            articleAuthor.setText("Author: " + blog_author);
            blogFullImage.setImageURI(imageUri);
            // The body is HTML, turned into styled text by Html.fromHtml before it is set on the
            // TextView.
            articleItemBody.setText(Html.fromHtml(blog_full_text));

            // OpenSansLight and OpenSansBold come from GlobalActivity and are applied after each
            // render, whichever source supplied the article.
            articleItemBody.setTypeface(OpenSansLight);
            articleItemTitle.setTypeface(OpenSansBold);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
