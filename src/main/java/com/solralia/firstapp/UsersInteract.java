/*
 * Shows the users interaction layout and runs the inherited doGeneralActions setup, holding an
 * isRecording flag that starts false.
 */
package com.solralia.firstapp;

import android.os.Bundle;

public class UsersInteract extends GlobalActivity {

    private boolean isRecording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_interact);
        doGeneralActions();
    }
}
