/*
 * Lets the user enter a stream key and, when the server answers with stream details, opens
 * GoLiveActivity with them. A click on the WebRTC button builds a JSON body from the session token
 * and install id inherited from GlobalActivity plus the typed key. It then disables the button,
 * shows a grey status line and hands the body to getLiveStreamDetails. That method posts the body
 * through the shared Volley queue, and each outcome (message, launch, parse failure or network
 * error) enables the button again.
 */
package com.solralia.firstapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveDefaultActivity extends GlobalActivity {

    private Button liveRTMP;
    private Button liveWebRTC;
    private EditText liveStreamKey;
    private TextView liveStreamError;
    public String streamServerUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_default);
        doGeneralActions();
        liveWebRTC = findViewById(R.id.liveWebRTC);
        liveStreamKey = findViewById(R.id.liveStreamKey);
        liveStreamError = findViewById(R.id.liveStreamError);
        liveWebRTC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //post stream details
                Map<String, String> JsonMap = new HashMap<>();
                JsonMap.put("appToken", loggedToken);
                JsonMap.put("installId", appInstallId);
                // String.valueOf turns the field's Editable into plain text, so an empty field is
                // sent as an empty key rather than omitted.
                JsonMap.put("streamKey", String.valueOf(liveStreamKey.getText()));

                // Disabling the button keeps a second tap from posting another request while this
                // one is pending; every response and error path in getLiveStreamDetails enables it
                // again.
                liveWebRTC.setEnabled(false);
                liveStreamError.setText("Initialising Streaming");
                liveStreamError.setTextColor(getResources().getColor(R.color.colorGrey));
                liveStreamError.setVisibility(View.VISIBLE);

                JSONObject parameters = new JSONObject(JsonMap);
                getLiveStreamDetails(parameters);
            }
        });
    }

    /**
     * Posts the body to goLiveUrl from GlobalActivity and turns the JSON reply into the UI
     * outcome: a status of "00" keeps the user here with msg shown in maroon, and any other status
     * copies eight stream fields into extras for GoLiveActivity.
     */
    private void getLiveStreamDetails(JSONObject parameters) {
        // Request the stream details from the go-live URL.

        JsonObjectRequest streamDetailsRequest = new JsonObjectRequest(
                Request.Method.POST,
                goLiveUrl,
                parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Both keys are read before branching, so a reply lacking status or
                            // msg goes straight to the catch and shows the exception text,
                            // whichever branch it would have taken.
                            String status = response.getString("status");
                            String msg = response.getString("msg");
                            // Example: {"status":"00","msg":"Key not found"} shows that text and
                            // stays here, while a reply with status "01" and all eight stream keys
                            // launches GoLiveActivity.
                            if(status.equals("00")){
                                liveWebRTC.setEnabled(true);
                                liveStreamError.setText(msg);
                                liveStreamError.setTextColor(getResources().getColor(R.color.colorMaroon));
                                liveStreamError.setVisibility(View.VISIBLE);
                            }else{
                                // Each field is read with getString, so one missing key throws
                                // JSONException: GoLiveActivity is not started and the error is
                                // shown, with the button enabled again.
                                Intent golive = new Intent(getApplicationContext(), GoLiveActivity.class);
                                // The receiving activity finds each value under the extra name,
                                // not the JSON key: stream_server arrives as streamServerUrl and
                                // chanel_name as streamLiveChanName.
                                golive.putExtra("streamServerUrl", response.getString("stream_server"));
                                golive.putExtra("streamLiveKeyId", response.getString("stream_id"));
                                golive.putExtra("streamLiveToken", response.getString("token_id"));
                                golive.putExtra("streamLiveBroadcaster", response.getString("stream_broadcaster"));
                                golive.putExtra("streamLiveMedia", response.getString("stream_media"));
                                golive.putExtra("streamLiveChanId", response.getString("chan_id"));
                                golive.putExtra("streamLiveChanName", response.getString("chanel_name"));
                                golive.putExtra("streamLiveBroadToken", response.getString("broadcast_token"));
                                liveWebRTC.setEnabled(true);
                                // The status line is hidden before leaving so "Initialising
                                // Streaming" is not still showing when the user returns to this
                                // screen.
                                liveStreamError.setVisibility(View.GONE);
                                LiveDefaultActivity.this.startActivity(golive);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            liveWebRTC.setEnabled(true);
                            // The exception's toString becomes the visible message; visibility
                            // needs no reset because the click handler made the line visible and
                            // only the successful launch path hides it.
                            liveStreamError.setText(e.toString());
                            liveStreamError.setTextColor(getResources().getColor(R.color.colorMaroon));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, connection failures and HTTP error codes all arrive here as a
                // VolleyError, whose text is shown the same way as a parse failure.
                liveWebRTC.setEnabled(true);
                liveStreamError.setText(error.toString());
                liveStreamError.setTextColor(getResources().getColor(R.color.colorMaroon));
                liveStreamError.setVisibility(View.VISIBLE);
            }
        }
        );
        // retryPolicy comes from GlobalActivity, so this request uses the same timeout and retry
        // settings as the other requests here that set it.
        streamDetailsRequest.setRetryPolicy(retryPolicy);
        // Add the request to the RequestQueue.
        MySingleton.getInstance(this).addToRequestQueue(streamDetailsRequest);
    }
}
