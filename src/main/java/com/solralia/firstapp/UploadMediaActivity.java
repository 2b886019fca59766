/*
 * Shows the upload media layout and runs the inherited doGeneralActions setup, with no behaviour
 * of its own.
 */
package com.solralia.firstapp;

import android.os.Bundle;

public class UploadMediaActivity extends GlobalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_media);
        doGeneralActions();
    }
}
