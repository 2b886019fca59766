package com.solralia.firstapp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch screen. It fetches remote config, waits for a push token, posts device data to
 * startAppUrl and stores the returned session in the "userinfo" preferences. It may then show an
 * advert, and finally opens RegisterActivity or HomeActivity.
 */
public class StartActivity extends AppCompatActivity implements ConnectionReceiverListener {
    //layout Handlers
    private SimpleDraweeView addsAnimation,loadingAnimation;

    //remote config cache expiration in seconds
    public static int cacheExpiration = 3600;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    //some basics
    public RetryPolicy retryPolicy;

    //networkDate
    float density;
    public String prefixUrlFirebase,prefixAdsFirebase, prefixAdsLocationFirebase,prefixAdsDuration = "10";
    public int phoneXdpi,phoneYdpi,densityDpi;
    public String  loggedToken;
    public String  appVersionName,phoneDimension,androidRelease;

    //get apps vrsion , non package
    public String  appVersion,phoneOS;
    public int appVersionVerCode;

    //get internet object
    private TextView connectionIssue,timerField;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPre;
    public String  KEY_APP_VERSION = "appVersion";
    public String  KEY_TOKEN_ID = "appToken";
    public String  KEY_PHONE_DIMENSION = "phoneDimensions";
    public String  KEY_RELEASE = "os_version";
    public String  KEY_OS = "phoneOS";


    //users Object
    public String sessionData,responseUserId="0";
    private JSONObject responseJsonObject;

    //layout views
    private FrameLayout advertContainer;
    private boolean netFailed = false;
    private String startAppUrl = "0";
    private String appInstallId = "0";
    private boolean appHasPlayed = false;//ensure the app does not keep starting forward

    //re run the start check every 2 seconds until the token is available
    private Handler handler ;
    private Runnable runnable;
    private int delay = 2000;
    private ConnectionReceiver receiver;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView inflates the SimpleDraweeViews. Later screens such as
        // RegisterActivity use Fresco without initializing it themselves.
        Fresco.initialize(this);
        setContentView(R.layout.activity_start);

        //light status bar for phones running 23 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A light status bar draws dark icons so they stay readable on the white bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        handler = new Handler();

        //(timeout,retries,backoff multiplier)
        retryPolicy = new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        sharedPre  = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        editor = sharedPre .edit();

        //set up as native spinner
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("res:///"+R.drawable.loading_purple_ring))
                .build();
        loadingAnimation = findViewById(R.id.preloader);
        loadingAnimation.setController(controller);


        connectionIssue = findViewById(R.id.connectionIssue);

        //set up the internet
        connectionIssue.setVisibility(View.GONE);
        isConnected = ConnectionReceiver.isConnected();


        //get version
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
            appVersionVerCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //get phone device dimmensions
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // xdpi and ydpi are physical dots per inch, truncated here to whole numbers.
        phoneXdpi = (int)metrics.xdpi;
        phoneYdpi = (int)metrics.ydpi;
        densityDpi = metrics.densityDpi;
        density = metrics.density;


        //Set up You remote config here

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        //set up the default in the xml file under set default file , this will enfore a fall back if google does not load
        mFirebaseRemoteConfig.setDefaults(R.xml.firebase_rconfig_defaults);
        //check every seconds 3600 , or 60 minutres

        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>(){
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activateFetched();
                    //do this on load, once the token is there; else the check in onResume starts it
                    loggedToken =  FirebaseInstanceId.getInstance().getToken();
                     if(!appHasPlayed && (loggedToken !=null) && !loggedToken.isEmpty()){
                         startApplication();
                     }
                }

            }
        });

        //get token now

        loggedToken =  FirebaseInstanceId.getInstance().getToken();

    }






    @Override
    protected void onResume() {
        super.onResume();

        //system may not have the token yet, keep checking until it does
        runnable = new Runnable() {
            public void run() {
                //check if token is not empty
                loggedToken =  FirebaseInstanceId.getInstance().getToken();
                if((loggedToken !=null) && !loggedToken.isEmpty()){
                    if(!appHasPlayed){
                        startApplication();
                    }
                }
                handler.postDelayed(runnable, delay);
            }
        };
        handler.postDelayed(runnable, delay);

        // From Android N, receivers declared in the manifest no longer get CONNECTIVITY_ACTION, so
        // one is registered at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            receiver = new ConnectionReceiver();
            getApplicationContext().registerReceiver(receiver, intentFilter);
        }

        // register connection status listener
        NetworkApplication.getInstance().setConnectionListener(this);

    }

    //stop our Process Methods
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
        if (receiver != null) {
            getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    //internet Strings
    private boolean isConnected;

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        this.isConnected = isConnected;
        if (isConnected) {
            connectionIssue.setVisibility(View.GONE);
            //lets reinstate Back the all of the functions
            if(netFailed){
                //lets refresh the acitivty
                finish();
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
            netFailed = false;
        } else {
            connectionIssue.setVisibility(View.VISIBLE);
            netFailed = true;
        }
    }



    /**
     * appHasPlayed is set before anything else, so whichever trigger arrives second skips the
     * start. The config values read below are whatever is active at that moment.
     */
    public void startApplication(){
        //if we can get the token lets get busy
        appHasPlayed =  true;//yeah we ran this code
        //get remote config sets

        prefixUrlFirebase = mFirebaseRemoteConfig.getString("prefixUrl");
        prefixAdsFirebase =  mFirebaseRemoteConfig.getString("appStartAdvert");
        prefixAdsLocationFirebase =  mFirebaseRemoteConfig.getString("advertResource");
        prefixAdsDuration = mFirebaseRemoteConfig.getString("advertDuration");
        startAppUrl =  mFirebaseRemoteConfig.getString("startAppUrl");

        //load the firebase Token
        loggedToken =  FirebaseInstanceId.getInstance().getToken();
        // For example, versionName "1.2" and versionCode 5 give "1.2.5".
        appVersionName = appVersion + '.' + appVersionVerCode;
        // For example, 403 dpi on both axes, densityDpi 480 and density 3.0 give
        // "403X403X480X3.0".
        phoneDimension = phoneXdpi+"X"+phoneYdpi+"X"+densityDpi+"X"+density;
        androidRelease = Build.VERSION.RELEASE;
        phoneOS = "1";
        // "0" is the default when nothing is stored. The length check skips that default and any
        // value too short to hold a user object before parsing.
        sessionData = sharedPre.getString("usDeviceData","0");
        appInstallId = sharedPre.getString("appInstallId","0");
        //we try turn responseUserId to json then lets get the user id
        if(sessionData.length() > 10){

            try {
                responseJsonObject = new JSONObject(sessionData);
                responseUserId = responseJsonObject.getString("user_id");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        //prepare for the json stuff proper
        // Post parameters assemble
        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(KEY_APP_VERSION,appVersionName);
        stringParams.put(KEY_TOKEN_ID, loggedToken);
        stringParams.put("installId",appInstallId);
        stringParams.put(KEY_PHONE_DIMENSION,phoneDimension);
        stringParams.put(KEY_RELEASE, androidRelease);
        stringParams.put(KEY_OS,phoneOS);
        JSONObject jsonObject = new JSONObject(stringParams);

        //lets make the request proper
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, startAppUrl, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    sessionData = response.getString("usDeviceData");
                    // usDeviceData is a JSON string nested in the response, and it must contain
                    // user_id and install_id. If either is missing, a toast appears and no
                    // navigation happens.
                    responseJsonObject = new JSONObject(sessionData);
                    responseUserId = responseJsonObject.getString("user_id");

                    // Milliseconds since the epoch, stored as text.
                    String sessiontime = String.valueOf(System.currentTimeMillis());//sets the current tiem stamp so we can laster check timing
                    editor.putString("usDeviceData",response.getString("usDeviceData"));
                    editor.putString("jsonStartData",response.toString());
                    editor.putString("sessionDate",sessiontime);
                    editor.putString("appInstallId",responseJsonObject.getString("install_id"));
                    editor.apply();

                    // Only the exact string "TRUE" turns the advert on. Any other value goes
                    // straight to navigation.
                    if(prefixAdsFirebase.equals("TRUE")){
                        //do the advertisement
                        doAdvertisement();
                    }else {
                        //we proceed to the next level
                        navigateToActivity();
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Json Error:" + e.toString(),Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),error.toString(),Toast.LENGTH_LONG).show();
            }
        });

        jsObjRequest.setRetryPolicy(retryPolicy);
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }


    //checkUserId for navigation purpose
    public void navigateToActivity(){

        // "0" means no user, so the advert is hidden and this screen stays open. "1" opens
        // registration, and any other id opens Home.
        if(responseUserId.equals("0")){
            //no user yet, hide the advert
            if(advertContainer != null){
                advertContainer.setVisibility(View.GONE);
            }

        }else{

            if(responseUserId.equals("1")){
                Intent intent = new Intent(getApplicationContext(),RegisterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }else {
                Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }

        }

    }


    public void doAdvertisement(){

        advertContainer =  findViewById(R.id.advertContainer);
        timerField =  findViewById(R.id.timerField);
        advertContainer.setVisibility(View.VISIBLE);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse(prefixAdsLocationFirebase))
                .build();
        addsAnimation = findViewById(R.id.appAdvert);
        addsAnimation.setController(controller);

        //start the timer now
        int  namberOfSecond = Integer.parseInt(prefixAdsDuration);
        new CountDownTimer(namberOfSecond * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 9400 ms left shows "Wait..9".
                timerField.setText("Wait.." + millisUntilFinished / 1000);
            }

            public void onFinish() {
                timerField.setText("");
                //we proceed to the next level
                navigateToActivity();
            }
        }.start();

    }

}
