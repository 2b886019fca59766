/*
 * Runs the screen where a user either logs in or signs up, showing one of two forms at a time.
 * Texts come from languageSessionObject and the starting form from the "purExtraData" intent
 * extra. Each form builds a JSON body and hands it to doActivityVolleys, which posts it and reads
 * the server's verdict from a nested JSON string. A success code sends the user back to
 * StartActivity; any other code shows the server's message under the form that sent it.
 */
package com.solralia.firstapp;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends GlobalActivity {
    //global variables
    private String pageView ="0";
    private String startLang = "eng";

    //Lang Settings
    private  Button regLangEng,regLangSwa,userSignUp,userLogIn,regRedirectButton,logRedirectButton;
    private TextView regFormIntroText,regUserQuestion,newUserChooseLang,logUserQuestion,logFormIntroText;

    /**
     * ottAppLogin and ottAppSignUp are switched as a pair so that only one form is visible;
     * ottAppLang is looked up here but never switched in this class.
     */
    private TableLayout ottAppLang,ottAppSignUp,ottAppLogin;

    private EditText regUserFirstName,regUserLastName,regUserPhone,regUserEmail,regUserCard,logUserPhone;
    /**
     * These labels stay as the layout sets them until a request returns a non-success code; then
     * the label of the form that sent it is made visible and filled.
     */
    private TextView regErrors,logErrors;


    //country Codes
    private CountryCodePicker regCountryCode,logCountryCode;

    //hide system bars
    private View navigationBottom,navigationDrawer;
    private ScrollView appSignUpBackground;
    /**
     * Made visible when a request is built and set INVISIBLE by both the success and the error
     * callback, so it shows only while a request is in flight.
     */
    private SimpleDraweeView mSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_register);
        //call some basics
        doGeneralActions();


        // Must be assigned before the setOnClickListener calls further down, since both language
        // buttons share this single instance.
        langClickListener  = new LangClickListener();

        //set up some spinner for data load
        mSpinner = findViewById(R.id.sdvImage3);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("res:///"+R.drawable.loading_gold_ring))
                .build();
        mSpinner.setController(controller);

        //first lets get a few objects
        appSignUpBackground = findViewById(R.id.appSignUpBackground);
        navigationBottom = findViewById(R.id.signUpBottomNav);
        navigationDrawer = findViewById(R.id.navigationDrawerReg);

        regErrors = findViewById(R.id.regErrors);
        logErrors = findViewById(R.id.logErrors);

        //User Registration
        regUserFirstName = findViewById(R.id.regUserFirstName);
        regUserLastName =  findViewById(R.id.regUserLastName);
        regUserPhone =  findViewById(R.id.regUserPhone);
        regCountryCode = findViewById(R.id.regCountryCode);
        regUserEmail =  findViewById(R.id.regUserEmail);
        regUserCard  =  findViewById(R.id.regUserCard);
        userSignUp = findViewById(R.id.userSignUp);
        logUserQuestion = findViewById(R.id.logUserQuestion);
        logRedirectButton = findViewById(R.id.logRedirectButton);
        logFormIntroText = findViewById(R.id.logFormIntroText);
        logCountryCode = findViewById(R.id.logCountryCode);
        logUserPhone =  findViewById(R.id.logUserPhone);
        userLogIn = findViewById(R.id.userLogIn);
        regUserQuestion = findViewById(R.id.regUserQuestion);
        regRedirectButton = findViewById(R.id.regRedirectButton);
        regFormIntroText = findViewById(R.id.regFormIntroText);

        //layout views
        ottAppSignUp = findViewById(R.id.ottAppSignUp);
        ottAppLogin = findViewById(R.id.ottAppLogin);
        ottAppLang = findViewById(R.id.ottAppLang);

        //language Swaps
        regLangEng = findViewById(R.id.regLangEng);
        regLangSwa = findViewById(R.id.regLangSwa);
        newUserChooseLang = findViewById(R.id.newUserChooseLang);

        //set the localized texts
        try {
            // All lookups share one try block. A missing key throws at that line and skips every
            // later one. For example, if "userSignUp" is absent, the lines from logUserQuestion
            // through regLangSwa keep their layout defaults.
            regFormIntroText.setText(languageSessionObject.getString("regFormIntroText"));
            regUserFirstName.setHint(languageSessionObject.getString("regUserFirstName"));
            regUserLastName.setHint(languageSessionObject.getString("regUserLastName"));
            regUserPhone.setHint(languageSessionObject.getString("regUserPhone"));
            regUserEmail.setHint(languageSessionObject.getString("regUserEmail"));
            regUserCard.setHint(languageSessionObject.getString("regUserCard"));
            userSignUp.setText(languageSessionObject.getString("userSignUp"));
            logUserQuestion.setText(languageSessionObject.getString("logUserQuestion"));
            logRedirectButton.setText(languageSessionObject.getString("logRedirectButton"));

            logFormIntroText.setText(languageSessionObject.getString("logFormIntroText"));
            logUserPhone.setHint(languageSessionObject.getString("logUserPhone"));

            userLogIn.setText(languageSessionObject.getString("userLogIn"));
            regUserQuestion.setText(languageSessionObject.getString("regUserQuestion"));
            regRedirectButton.setText(languageSessionObject.getString("regRedirectButton"));
            newUserChooseLang.setText(languageSessionObject.getString("newUserChooseLang"));
            regLangEng.setText(languageSessionObject.getString("regLangEng"));
            regLangSwa.setText(languageSessionObject.getString("regLangSwa"));

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("Lang Error", e.toString());
        }


        // Without extras, pageView keeps its default "0"; with extras, it takes whatever the
        // caller put under "purExtraData".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pageView = extras.getString("purExtraData");
        }

        // The shared bottom navigation and drawer are hidden on this screen.
        navigationBottom.setVisibility(View.GONE);
        navigationDrawer.setVisibility(View.GONE);

        //implement user Registration
        userSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                doUserRegistration();
            }
        });



        //show reg
        regRedirectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ottAppLogin.setVisibility(View.GONE);
                ottAppSignUp.setVisibility(View.VISIBLE);
            }
        });


        //show login
        logRedirectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ottAppLogin.setVisibility(View.VISIBLE);
                ottAppSignUp.setVisibility(View.GONE);
            }
        });


        //user login
        userLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUserLogin();
            }
        });

        //lang onClicks
        regLangEng.setOnClickListener(langClickListener);
        regLangSwa.setOnClickListener(langClickListener);


        //show based on registration
        if(pageView.equals("0")){
            ottAppLogin.setVisibility(View.VISIBLE);
            ottAppSignUp.setVisibility(View.GONE);
        }else{
            ottAppLogin.setVisibility(View.GONE);
            ottAppSignUp.setVisibility(View.VISIBLE);
        }


        //lets highlight the language
        if(userLang.equals("eng")){
            regLangEng.setTextColor(Color.parseColor("#ffa400"));
            regLangSwa.setTextColor(Color.parseColor("#282828"));
        }else{
            regLangEng.setTextColor(Color.parseColor("#282828"));
            regLangSwa.setTextColor(Color.parseColor("#ffa400"));
        }


    }



    @Override
    protected void onResume() {
        super.onResume();


    }

    //implement user login
    private void doUserLogin(){
        // Field text is sent as typed, with no local checks, so an empty phone box goes out as an
        // empty string. Checking it is left to the server.
        mSpinner.setVisibility(View.VISIBLE);
        final String recHttpUrl =  urlsLogin;

        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put("appToken",loggedToken);
        stringParams.put("installId",appInstallId);
        stringParams.put("logCountryCode",logCountryCode.getSelectedCountryCode());
        stringParams.put("logUserPhone",logUserPhone.getText().toString());
        JSONObject jsonObject = new JSONObject(stringParams);

        //lets fire Up the Volley Requests
        String postType = "log";
        // The "log" tag tells the shared response handler which wrapper key to read and which
        // error label to fill.
        doActivityVolleys(recHttpUrl,jsonObject,postType);


    }


    /**
     * Builds the sign-up body the same way as the login body, with the four text fields, the
     * picker's country code and the same appToken and installId. It then posts it under the "reg"
     * tag.
     */
    private void doUserRegistration(){
        mSpinner.setVisibility(View.VISIBLE);
        final String recHttpUrl =  urlsRegister;

        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put("appToken",loggedToken);
        stringParams.put("installId",appInstallId);
        stringParams.put("regUserFirstName",regUserFirstName.getText().toString());
        stringParams.put("regUserLastName",regUserLastName.getText().toString());
        stringParams.put("regCountryCode",regCountryCode.getSelectedCountryCode());
        stringParams.put("regUserPhone",regUserPhone.getText().toString());
        stringParams.put("regUserEmail",regUserEmail.getText().toString());
        stringParams.put("regUserCard",regUserCard.getText().toString());
        JSONObject jsonObject = new JSONObject(stringParams);

        //lets fire Up the Volley Requests
        String postType = "reg";
        doActivityVolleys(recHttpUrl,jsonObject,postType);


    }//end User registration Request




    //run volleys
    private void doActivityVolleys(String recHttpUrl, JSONObject jsonObject, final  String reqType){

        // A single request body and a single pair of callbacks serve both forms; reqType, captured
        // as final, is the only thing that tells them apart inside the callbacks.
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, recHttpUrl, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mSpinner.setVisibility(View.INVISIBLE);

                try {
                    String respondedDat="",errorCode,errorMessage;
                    // The reply holds a JSON string under "userLogin" or "userRegistration", not
                    // an object. It is parsed a second time on the next step to reach "error" and
                    // "errorMsg".
                    if(reqType.equals("log")) {
                        respondedDat = response.getString("userLogin");
                    }else{
                        respondedDat = response.getString("userRegistration");
                    }

                    JSONObject responseFromServerObject =  new JSONObject(respondedDat);
                    errorCode = responseFromServerObject.getString("error");
                    errorMessage = responseFromServerObject.getString("errorMsg");


                    // Either success code is accepted whatever form sent the request. For example,
                    // a login that returns "reg_000" still goes to StartActivity.
                    if(errorCode.equals("log_000") || errorCode.equals("reg_000")) {
                        //means navigate user back to the start
                        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                        //FLAG_ACTIVITY_CLEAR_TOP will clear all previous activity on the stack ,except this new one
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else{
                        //show error
                        if(reqType.equals("reg")){
                            regErrors.setVisibility(View.VISIBLE);
                            regErrors.setText(errorMessage);
                        }else {
                            logErrors.setVisibility(View.VISIBLE);
                            logErrors.setText(errorMessage);
                        }
                    }



                } catch (JSONException e) {
                    // A missing key or a malformed inner string ends here. The spinner is already
                    // hidden, but the user sees no message and the form stays as it was.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers timeouts, connection failures and non-2xx replies. The spinner is hidden
                // and the error's text is shown briefly in a toast.
                mSpinner.setVisibility(View.INVISIBLE);

                Toast.makeText(getApplicationContext(),"Unable Process:" + error.toString(),Toast.LENGTH_SHORT).show();

            }
        });

        // retryPolicy comes from the parent class; it sets the timeout and retry count for each
        // request.
        jsObjRequest.setRetryPolicy(retryPolicy);
        // The request is queued on the app-wide MySingleton queue, and the callbacks above run
        // when it completes.
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);


    }



    private LangClickListener langClickListener;
    //implement language swaps
    private class LangClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The language code is read from the tapped button's tag. If a button has no tag,
            // String.valueOf yields the text "null", and that is passed on.
            String lang =  String.valueOf(v.getTag());
            doLanguageSwitch(lang);
        }
    }




}
