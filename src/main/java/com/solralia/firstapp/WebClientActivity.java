/*
 * Shows a web page in a WebView after asking the server to turn the given link into a clean url.
 * onCreate takes the link from the "purExtraData" extra, configures the WebView for scripted,
 * screen-fitted pages and ties the spinner to page start and finish. onResume posts the link to
 * urlsWebView while doRefresh is true. A successful response loads "cleanurl" and clears
 * doRefresh, so later resumes keep the current page. Back walks the WebView history before leaving
 * the activity.
 */
package com.solralia.firstapp;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebClientActivity extends GlobalActivity {

    /**
     * Stays true until a response delivers a clean url, so a failed request is retried on each
     * later resume.
     */
    private boolean doRefresh = true;
    private SimpleDraweeView mSpinner;
    private WebView myWebView;
    private String loadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_client);
        doGeneralActions();
        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            loadUrl = extras.getString("purExtraData");

        } else {
            // Without extras an empty link is sent to the server.
            loadUrl = "";
        }
        mSpinner = findViewById(R.id.sdvImage3);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("res:///2131231241")).build();
        mSpinner.setController(controller);
        myWebView = findViewById(R.id.ottWebView);
        // Overview mode with a wide viewport zooms pages out to fit the screen width.
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.getSettings().setBuiltInZoomControls(false);
        // Setting a WebViewClient keeps followed links inside this view instead of handing them to
        // a browser; its callbacks only toggle the spinner.
        myWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap)
            {
                super.onPageStarted(webView, url, bitmap);
                mSpinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url)
            {
                super.onPageFinished(webView, url);
                mSpinner.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so the first load starts here; once doRefresh
        // is cleared, returning to the activity keeps the current page.
        if(doRefresh) {
            getCleanUrl();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when none is
        // left.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        }
        else super.onBackPressed();

    }

    // asks the server for the cleaned url and loads it in the web view
    private void getCleanUrl() {

        Map<String, String> stringHash = new HashMap<String, String>();
        stringHash.put("appToken", loggedToken);
        stringHash.put("installId", appInstallId);
        stringHash.put("urllink", loadUrl );
        JSONObject urlRequestData = new JSONObject(stringHash);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urlsWebView, urlRequestData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                    try {
                        // The stored link is replaced by the server's version, and doRefresh is
                        // cleared only after a successful load call.
                        loadUrl = response.getString("cleanurl");
                        myWebView.loadUrl(loadUrl);
                        doRefresh = false;


                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(),Toast.LENGTH_LONG).show();
            }
        });

        jsonObjectRequest.setRetryPolicy(retryPolicy);

        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }
}
