/*
 * Shows the more-menu entries and routes the clicks of all four to the shared drawer listener from
 * GlobalActivity. The go-live and upload entries are hidden unless go-live is enabled and the
 * device runs API 23 or later, and the privacy and payment labels are taken from the session's
 * language object.
 */
package com.solralia.firstapp;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import org.json.JSONException;

public class MoreMenuActivity extends GlobalActivity {

    private AppCompatTextView moreMenuGoLive;
    private AppCompatTextView moreMenuUploadVideo;
    private AppCompatTextView moreMenuPayment;
    private AppCompatTextView moreMenuPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_menu);
        doGeneralActions();

        moreMenuGoLive = findViewById(R.id.moreMenuGoLive);
        moreMenuUploadVideo = findViewById(R.id.moreMenuUploadVideo);
        moreMenuPayment = findViewById(R.id.moreMenuPayment);
        moreMenuPrivacy = findViewById(R.id.moreMenuPrivacy);

        //check for devices with: preview and golive
        if(!goLive.equals("null") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            moreMenuGoLive.setVisibility(View.VISIBLE);
        }else{
            moreMenuGoLive.setVisibility(View.GONE);
            moreMenuUploadVideo.setVisibility(View.GONE);
        }

        moreMenuGoLive.setOnClickListener(myDrawerListener);
        moreMenuUploadVideo.setOnClickListener(myDrawerListener);
        moreMenuPayment.setOnClickListener(myDrawerListener);
        moreMenuPrivacy.setOnClickListener(myDrawerListener);

        // Both labels share one try, so a missing privacy key also leaves the payment label at its
        // layout text.
        try {
            moreMenuPrivacy.setText(languageSessionObject.getString("drawerPrivacy"));
            moreMenuPayment.setText(languageSessionObject.getString("drawerPayments"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
