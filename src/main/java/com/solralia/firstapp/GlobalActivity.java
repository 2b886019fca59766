/*
 * Activity that shares session data, server URLs, fonts, navigation and click handling with the
 * screens of the app. onCreate reads the stored user and device JSON and its language labels from
 * SharedPreferences, reads endpoint URLs from Firebase Remote Config, and takes the active bottom
 * tab and global menu id from the intent extras. doGeneralActions and initiateGlobalMenu only look
 * views up, so they must run after a layout with the matching ids is set; they wire the toolbar,
 * drawer, bottom navigation and a horizontal menu built from the stored start data. onResume posts
 * a session refresh to startAppUrl when the stored session is five minutes old or more. The
 * language switch and logout store the returned usDeviceData and restart StartActivity, and the
 * inner listeners turn JSON tags on clicked views into intents for other screens.
 */
package com.solralia.firstapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class is for Global References to pass on other classes,
 * deal with general user functions e.g. drawer, menus, click listeners e.t.c.
 */
public class GlobalActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Preferences file "userinfo" opened in onCreate; every read and write in this class goes
     * through it and the single editor below.
     */
    public SharedPreferences sharedPre;
    public SharedPreferences.Editor editor;

    /**
     * Filled in onCreate from Firebase Remote Config keys of mostly the same name;
     * liveExitInterval and liveRefreshToken come from the keys "liveReserveInterval" and
     * "liveReserveRefresh". goLive is the exception and comes from the stored usDeviceData JSON.
     */
    public String globalUrl, globalUrlBlogImages, globalUrlMediaImages, prefixUrlFirebase, startAppUrl, urlsLogin, urlsRegister, urlsUpdateLang, urlsLogOut, urlsMediaItems, urlsGetMedia,urlsVoteMedia, urlsOpenMedia, urlsGetNews, urlsWebView, urlsPayUrl, sliderFlipInterval,liveExitInterval,liveRefreshToken, goLiveUrl, goLive;

    /**
     * Profile fields parsed from the stored usDeviceData JSON; responseUserId keeps "1" when
     * nothing could be parsed, and doGeneralActions treats "0" and "1" as not logged in. activeBot
     * and selectedGlobalMenuId come from intent extras instead.
     */
    public String appEmail, appUserCode, appFirstName, appLastName, appPhone, appCountry, responseUserId="1", activeBot, selectedGlobalMenuId,loggedToken;

    /**
     * languageObject maps language codes to label sets, languageSessionObject is the label set for
     * the current language, and responseJsonObject is the parsed usDeviceData.
     */
    public JSONObject languageObject, languageSessionObject, responseJsonObject ;

    String androidRelease;

    public LoadMoreListener loadMoreListener;

    public String appRegUserCard;

    /**
     * "0" means no language data has been stored yet; onCreate checks this value before choosing a
     * label set.
     */
    public String appLanguages="0", languageString, clickedMediaIdType=null;

    /**
     * Built once in onCreate and attached to every Volley request sent from this class.
     */
    public RetryPolicy retryPolicy;

    String appVersionName;

    private int appVersionVerCode, phoneXdpi, phoneYdpi, densityDpi;

    String phoneDimension;

    /**
     * userLang starts as "swa" and appInstallId as "0"; both are replaced by the stored
     * usDeviceData when it parses.
     */
    public String userLang="swa", appInstallId="0", globalData, responseUrlSess, responseMalipoUrl, responseAboutUrl, responseNotAuthorized,responseContacttUrl, responsePrivacyUrl;

    public Button appLangEng, appLangSwa, appLogOut;


    private NavigationView navigationView;
    private BottomNavigationView bottomNavigationView;

    public DrawerClickListener myDrawerListener;
    public DrawerLayout mDrawerLayout;

    public ActionBarDrawerToggle mToggle;

    /**
     * Cache lifetime in seconds handed to the Remote Config fetch, so a fetch within an hour of
     * the last one can be served from cache.
     */
    public static int cacheExpiration = 3600;

    public Typeface OpenSansRegular, OpenSansLight, OpenSansBold, OpenSansExtraBold, latoBold, latoRegular, latoLight, robotoBold, robotoRegular, robotoLight;


    public FirebaseRemoteConfig mFirebaseRemoteConfig;


    public MyClickListener myListener;
    /**
     * Read by displayGlobalMenu when it attaches listeners to menu items, so it has to be assigned
     * before initiateGlobalMenu runs or the items get a null listener.
     */
    public GlobalMenuClickListener myGlobalMenuListener;


    private Bundle globalExtras;

    private Menu sideMenu;
    private Menu botMenu;
    public MenuItem botMenuBlog;
    public MenuItem botMenuHome;
    public MenuItem botMenuLive;
    public MenuItem botMenuTrend;

    public SimpleDraweeView drawerProfilePic;

    public TextView profileName, profilePhone,profileEmail, profileAccount, drawerAppLang;

    public AppCompatTextView drawerPayment, drawerLiveTV,drawerLiveRadio,drawerAboutUs,drawerContactUs,drawerPrivacy;

    public LinearLayout globalMenuContainer;
    public HorizontalScrollView globalMenuHScrollView;

    /**
     * The global menu view currently marked as selected; set while building the menu and again on
     * every global menu click, and used to scroll the menu so this item is in view.
     */
    public View currentGlobalMenu;
    public int clickedMenuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything else because doGeneralActions attaches it to the drawer Live TV
        // and Live Radio items.
        loadMoreListener = new LoadMoreListener();


        // Fresco must be initialized before any SimpleDraweeView, such as drawerProfilePic, is
        // inflated.
        Fresco.initialize(GlobalActivity.this);
        // Each attempt may wait 30000 ms; the retry count and backoff multiplier stay at Volley's
        // defaults.
        int mySocketTimeout = 30000; // 30 seconds
        retryPolicy = new DefaultRetryPolicy(mySocketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Dark status bar icons on a white bar need API 23, so older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }


        sharedPre = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        editor = sharedPre.edit();

        // Every key below must exist in the stored JSON; the first missing key throws and leaves
        // every later field at its previous value.
        try {
            // With nothing stored the default is "0", which is not a JSON object, so the
            // constructor throws JSONException and all fields keep their initial values.
            globalData = sharedPre.getString("usDeviceData", "0");
            responseJsonObject = new JSONObject(globalData);
            responseUserId = responseJsonObject.getString("user_id");
            responseUrlSess = responseJsonObject.getString("responseUrlSess");
            responseMalipoUrl = responseJsonObject.getString("responseMalipoUrl");
            responseAboutUrl= responseJsonObject.getString("responseAboutUrl");
            responseContacttUrl= responseJsonObject.getString("responseContacttUrl");
            responsePrivacyUrl= responseJsonObject.getString("responsePrivacyUrl");
            appInstallId = responseJsonObject.getString("install_id");

            appUserCode = responseJsonObject.getString("user_code");
            appFirstName = responseJsonObject.getString("fname");

            appLastName = responseJsonObject.getString("lname");
            appPhone = responseJsonObject.getString("phone");
            appCountry = responseJsonObject.getString("country");
            appEmail = responseJsonObject.getString("email");
            appRegUserCard = responseJsonObject.getString("regUserCard");

            userLang = responseJsonObject.getString("deviceLang");
            appLanguages = responseJsonObject.getString("appLang");
            goLive = responseJsonObject.getString("goLive");


            // appLang holds a JSON object keyed by language code, and the entry for the chosen
            // language is itself read as text and parsed again. For example, userLang "eng" reads
            // languageObject's "eng" entry, and its labels such as "appLogOut" land in
            // languageSessionObject.
            languageObject = new JSONObject(appLanguages);
            if(!appLanguages.equals("0")){
                languageString = languageObject.getString(userLang);
            }
            else{languageString = languageObject.getString("eng");}
            // Every later setText and setTitle that reads labels depends on this object; if
            // parsing failed before here, it stays null.
            languageSessionObject = new JSONObject(languageString);



        } catch (JSONException e) {e.printStackTrace();}



        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Defaults from the XML resource make getString return usable values before any fetch has
        // been activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.firebase_rconfig_defaults);
        // The fetch runs in the background, so the getString calls below see only earlier
        // activated or default values; newly fetched values take effect for activities created
        // after activation.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(GlobalActivity.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Once the config is successfully fetched it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();

                        }

                    }
                });
        //Firebase Remote Catch Details
        prefixUrlFirebase = mFirebaseRemoteConfig.getString("prefixUrl");
        globalUrl = mFirebaseRemoteConfig.getString("globalUrl");
        globalUrlMediaImages = mFirebaseRemoteConfig.getString("globalUrlMediaImages");
        globalUrlBlogImages = mFirebaseRemoteConfig.getString("globalUrlBlogImages");

        startAppUrl = mFirebaseRemoteConfig.getString("startAppUrl");

        urlsLogin = mFirebaseRemoteConfig.getString("urlsLogin");
        urlsRegister = mFirebaseRemoteConfig.getString("urlsRegister");
        urlsUpdateLang = mFirebaseRemoteConfig.getString("urlsUpdateLang");
        urlsLogOut = mFirebaseRemoteConfig.getString("urlsLogOut");
        urlsMediaItems = mFirebaseRemoteConfig.getString("urlsMediaItems");
        urlsGetMedia= mFirebaseRemoteConfig.getString("urlsGetMedia");
        urlsVoteMedia = mFirebaseRemoteConfig.getString("urlsVoteMedia");
        urlsOpenMedia = mFirebaseRemoteConfig.getString("urlsOpenMedia");
        urlsGetNews = mFirebaseRemoteConfig.getString("urlsGetNews");
        urlsWebView = mFirebaseRemoteConfig.getString("urlsWebView");
        urlsPayUrl = mFirebaseRemoteConfig.getString("urlsPayUrl");

        sliderFlipInterval = mFirebaseRemoteConfig.getString("sliderFlipInterval");
        liveExitInterval = mFirebaseRemoteConfig.getString("liveReserveInterval");
        liveRefreshToken = mFirebaseRemoteConfig.getString("liveReserveRefresh");
        goLiveUrl = mFirebaseRemoteConfig.getString("goLiveUrl");

        // May return null while the Firebase instance token has not been generated yet; it is sent
        // as appToken in every request below.
        loggedToken =  FirebaseInstanceId.getInstance().getToken();



        OpenSansRegular = ResourcesCompat.getFont(getApplicationContext(), R.font.opensansregular);
        OpenSansLight = ResourcesCompat.getFont(getApplicationContext(), R.font.opensanslight);
        OpenSansBold = ResourcesCompat.getFont(getApplicationContext(), R.font.opensansbold);
        OpenSansExtraBold = ResourcesCompat.getFont(getApplicationContext(), R.font.opensansextrabold);
        latoBold = ResourcesCompat.getFont(getApplicationContext(), R.font.latobold);
        latoRegular = ResourcesCompat.getFont(getApplicationContext(), R.font.latoregular);
        latoLight = ResourcesCompat.getFont(getApplicationContext(), R.font.latolight);
        robotoBold = ResourcesCompat.getFont(getApplicationContext(), R.font.robotobold);
        robotoRegular = ResourcesCompat.getFont(getApplicationContext(), R.font.robotoregular);
        robotoLight = ResourcesCompat.getFont(getApplicationContext(), R.font.robotolight);

        //Catch Passed Extras
        globalExtras = getIntent().getExtras();
        // Without extras the Home tab (index "0") and global menu id "1" are treated as active.
        if (globalExtras == null) {
            //Default Extras
            activeBot = "0";
            selectedGlobalMenuId = "1";
        } else {
            //Extras
            activeBot = globalExtras.getString("activeBot", "0");
            // activeBot is later parsed as an index into the bottom menu, so it must be a digit
            // string within the menu's item count.
            selectedGlobalMenuId = globalExtras.getString("activeGlobalMenu", "1");
        }


        myDrawerListener = new DrawerClickListener();


    }



    @Override
    protected void onResume() {
        super.onResume();

        // A missing sessionDate defaults to "0", which makes the difference huge and forces a
        // refresh on the first resume.
        String sessionDate = sharedPre.getString("sessionDate", "0");



        long currentDateTime = System.currentTimeMillis();
        // Milliseconds converted to whole seconds; for example, a stored 1000000 and a current
        // 1400000 give 400 seconds, which is at least 300, so the session is refreshed.
        long timeDiff = (currentDateTime - Long.parseLong(sessionDate)) / 1000;
        long activeSessionDiff = 300;// 300= 5min

        if (timeDiff >= activeSessionDiff) {
            // Only the request is started here; the new session data is saved when the reply
            // arrives, after this method returns.
            refreshSession();
        }

    }




    /**
     * Wires the toolbar, drawer, side menu labels, drawer buttons and bottom navigation of the
     * current layout. Every view is found by id, so a layout lacking any of them leads to a null
     * reference.
     */
    public void doGeneralActions() {

        //Navigation Drawers Implementation
        Toolbar mToolbar = findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();

        // Shows the custom action bar layout together with the home/up affordance that the drawer
        // toggle uses.
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        mDrawerLayout = findViewById(R.id.drawerLayout);

        // Raises the drawer layout above sibling views so the drawer draws over them.
        mDrawerLayout.bringToFront();


        // Ties the drawer to the action bar home button; without adding it as a listener and
        // syncing its state, the icon would not follow the drawer's open or closed state.
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);

        mDrawerLayout.addDrawerListener(mToggle);

        mToggle.syncState();


        //SideMenu Implementation


        navigationView = findViewById(R.id.NavSide);
        sideMenu = navigationView.getMenu();
        // A null tint list keeps the original colors of the side menu icons.
        navigationView.setItemIconTintList(null);

        drawerProfilePic = findViewById(R.id.drawerProfilePic);

        profileName = findViewById(R.id.profileName);
        profilePhone = findViewById(R.id.profilePhone);
        profileEmail = findViewById(R.id.profileEmail);
        profileAccount = findViewById(R.id.profileAccount);
        drawerAppLang = findViewById(R.id.drawerAppLanguageTitle);


        //Drawer Language Control
        appLangEng = findViewById(R.id.appLangEng);
        appLangSwa = findViewById(R.id.appLangSwa);
        appLogOut = findViewById(R.id.appLogOut);




        drawerPayment = findViewById(R.id.drawerPayments);
        drawerLiveTV = findViewById(R.id.drawerLiveTV);
        drawerLiveRadio = findViewById(R.id.drawerLiveRadio);
        drawerAboutUs = findViewById(R.id.drawerAboutUs);
        drawerContactUs = findViewById(R.id.drawerContactUs);
        drawerPrivacy = findViewById(R.id.drawerPrivacy);


        // User ids "0" and "1" stand for no logged-in user, so the logout button shows only for
        // any other id.
        if(!responseUserId.equals("0") && !responseUserId.equals("1")) {appLogOut.setVisibility(View.VISIBLE);}
        else {appLogOut.setVisibility(View.GONE);}

        // The active language button gets the accent color and the other one dark gray; any
        // language other than "swa" highlights English.
        if (userLang.equals("swa")) {
            appLangEng.setTextColor(Color.parseColor("#282828"));
            appLangSwa.setTextColor(Color.parseColor("#ffa400"));
        } else {
            appLangEng.setTextColor(Color.parseColor("#ffa400"));
            appLangSwa.setTextColor(Color.parseColor("#282828"));
        }

        profileName.setText(appFirstName + " " + appLastName);
        // Country and phone are joined with no separator, as they are stored.
        profilePhone.setText(appCountry + appPhone);
        profileAccount.setText(appUserCode);

        // Labels come from the active language set; a missing key throws and leaves that label and
        // every later one unchanged.
        try {
            drawerAppLang.setText(languageSessionObject.getString("drawerAppLanguageTitle"));
            appLangEng.setText(languageSessionObject.getString("appLangEng"));
            appLangSwa.setText(languageSessionObject.getString("appLangSwa"));
            appLogOut.setText(languageSessionObject.getString("appLogOut"));
            drawerPayment.setText(languageSessionObject.getString("drawerPayments"));
            drawerLiveTV.setText(languageSessionObject.getString("drawerLiveTV"));
            drawerLiveRadio.setText(languageSessionObject.getString("drawerLiveRadio"));
            drawerAboutUs.setText(languageSessionObject.getString("drawerAboutUs"));
            drawerContactUs.setText(languageSessionObject.getString("drawerContactUs"));
            drawerPrivacy.setText(languageSessionObject.getString("drawerPrivacy"));

        } catch (JSONException e) {e.printStackTrace();}



        // An empty email hides the row; a null email is not empty, so it still shows.
        if("".equals(appEmail)){
            profileEmail.setVisibility(View.GONE);
        }else{
            profileEmail.setVisibility(View.VISIBLE);
            profileEmail.setText(appEmail);
        }

        // The live items reuse LoadMoreListener, which fills in the remaining keys and opens
        // Trending with currmenu "7" for TV and "6" for radio.
        JSONObject purJsonMediaLiveTv=new JSONObject();
        JSONObject purJsonMediaLiveRadio=new JSONObject();
        try {
            purJsonMediaLiveTv.put("currmenu","7");
            purJsonMediaLiveRadio.put("currmenu","6");
            drawerLiveTV.setTag(purJsonMediaLiveTv);
            drawerLiveRadio.setTag(purJsonMediaLiveRadio);

            drawerLiveTV.setOnClickListener(loadMoreListener);
            drawerLiveRadio.setOnClickListener(loadMoreListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The other drawer entries route through DrawerClickListener, which chooses the action
        // from each view's tag string.
        drawerPayment.setOnClickListener(myDrawerListener);
        drawerAboutUs.setOnClickListener(myDrawerListener);
        drawerContactUs.setOnClickListener(myDrawerListener);
        drawerPrivacy.setOnClickListener(myDrawerListener);

        appLangEng.setOnClickListener(myDrawerListener);
        appLangSwa.setOnClickListener(myDrawerListener);
        appLogOut.setOnClickListener(myDrawerListener);


        //Bottom Menu Implementation
        bottomNavigationView = findViewById(R.id.NavBot);
        // The tab from activeBot is checked right after this lookup, so the bar shows the screen
        // that started this activity.
        botMenu = bottomNavigationView.getMenu();

        //Set Changed Tab initially
        botMenu.getItem(Integer.parseInt(activeBot)).setChecked(true);




        // Every tab opens a fresh activity and passes its own index as activeBot, so the new
        // screen marks the tab itself.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent classIntent = null;

                // Trending needs a purExtraData JSON string; these values start a first page with
                // no slider data and menu "0".
                if(item.getItemId() == R.id.bott_trend) {

                    JSONObject purJsonMedia = null;
                    try {
                        purJsonMedia = new JSONObject();

                        purJsonMedia.put("sliderData", "NULL");
                        purJsonMedia.put("loadMore","1");
                        purJsonMedia.put("lastId","0");
                        purJsonMedia.put("currmenu","0");

                        classIntent =  new Intent(getApplicationContext(), Trending.class);
                        classIntent.putExtra("activeBot", "1");

                        classIntent.putExtra("purExtraData", String.valueOf(purJsonMedia));

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                else if(item.getItemId() == R.id.bott_live) {
                    classIntent = new Intent(getApplicationContext(), UsersInteract.class);
                    classIntent.putExtra("activeBot", "2");
                }

                else if(item.getItemId() == R.id.bott_blog) {
                    classIntent = new Intent(getApplicationContext(), BlogHabari.class);
                    classIntent.putExtra("activeBot", "3");
                }

                else if(item.getItemId() == R.id.bott_more) {

                    classIntent = new Intent(getApplicationContext(),MoreMenuActivity.class);

                    classIntent.putExtra("activeBot", "4");
                }
                else{
                    // Any item that is not one of the four above, including Home, opens
                    // HomeActivity.
                    classIntent = new Intent(getApplicationContext(), HomeActivity.class);
                    classIntent.putExtra("activeBot", "0");

                }

                // CLEAR_TOP reuses an instance already in the back stack instead of stacking
                // copies, and together with NO_ANIMATION and the zero transition the switch has no
                // animation.
                classIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(classIntent);
                overridePendingTransition(0, 0);



                // Returning false keeps the item from showing as selected here; the new activity
                // marks it from its activeBot extra.
                return false;
            }
        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle handle the home button press first, opening or closing the
        // drawer.
        if(mToggle.onOptionsItemSelected(item)) {
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The overflow menu is inflated first, so item 0 is its first item, which is then shown in
        // the bar when there is room.
        getMenuInflater().inflate(R.menu.overflow, menu);

        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // The search action view only shows a toast.
        View viewSearch = menu.findItem(R.id.app_bar_search).getActionView();
        viewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"Search", Toast.LENGTH_LONG).show();
            }
        });

        //Bottom Menu Initialization
        getMenuInflater().inflate(R.menu.bottom_menu, menu);

        // The bottom menu resource is inflated into the same options menu so these titles can be
        // set from the current language labels.
        botMenuHome = menu.findItem(R.id.bott_home);
        botMenuTrend = menu.findItem(R.id.bott_trend);
        botMenuLive = menu.findItem(R.id.bott_live);
        botMenuBlog = menu.findItem(R.id.bott_blog);


        try{
            botMenuTrend.setTitle(languageSessionObject.getString("bott_trend"));
            botMenuHome.setTitle(languageSessionObject.getString("bott_home"));
            botMenuLive.setTitle(languageSessionObject.getString("bott_live"));
            botMenuBlog.setTitle(languageSessionObject.getString("bott_blog"));


        }
        catch (JSONException e) {
            e.printStackTrace();
        }


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sends the new language code with the app token and install id to urlsUpdateLang; the reply
     * handling in doGlobalVolleys restarts the app with the returned data.
     */
    public void doLanguageSwitch(String newLang){



        Map<String, String> params = new HashMap<String, String>();
        params.put("appToken", loggedToken);
        params.put("installId", appInstallId);
        params.put("newLang",newLang);
        // The map becomes the JSON body of the POST request.
        JSONObject purData = new JSONObject(params);


        doGlobalVolleys(urlsUpdateLang, purData);}

    /**
     * Same flow as the language switch but posted to urlsLogOut, so the stored usDeviceData is
     * replaced by whatever the server returns.
     */
    public void doLogout(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("appToken", loggedToken);
        params.put("installId", appInstallId);
        JSONObject purData = new JSONObject(params);

        doGlobalVolleys(urlsLogOut, purData);}

    /**
     * POSTs the body to the given URL and, on success, stores the reply's usDeviceData text,
     * closes this activity and opens StartActivity so the new data is read from the start. A reply
     * without usDeviceData throws inside the handler, so nothing is stored and the screen stays.
     */
    public void doGlobalVolleys(String requestUrl, JSONObject purData) {




        final JsonObjectRequest lngRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, purData, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    //CATCH SESS PARAMS

                    editor.putString("usDeviceData", response.getString("usDeviceData"));
                    editor.apply();


                    // Finishing first keeps this activity, which still holds the old session
                    // fields, from staying in the back stack.
                    finish();
                    Intent startActivity = new Intent(getApplicationContext(), StartActivity.class);
                    startActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(startActivity);







                } catch (JSONException e) {

                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are only shown as a short toast; the stored data stays
                // as it was.
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();


            }
        });

        lngRequest.setRetryPolicy(retryPolicy);

        //Execute QUERY
        MySingleton.getInstance(GlobalActivity.this).addToRequestQueue(lngRequest);
    }

    /**
     * Routes drawer clicks by the clicked view's tag text. A view with no tag becomes "null"
     * through String.valueOf and, like any unknown tag, opens WebClientActivity without a URL
     * extra.
     */
    private class DrawerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {


            String clicktag = String.valueOf(v.getTag());
            Intent classIntent;

            // The web pages opened from the drawer get their URL from the stored usDeviceData
            // fields through the purExtraData extra.
            if(clicktag.equals("pay")){
                classIntent = new Intent(getApplicationContext(), WebClientActivity.class);
                classIntent.putExtra("purExtraData",responseMalipoUrl);
                startActivity(classIntent);
            }
            else if(clicktag.equals("tv")){
                classIntent = new Intent(getApplicationContext(), Trending.class);
                startActivity(classIntent);

            }
            else if(clicktag.equals("radio")){
                classIntent = new Intent(getApplicationContext(), Trending.class);
                startActivity(classIntent);

            }

            else if(clicktag.equals("about")){
                classIntent = new Intent(getApplicationContext(), WebClientActivity.class);
                classIntent.putExtra("purExtraData",responseAboutUrl);
                startActivity(classIntent);
            }
            else if(clicktag.equals("contact")){
                classIntent = new Intent(getApplicationContext(), WebClientActivity.class);
                classIntent.putExtra("purExtraData",responseContacttUrl);
                startActivity(classIntent);
            }
            else if(clicktag.equals("privacy")){
                classIntent = new Intent(getApplicationContext(), WebClientActivity.class);
                classIntent.putExtra("purExtraData",responsePrivacyUrl);
                startActivity(classIntent);
            }

            else if(clicktag.equals("eng")){doLanguageSwitch("eng");}

            else if(clicktag.equals("swa")){doLanguageSwitch("swa");}

            else if(clicktag.equals("logout")){doLogout();}


            else if(clicktag.equals("paymethod")){
                classIntent = new Intent(getApplicationContext(), PaymentActivity.class);
                startActivity(classIntent);
            }

            else if(clicktag.equals("golive")){


                classIntent = new Intent(getApplicationContext(), LiveDefaultActivity.class);
                startActivity(classIntent);
            }

            else if(clicktag.equals("golivehls")) {
                classIntent = new Intent(getApplicationContext(), GoLiveActivity.class);
                startActivity(classIntent);
            }
            else if(clicktag.equals("doupload")){

                classIntent = new Intent(getApplicationContext(), UploadMediaActivity.class);
                startActivity(classIntent);
            }

            else{
                classIntent = new Intent(getApplicationContext(), WebClientActivity.class);
                startActivity(classIntent);
            }

        }
    }
    /**
     * Keeps every link inside the same WebView by loading it there and reporting the URL as
     * handled.
     */
    public class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            webView.loadUrl(url);
            return true;
        }
    }

    /**
     * Builds the horizontal global menu from the globalMenus entry of the stored start data, which
     * refreshSession saves, so it shows the last saved reply rather than one still in flight.
     */
    public void initiateGlobalMenu(){
        globalMenuContainer = findViewById(R.id.globalMenuContainer);
        globalMenuHScrollView = findViewById(R.id.globalMenuHScrollView);

        // With no start data stored the default "0" fails to parse, and no menu is built.
        String gMenuData = sharedPre.getString("jsonStartData", "0");

        try {
            JSONObject jObject = new JSONObject(gMenuData);

            displayGlobalMenu(jObject.getString("globalMenus"));



        }catch (JSONException e) {e.printStackTrace();}



    }

    /**
     * Adds one inflated item per array entry. The item whose menu_action_info equals
     * selectedGlobalMenuId gets the visible marker and accent color and becomes currentGlobalMenu;
     * every item carries its whole row as its tag for the click listener.
     */
    private void displayGlobalMenu(String globalMenuData){
        try {
            JSONArray jArray = new JSONArray(globalMenuData);
            for(int i=0; i < jArray.length(); i++){
                JSONObject rowData = jArray.getJSONObject(i);

                String menu_title = rowData.getString("menu_title");
                // Reading menu_id makes a row without that key fail here, even though the value is
                // not used.
                rowData.getString("menu_id");
                String menu_action_info = rowData.getString("menu_action_info");

                View viewItem = getLayoutInflater().inflate(R.layout.global_submenu, null, false);
                AppCompatTextView gSubmenuIcon =viewItem.findViewById(R.id.globalMenuIcon);
                FrameLayout menuContainer =viewItem.findViewById(R.id.globalMenuItem);
                View gSubmenuSelected = viewItem.findViewById(R.id.globalMenuSelected);

                gSubmenuIcon.setText(menu_title);

                if(selectedGlobalMenuId.equals(menu_action_info)){
                    gSubmenuSelected.setVisibility(View.VISIBLE);
                    gSubmenuIcon.setTextColor(getResources().getColor(R.color.colorAccent));
                    menuContainer.setTag(menu_action_info);
                    currentGlobalMenu = viewItem;
                }else{
                    gSubmenuSelected.setVisibility(View.INVISIBLE);
                }

                // The listener reads menu_type and menu_action_info from this row object.
                viewItem.setTag(rowData);

                viewItem.setClickable(true);
                viewItem.setOnClickListener(myGlobalMenuListener);

                globalMenuContainer.addView(viewItem);
            }
            // Posted so it runs after layout, when getLeft has a real value; the selected item is
            // scrolled to 490 pixels left of its own position.
            globalMenuHScrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (currentGlobalMenu != null) {
                        globalMenuHScrollView.scrollTo(currentGlobalMenu.getLeft() - 490, currentGlobalMenu.getTop());
                    }
                }
            });
        }
        catch (JSONException e) {e.printStackTrace();}

    }

    /**
     * Opens a clicked media item as a news article or in the media player.
     */
    public class MyClickListener implements View.OnClickListener {


        /**
         * The view tag must be a JSON object with media_type; "5" opens the article screen and any
         * other value opens the media player, and the whole tag is passed on as purExtraData.
         */
        @Override
        public void onClick(View v) {

            JSONObject purData = (JSONObject) v.getTag();
            String purDataStr = purData.toString();
            Intent classIntent;

            try {
                // The type is stored in the shared field; if the key is missing, the field keeps
                // its earlier value.
                clickedMediaIdType = purData.getString("media_type");
            } catch (JSONException e) {e.printStackTrace();}
            
            if (clickedMediaIdType.equals("5")){
                classIntent = new Intent(getApplicationContext(), NewsArticleOpen.class);
            }
            else{
                classIntent = new Intent(getApplicationContext(), MediaPlayer.class);
            }

            classIntent.putExtra("purExtraData", purDataStr);
            startActivity(classIntent);

        }
    }
    /**
     * Handles clicks on global menu items built by displayGlobalMenu, whose tags hold the full
     * menu row.
     */
    public class GlobalMenuClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {

            JSONObject purData = (JSONObject) v.getTag();
            // Recorded before navigating so this activity knows the last clicked item.
            currentGlobalMenu = v;





            try {
                selectedGlobalMenuId = purData.getString("menu_action_info");

                String menu_type = purData.getString("menu_type");
                String menu_id = purData.getString("menu_action_info");
                Intent classIntent;



                // Types "0" and "5" open fixed screens: id "1" opens Home and id "5" opens the
                // blog, and any other id does nothing. Every other type opens Trending for that
                // menu id.
                switch (menu_type){
                    case "0":
                    case "5":

                         if(menu_id.equals("1")){

                             classIntent = new Intent(getApplicationContext(), HomeActivity.class);
                             classIntent.putExtra("activeBot", "0");
                             startActivity(classIntent);

                        }

                         else if(menu_id.equals("5")){
                                 classIntent = new Intent(getApplicationContext(), BlogHabari.class);
                                 classIntent.putExtra("activeBot", "3");
                             classIntent.putExtra("activeGlobalMenu", menu_id);

                             startActivity(classIntent);

                        }
                        break;
                    default:
                        //Other menu types open the Trending list
                        JSONObject purJsonMedia = new JSONObject();

                        // Same start-of-list values the bottom Trending tab uses, except that
                        // currmenu and activeBot take the clicked menu id.
                        purJsonMedia.put("loadMore","1");
                        purJsonMedia.put("lastId","0");
                        purJsonMedia.put("currmenu",menu_id);
                        purJsonMedia.put("sliderData", "NULL");
                        purJsonMedia.put("activeBot", menu_id);



                        String purDataStr = purJsonMedia.toString();


                         classIntent = new Intent(getApplicationContext(), Trending.class);
                        classIntent.putExtra("purExtraData", purDataStr);
                        // Passing the id lets the Trending screen mark the same item in its own
                        // global menu.
                        classIntent.putExtra("activeGlobalMenu", selectedGlobalMenuId);

                        startActivity(classIntent);


                }




            }   catch (JSONException e) {Log.d("globalMenuSwitch", "Error in Object"); e.printStackTrace();}

        }
    }
    /**
     * Finds an icon by resource name, looking in mipmap first, then drawable, and finally using
     * the mipmap baseline_list_white_18; getIdentifier returns 0 when a name is not found.
     */
    private int getMenuRes(String name){
        // discover the resource icon using the name
        int resId =getResources().getIdentifier(name, "mipmap", getPackageName());
        int fallbackResId =getResources().getIdentifier("baseline_list_white_18", "mipmap", getPackageName());

        if(resId == 0){

            resId =getResources().getIdentifier(name, "drawable", getPackageName());
            if(resId == 0){resId = fallbackResId;}


        }

        return resId;


    }

    /**
     * Opens Trending for the tag's JSON after filling in missing keys with start-of-list defaults.
     * It writes into the tag object itself, so later clicks on the same view see the added keys.
     */
    public class LoadMoreListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The view tag must be a JSONObject; the drawer live items, for example, carry only
            // currmenu.
            JSONObject purLoadMData = (JSONObject) v.getTag();

            if(!purLoadMData.has("loadMore")){
                try {
                    purLoadMData.put("loadMore","1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(!purLoadMData.has("lastId")){
                try {
                    purLoadMData.put("lastId","0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // A row category stands in for the menu id when there is none; for example, a tag
            // {"rowCat":"3"} becomes currmenu "3", loadMore "1", lastId "0" and sliderData "NULL".
            if(!purLoadMData.has("currmenu")){
                try {
                    if(purLoadMData.has("rowCat")){
                        purLoadMData.put("currmenu",purLoadMData.optString("rowCat"));
                    }else{
                          purLoadMData.put("currmenu","0");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            if(!purLoadMData.has("sliderData")){
                try {
                    purLoadMData.put("sliderData","NULL");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String purDataStr = purLoadMData.toString();

            Intent classIntent = new Intent(getApplicationContext(), Trending.class);
            classIntent.putExtra("purExtraData",purDataStr);

            try {
                // currmenu is always present at this point, so it doubles as the active global
                // menu id for the Trending screen.
                classIntent.putExtra("activeGlobalMenu", purLoadMData.getString("currmenu"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(classIntent);
        }

    }

    /**
     * Downloads and decodes an image synchronously on the calling thread; Android throws
     * NetworkOnMainThreadException for network use on the UI thread, so this must be called from a
     * background thread. Returns null on an I/O failure, and decodeStream also returns null for
     * data it cannot decode.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("MyExtras error22", e.toString());

            return null;
        }
    }




    /**
     * Posts app version, device metrics and ids to startAppUrl; on success it stores the whole
     * reply as jsonStartData and the current time as sessionDate, which restarts the five-minute
     * window checked in onResume.
     */
    private void refreshSession(){

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            String versionName = pInfo.versionName;
            // versionCode is deprecated on newer APIs but still returns the integer version.
            appVersionVerCode = pInfo.versionCode;

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            phoneXdpi = (int) dm.xdpi;
            phoneYdpi = (int) dm.ydpi;
            densityDpi = dm.densityDpi;
            float density = dm.density;


            // For example, versionName "1.2" with code 15 gives "1.2.15".
            appVersionName = versionName+"."+appVersionVerCode;
            // Joins horizontal dpi, vertical dpi, density dpi and the density scale with "X"; for
            // example, 420, 421, 480 and 3.0 give "420X421X480X3.0".
            phoneDimension = phoneXdpi +"X"+ phoneYdpi+"X"+densityDpi+"X"+density;

            androidRelease = Build.VERSION.RELEASE;


            //Do Volley Call to Check Session Here
            Map<String, String> params = new HashMap<String, String>();
            params.put("appVersion", appVersionName);
            params.put("appToken", loggedToken);
            params.put("installId", appInstallId);
            params.put("phoneDimensions", phoneDimension);
            params.put("os_version", androidRelease);
            // Sent as a fixed value on every request from this class.
            params.put("phoneOS", "1");
            JSONObject purData = new JSONObject(params);

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, startAppUrl, purData, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    // Stored as millisecond text because onResume reads it back with
                    // Long.parseLong.
                    final long date = System.currentTimeMillis();
                    String currentDateTime = String.valueOf(date);

                    //CATCH SESS PARAMS
                    editor.putString("jsonStartData", response.toString());
                    editor.putString("sessionDate", currentDateTime);
                    //End Catch

                    editor.apply();




                }
            }, new Response.ErrorListener() {

                // Errors are ignored, so sessionDate stays old and the next onResume tries again.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // Uses the shared 30-second policy and goes through the app-wide request queue from
            // MySingleton.
            jsonObjectRequest.setRetryPolicy(retryPolicy);

            //Execute QUERY
            MySingleton.getInstance(GlobalActivity.this).addToRequestQueue(jsonObjectRequest);

        }
        catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}


    }

}
