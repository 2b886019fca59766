/*
 * Shows one media item, plays it with ExoPlayer and offers voting, purchase and related items.
 * onCreate parses the JSON passed in the "purExtraData" extra, fills the text views and builds
 * clickTags from its ids. Each onResume posts a details request; its reply fills the remaining
 * fields and builds a player through initializePlayer and playOttMedia, then sets up the
 * fullscreen dialog and button and the related-media grid. onPause records the playback window and
 * position and releases the player, and onSaveInstanceState keeps those values across recreation.
 * startPlayer gates playback on the reply's allowCurrUser value, and a PlayerEventListener swaps
 * the play, pause, replay and spinner views as the player state changes.
 */
package com.solralia.firstapp;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayer extends GlobalActivity {
    /**
     * Bundle keys for the saved playback state; onSaveInstanceState writes them and onCreate reads
     * them back only when the activity is recreated.
     */
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";

    /**
     * mediaClickedData becomes the extra, or "0" when the extra is absent; videoMediaURL stays
     * empty until a details reply sets it, and playOttMedia parses it into the stream URI.
     */
    private String mediaClickedData = "", videoMediaURL = "";

    /**
     * The KEY_ values are the parameter names of the JSON request bodies. The other strings hold
     * fields from the intent payload or the details reply and stay null until one of them sets
     * them; isAudio "0" lets READY hide the cover overlay, and videoPlacelogo "1" shows the logo
     * in fullscreen.
     */
    private String  KEY_TOKEN_ID = "appToken", KEY_MEDIA_DETAILS = "mediaDetails", KEY_MEDIA_VOTE = "voteMade",
        media_title, media_introtext, videoType, media_views, isAudio,
        media_votes_up,media_votes_down, media_post_date, media_pack_name, voteMade, media_synopsis,
        videoPlacelogo;
    /**
     * clickTags is media_id, media_type and media_type_join joined by dashes, sent as
     * "mediaDetails" in both requests. allow_curr_user comes from the details reply, and "0" keeps
     * startPlayer from playing.
     */
    public String media_id, media_type, media_type_join, media_cover, cover_url, clickTags, allow_curr_user;

    private JSONObject mediaDataObject;
    private TextView mediaTitle, mediaPostDate, mediaPackage, mediaIntrotext, mediaSynopsis, mediaViews;
    private AppCompatTextView  mediaVotesUp, mediaVotesDown, mediaDowndload;
    private ImageView expandText, shrinkText, playerLogo;
    private ImageView togglePause, togglePlay, toggleReplay;
    private View playerShutter;
    public Button buyButton;
    private LinearLayout authorizeVideo;

    private ScrollView scrollView;

    private TextView authorizeText;
    private View exo_shutter;
    /**
     * Container for the payment fragment, made visible only when the buy button is tapped.
     */
    private FrameLayout buyFragFrame;

    //Fragment declaration and transaction
    private FragmentManager fragManager;
    private FragmentTransaction transaction;

    private GridView gridView;
    private SimpleDraweeView mSpinner, myOverlayImage;
    private Uri imageUri;
    /**
     * Static, so one flag serves every instance of this activity. It is set in onResume and
     * cleared in onPause, and playOttMedia starts playback only while it and MyApplicationClass's
     * flag are both true.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    private MyGridAdapter gridAdapter;

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * activity, so media source events are delivered on that thread.
     */
    private Handler defHandler = new Handler();

    private PlayerView playerView;
    private MediaSource videoSource;
    private ExoPlayer player;
    private DataSource.Factory dataSourceFactory;

    /**
     * Filled in onPause just before the player is released and restored from the bundle on
     * recreation. In a fresh instance both are 0, which playOttMedia treats as a resume point of
     * window 0, position 0.
     */
    private int mResumeWindow;
    private long mResumePosition;
    /** Set by a retry after a playback error, cleared when playback is ready again. */
    private boolean playerErrorRetried;

    private FrameLayout mFullScreenButton;
    private ImageView mFullScreenIcon;
    private Dialog mFullScreenDialog;

    /**
     * Restored from the bundle; initializePlayer moves the player view into the fullscreen dialog
     * when it is true.
     */
    private boolean mExoPlayerFullscreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_media_player);
        doGeneralActions();

        myGlobalMenuListener = new GlobalMenuClickListener();
        initiateGlobalMenu();

        authorizeVideo = findViewById(R.id.authorizeVideo);

        playerShutter = findViewById(R.id.exo_shutter);

        mediaTitle = findViewById(R.id.mediaTitle);
        mediaViews = findViewById(R.id.mediaViews);
        mediaPostDate = findViewById(R.id.mediaPostDate);
        mediaPackage = findViewById(R.id.mediaPackage);

        mediaVotesUp = findViewById(R.id.videoTextLikeUp);
        mediaVotesDown = findViewById(R.id.videoTextLikeDown);
        mediaDowndload = findViewById(R.id.videoTextDownload);
        mediaIntrotext = findViewById(R.id.mediaIntrotext);
        mediaSynopsis = findViewById(R.id.mediaSynospis);
        expandText = findViewById(R.id.videoTextExpand);
        shrinkText = findViewById(R.id.videoTextShrink);

        mSpinner = findViewById(R.id.sdvImage3);
        playerLogo = findViewById(R.id.playerLogo);
        togglePause = findViewById(R.id.togglePause);
        togglePlay = findViewById(R.id.togglePlay);
        toggleReplay = findViewById(R.id.toggleReplay);
        scrollView = findViewById(R.id.mediaPlayScrollView);
        buyButton = findViewById(R.id.buySubscriptionButton);
        buyFragFrame = findViewById(R.id.paymentFragContainer);

        exo_shutter = findViewById(R.id.exo_shutter);
        authorizeText = findViewById(R.id.authorizeText);
        myOverlayImage = findViewById(R.id.myOverlayImage);

        // If there are no extras, or no payload in them, media_id, media_type and media_type_join
        // stay null, and clickTags stays null too.
        Bundle extras = getIntent().getExtras();

        // Clears the layout's text so nothing stale shows if the payload below is missing or
        // cannot be parsed.
        mediaTitle.setText("");
        mediaIntrotext.setText("");
        mediaPostDate.setText("");

        // The buy label comes from the language object; if the key is missing, the exception is
        // logged and the layout's own text stays.
        try {
            buyButton.setText(languageSessionObject.getString("payPopBuyTitle"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(extras != null) {
            // Without the extra the default "0" is parsed below; "0" is not a JSON object, so the
            // constructor throws, the catch logs it and every field stays null. If a later key is
            // missing, getString throws there, and only the fields read before it keep their
            // values.
            mediaClickedData = extras.getString("purExtraData", "0");

            try {
                mediaDataObject = new JSONObject(mediaClickedData);
                media_id = mediaDataObject.getString("media_id");
                media_type = mediaDataObject.getString("media_type");
                media_type_join = mediaDataObject.getString("media_type_join");
                media_title = mediaDataObject.getString("media_title");
                media_cover = mediaDataObject.getString("media_cover");
                media_views = mediaDataObject.getString("media_views");
                media_votes_up = mediaDataObject.getString("media_votes_up");
                media_votes_down = mediaDataObject.getString("media_votes_down");
                media_introtext = mediaDataObject.getString("media_introtext");
                media_post_date = mediaDataObject.getString("postDate");
                media_pack_name = mediaDataObject.getString("pack_name");

                imageUri = Uri.parse(media_cover);

                // For example, ids "12", "3" and "5" give "12-3-5".
                clickTags = media_id + "-" + media_type + "-" + media_type_join;

                mediaTitle.setText(media_title);
                mediaIntrotext.setText(media_introtext);
                mediaViews.setText(media_views);
                mediaPostDate.setText(media_post_date);
                mediaPackage.setText(media_pack_name);
                mediaVotesUp.setText(media_votes_up);
                mediaVotesDown.setText(media_votes_down);

                authorizeText.setText(languageSessionObject.getString("videoDisabledMsg"));

                // The cover is shown over the player until onPlayerStateChanged reaches READY for
                // a non-audio item.
                myOverlayImage.setImageURI(Uri.parse(media_cover));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The authorization panel stays hidden until startPlayer finds the user is not allowed to
        // stream.
        authorizeVideo.setVisibility(View.GONE);

        // The values restored here are the ones onPause recorded and onSaveInstanceState wrote
        // out.
        if (savedInstanceState != null) {
            mResumeWindow = savedInstanceState.getInt(STATE_RESUME_WINDOW);
            mResumePosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
            mExoPlayerFullscreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);
        }

        // Swaps the short intro text for the full synopsis, which the details reply fills; the
        // shrink listener below reverses the swap.
        expandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaIntrotext.setVisibility(View.GONE);
                expandText.setVisibility(View.GONE);
                mediaSynopsis.setVisibility(View.VISIBLE);
                shrinkText.setVisibility(View.VISIBLE);
            }
        });

        shrinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaIntrotext.setVisibility(View.VISIBLE);
                expandText.setVisibility(View.VISIBLE);
                mediaSynopsis.setVisibility(View.GONE);
                shrinkText.setVisibility(View.GONE);
            }
        });

        // The up vote sends "1" and the down vote below sends "0"; each vote goes out as the
        // "voteMade" parameter of doMediaVoteVolley.
        mediaVotesUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voteMade = "1";
                doMediaVoteVolley(voteMade);
            }
        });

        mediaVotesDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voteMade = "0";
                doMediaVoteVolley(voteMade);
            }
        });

        mediaDowndload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download is not offered; every tap only shows this message.
                Toast.makeText(getApplicationContext(), "No available for this video", Toast.LENGTH_LONG).show();
            }
        });

        authorizeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the web client on the inherited responseAboutUrl followed by "/" and the
                // media id, for example ".../12".
                Intent in = new Intent(getApplicationContext(), WebClientActivity.class);
                String responseUrl = responseAboutUrl + "/" + media_id;
                in.putExtra("purExtraData", responseUrl);
                startActivity(in);
            }
        });

        togglePause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayer();
            }
        });

        togglePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayer();
            }
        });

        toggleReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replayPlayer();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the transaction, so further taps do nothing while
                // the payment fragment is shown. replace swaps out any fragment already held in
                // the container.
                buyButton.setEnabled(false);
                fragManager = getSupportFragmentManager();
                transaction = fragManager.beginTransaction();
                PaymentFragment fragment = new PaymentFragment();
                transaction.replace(R.id.paymentFragContainer, fragment).commit();
                buyFragFrame.setVisibility(View.VISIBLE);
            }

        });

        // The spinner animation plays on its own once shown; onPlayerStateChanged only toggles
        // whether it is visible.
        AbstractDraweeController ctrler = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("res:///2131231241"))
                .build();
        mSpinner.setController(ctrler);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The visibility flags are set before the request is sent, so the reply's playOttMedia
        // sees them and can start playback.
        activityResumed();
        MyApplicationClass.activityResumed();

        // Keeps the screen on while this activity is in the foreground; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //Used to disable screen lock while playing
        // The overlay is shown again on every resume, because the rebuilt player starts from an
        // unprepared state.
        myOverlayImage.setVisibility(View.VISIBLE);

        //Load media details asynchronously
        doMediaPlayerVolley(new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject mediaDependentData = null;
                JSONArray mediaDataArray = null;
                String currentMedia, relatedMedia, media_cover;

                try {
                    currentMedia = result.getString("currentMedia");
                    mediaDataArray = new JSONArray(currentMedia);
                    // Only the first element of the "currentMedia" array is used. An empty array,
                    // or any missing key up to "media_cover", throws, and nothing after it runs,
                    // so no player is built.
                    mediaDependentData = mediaDataArray.getJSONObject(0);

                    videoMediaURL = mediaDependentData.getString("media_url_link");
                    media_synopsis = mediaDependentData.getString("media_synopsis");
                    videoType = mediaDependentData.getString("media_video_type");
                    videoPlacelogo = mediaDependentData.getString("media_place_logo");

                    media_post_date = mediaDependentData.getString("postDate");
                    media_pack_name = mediaDependentData.getString("pack_name");
                    media_views = mediaDependentData.getString("media_views");
                    media_votes_up = mediaDependentData.getString("media_votes_up");
                    media_votes_down = mediaDependentData.getString("media_votes_down");
                    allow_curr_user = mediaDependentData.getString("allowCurrUser");
                    isAudio = mediaDependentData.getString("media_is_audio");
                    // This media_cover is a local variable that hides the field, so the field
                    // keeps the value from the intent payload.
                    media_cover = mediaDependentData.getString("media_cover");

                    mediaViews.setText(media_views);
                    mediaPostDate.setText(media_post_date);
                    mediaPackage.setText(media_pack_name);
                    mediaVotesUp.setText(media_votes_up);
                    mediaVotesDown.setText(media_votes_down);
                    mediaSynopsis.setText(media_synopsis);

                    myOverlayImage.setImageURI(Uri.parse(media_cover));

                    // The player is built first because initFullscreenButton looks up the
                    // controller inside playerView, which initializePlayer assigns. Related media
                    // comes last, so a missing "relatedMedia" key does not stop playback.
                    initializePlayer();
                    initFullscreenDialog();
                    initFullscreenButton();

                    relatedMedia = result.getString("relatedMedia");
                    displayRecommendedMedia(relatedMedia);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases the player after the default back handling. The null check matters because
        // onPause may already have released it.
        if (player != null) stopPlayer();
    }

    @Override
    protected  void onStop() {
        super.onStop();
        // onPause normally releases the player before this runs, so the check usually finds null.
        if (player != null) stopPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        activityPaused();
        MyApplicationClass.activityPaused();

        // The window and position must be read before stopPlayer releases the player and clears
        // the field. Math.max clamps a negative content position to 0.
        if (player != null){
            mResumeWindow = playerView.getPlayer().getCurrentWindowIndex();
            mResumePosition = Math.max(0, playerView.getPlayer().getContentPosition());
            stopPlayer();
        }
        // The dialog is closed whenever it exists, even if it is not showing, so the player view
        // goes back into main_media_frame and the screen returns to portrait.
        if (mFullScreenDialog != null) closeFullscreenDialog();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the values recorded by the last onPause before calling super, which saves the
        // rest of the activity state.
        outState.putInt(STATE_RESUME_WINDOW, mResumeWindow);
        outState.putLong(STATE_RESUME_POSITION, mResumePosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, mExoPlayerFullscreen);

        super.onSaveInstanceState(outState);
    }

    /**
     * A non-null player means a details reply has already set allow_curr_user. Any value other
     * than "0" plays; "0" keeps the player paused and shows the authorization panel and the buy
     * button. Either way the pause control replaces the play control. Called by the play button,
     * by playOttMedia when the activity is visible, and by the error retry.
     */
    public void startPlayer(){
        if (player != null) {

            if (!allow_curr_user.equals("0")) { //User may stream this media
                player.setPlayWhenReady(true);
                authorizeVideo.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
            }else{ //Otherwise offer authorization and purchase
                player.setPlayWhenReady(false);
                authorizeVideo.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
            }
            togglePause.setVisibility(View.VISIBLE);
            togglePlay.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses without releasing, so the current position and buffered data are kept.
     */
    private void pausePlayer(){
        if (player != null) {
            player.setPlayWhenReady(false);
            togglePause.setVisibility(View.GONE);
            togglePlay.setVisibility(View.VISIBLE);
        }
    }

    private void replayPlayer(){
        // Does nothing while onPause has released the player; the next details reply builds one.
        if (player == null) return;
        // Restarts from position 0 of mResumeWindow, the window index recorded by the last onPause
        // or restored from the bundle.
        player.seekTo(mResumeWindow, 0);
        player.setPlayWhenReady(true);
        togglePause.setVisibility(View.VISIBLE);
        toggleReplay.setVisibility(View.GONE);
    }

    /**
     * Callers must check that player is non-null first. Setting the field to null is what the
     * other methods test to tell that the player has been released.
     */
    private void stopPlayer(){
        player.setPlayWhenReady(false);
        player.release();
        player = null;
    }

    private void initFullscreenDialog() {
        // A back press inside the dialog first moves the player view back into the activity and
        // returns to portrait, then the dialog's default back handling runs.
        mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            public void onBackPressed() {
                if (mExoPlayerFullscreen)
                    closeFullscreenDialog();
                super.onBackPressed();
            }
        };
    }

    private void openFullscreenDialog() {
        //Landscape while in fullscreen
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if(videoPlacelogo.equals("1")){
            playerLogo.setVisibility(View.VISIBLE);
        }

        ((ViewGroup) playerView.getParent()).removeView(playerView);
        mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
    }

    private void closeFullscreenDialog() {
        //Back to portrait when leaving fullscreen
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        playerLogo.setVisibility(View.GONE);

        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((FrameLayout) findViewById(R.id.main_media_frame)).addView(playerView);
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_expand));
    }

    /**
     * Finds the fullscreen icon and button inside the player's controller layout; this needs
     * playerView, so it runs only after initializePlayer. Each tap toggles on
     * mExoPlayerFullscreen.
     */
    private void initFullscreenButton() {
        PlayerControlView controlView = playerView.findViewById(R.id.exo_controller);
        mFullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
        mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mExoPlayerFullscreen)
                    openFullscreenDialog();
                else
                    closeFullscreenDialog();
            }
        });
    }

    //=================================================================================
    //====================================== GENERAL CALLS ============================
    //Callback delivering the media details response
    private interface VolleyCallback{
        /**
         * Called only when the details request succeeds. On an error only a toast is shown and no
         * player is built.
         */
        void onSuccess(JSONObject result);
    }

    private void doMediaPlayerVolley(final VolleyCallback callback){
        // The body is a flat JSON object, for example {"appToken": token, "installId": id,
        // "mediaDetails": "12-3-5"}. loggedToken, appInstallId, urlsGetMedia and retryPolicy are
        // inherited fields.
        Map<String, String> params = new HashMap<>();
        params.put(KEY_TOKEN_ID, loggedToken);
        params.put("installId", appInstallId);
        params.put(KEY_MEDIA_DETAILS, clickTags);

        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, urlsGetMedia, parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                });
        jsonRequest.setRetryPolicy(retryPolicy);
        // The request goes on the shared queue from MySingleton, and its listeners run on the main
        // thread, where they may touch views.
        MySingleton.getInstance(this).addToRequestQueue(jsonRequest);
    }

    /************************************************************************************************************************************
     * Exo player
     ***********************************************************************************************************************************/
    private void initializePlayer() {
        // After a recreation that started in fullscreen, the player view is moved into the dialog
        // again before the player is built.
        if (mExoPlayerFullscreen) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
            mFullScreenDialog.show();
        }

        String packageName = getApplicationContext().getApplicationInfo().packageName;
        // Passed as the factory's cross-protocol redirect flag, so redirects between http and
        // https are followed instead of failing.
        boolean allowCrossDomainRedirects = true; //No error on redirects - True for allow

        String userAgent = Util.getUserAgent(this, packageName);
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, allowCrossDomainRedirects );

        // Wraps the HTTP factory so that http(s) URIs use it, while file, asset and content URIs
        // are handled by the default factory.
        dataSourceFactory = new DefaultDataSourceFactory(this, null, httpDataSourceFactory);

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        LoadControl loadControl = new DefaultLoadControl();

        // The bandwidth estimate steers adaptive track selection between the stream's quality
        // variants.
        TrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);

        // A player from an earlier details reply is released before it is replaced.
        if (player != null) stopPlayer();
        // The listener updates the controls and retries once on a playback error.
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
        player.addListener(new PlayerEventListener());

        // playerView is looked up once and reused for every player built later.
        if (playerView == null) {
            playerView = findViewById(R.id.exoplayer);
        }
        playOttMedia(videoMediaURL, videoType);
    }

    private void playOttMedia(String ottMediaUrl, String type) {
        Uri mediaUri = Uri.parse(ottMediaUrl);
        // The type string from the reply picks the source: "1" HLS, "2" DASH, "3" SmoothStreaming,
        // and anything else, including null-safe values such as "0", a progressive file read by
        // extractors.
        if (type.equals("1")){
            videoSource = new HlsMediaSource.Factory(
                    dataSourceFactory).createMediaSource(mediaUri);
        }else if (type.equals("2")){
            videoSource = new DashMediaSource.Factory(
                    dataSourceFactory).createMediaSource(mediaUri);
        }else if (type.equals("3")){
            videoSource = new SsMediaSource.Factory(
                    dataSourceFactory).createMediaSource(mediaUri);
        }else {
            videoSource = new ExtractorMediaSource.Factory(
                    dataSourceFactory).createMediaSource(mediaUri);
        }

        //Listener for media source events
        videoSource.addEventListener(defHandler, new MediaSourceEventListener() {
            // Every callback in this listener is empty; source events reach the handler but change
            // nothing.
            @Override
            public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                      LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            }

            @Override
            public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                        LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            }

            @Override
            public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                       LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            }

            @Override
            public void onLoadError(final int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                    LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            }

            @Override
            public void onUpstreamDiscarded(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) { }

            @Override
            public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) { }

            @Override
            public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) { }

            @Override
            public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) { }

            @Override
            public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) { }
        });

        // The view is attached before prepare, and the seek and start come after it, so the first
        // frame renders into this view.
        playerView.setPlayer(player);
        playerView.requestFocus();
        player.prepare(videoSource);
        // C.INDEX_UNSET is -1, so the default window 0 counts as a resume point.
        boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
        // For media_type "6", C.TIME_UNSET asks the player to seek to the current window's default
        // position and ignores the saved one.
        if (media_type.equals("6")){
            player.seekTo(C.TIME_UNSET);
        } else {
            if (haveResumePosition) player.seekTo(mResumeWindow, (int)mResumePosition);
        }
        // A new player does not play on its own, so if either visibility flag is false the media
        // stays prepared and paused until the play control is tapped.
        if (activityVisible && MyApplicationClass.isActivityVisible()) startPlayer();
    }

    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onLoadingChanged(boolean isLoading) { }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }

        @Override
        public void onSeekProcessed() { }

        @Override
        public void onRepeatModeChanged(int repeatMode) { }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }

        @Override
        public void onPositionDiscontinuity(int reason) { }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }

        /**
         * The states are ordered IDLE, BUFFERING, READY, ENDED. BUFFERING shows the spinner alone;
         * READY shows pause and hides the spinner. ENDED first takes the else branch, then the
         * block below hides both controls and shows only replay.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The library states are IDLE, BUFFERING, READY and ENDED, in that order. Below READY
            // the spinner replaces both play and pause.
            if (playbackState < Player.STATE_READY) {
                togglePause.setVisibility(View.GONE);
                togglePlay.setVisibility(View.GONE);
                mSpinner.setVisibility(View.VISIBLE);
            }else {
                togglePause.setVisibility(View.VISIBLE);
                mSpinner.setVisibility(View.GONE);
            }
            if (playbackState == Player.STATE_ENDED){
                togglePause.setVisibility(View.GONE);
                togglePlay.setVisibility(View.GONE);
                toggleReplay.setVisibility(View.VISIBLE);
            }

            // For audio the cover stays visible during playback; only video hides it once READY.
            if (playbackState == Player.STATE_READY && isAudio.equals("0")) {
                myOverlayImage.setVisibility(View.GONE);
            }
            // Reaching READY again re-arms the single retry in onPlayerError.
            if (playbackState == Player.STATE_READY) playerErrorRetried = false;
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // A playback error stops, re-prepares the same source and resumes playback as
            // startPlayer allows. A second error before playback is ready again only stops, so a
            // link that keeps failing is not retried without end.
            player.stop();
            // The retry reuses the videoSource built by playOttMedia, on the same player instance.
            if (!playerErrorRetried) {
                playerErrorRetried = true;
                player.prepare(videoSource);
                startPlayer();
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) { }
    }
    /************************************************************************************************************************************
     * Exo player end
     ***********************************************************************************************************************************/

    //====================================== MEDIA VOTES ======================================+
    private void doMediaVoteVolley(String vote){
        Map<String, String> params = new HashMap<>();
        params.put(KEY_TOKEN_ID, loggedToken);
        params.put("installId", appInstallId);
        params.put(KEY_MEDIA_DETAILS, clickTags);
        params.put(KEY_MEDIA_VOTE, String.valueOf(vote));

        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, urlsVoteMedia, parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            media_votes_up = response.getString("media_votes_up");
                            media_votes_down = response.getString("media_votes_down");
                            String myvote = response.getString("myvote");

                            mediaVotesUp.setText(media_votes_up);
                            mediaVotesDown.setText(media_votes_down);

                            Toast.makeText(getApplicationContext(), "Thanks for your love! ", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                });
        jsonRequest.setRetryPolicy(retryPolicy);
        MySingleton.getInstance(this).addToRequestQueue(jsonRequest);
    }

    //============================ Display gridview on MediaPlayer ================================
    private void displayRecommendedMedia(String relatedMedia){
        // myListener is an inherited field; the grid adapter gets it to handle taps on related
        // items.
        myListener = new MyClickListener();
        JSONObject mediaSliderObject;
        String sliderData;

        try {
            // relatedMedia is itself a JSON object in string form, and its "sliderData" string is
            // handed to the adapter together with the inherited image base URL.
            mediaSliderObject = new JSONObject(relatedMedia);
            sliderData = mediaSliderObject.getString("sliderData");

            gridView = findViewById(R.id.gridview);
            gridAdapter = new MyGridAdapter(this, sliderData, globalUrlMediaImages, myListener);
            gridView.setAdapter(gridAdapter);

            // Scrolls back to the top, because filling the grid can shift the scroll position.
            scrollView.smoothScrollTo(0, 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
