/*
 * Runs a two-step purchase panel inside the host MediaPlayer activity, which supplies the token,
 * install id, media id, endpoint, retry policy and localized strings. When the view is created,
 * fetchPayData posts req_type "1" and, on status "00", fills in the title, thumbnail, wallet
 * balance and a spinner of charge options. Choosing an option stores its charge_id, and the pay
 * button calls sendPayData, which posts req_type "2" with that id. The reply either unlocks
 * playback, opens a payment web page or shows the server's message. Closing hides the host's
 * fragment frame and re-enables the host's buy button.
 */
package com.solralia.firstapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends Fragment {

    private FrameLayout buyFragFrame;
    private Button payButton;
    private String charge_id;

    private LinearLayout spinnerWrap;
    private Spinner priceListSpinner;

    private List<String> priceList;

    private LinearLayout payPackagewrap;

    private TextView payMediaTitle;
    private SimpleDraweeView payMediaImg;
    private TextView payMediaCategory;

    private TextView bundleTitle,bundlePriceTitle,bundleName;

    private TextView accBalanceName,accBalanceAmount,fragTitle;

    private MediaPlayer myActivity;
    private JSONObject languageSessionObject;

    private TextView spinnerText,errorWrapPay;

    private SimpleDraweeView mSpinner;


    public PaymentFragment() {
    }

    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }

    /**
     * A spinner entry whose toString gives the visible label, so ArrayAdapter shows charge_name
     * while tag keeps the matching charge_id.
     */
    public class StringWithTag {
        public String string;
        public String tag;

        public StringWithTag(String string, String tag) {
            this.string = string;
            this.tag = tag;
        }

        @Override
        public String toString() {
            return string;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before onCreateView.
        priceList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View buyFragmentView = inflater.inflate(R.layout.fragment_payment, container, false);
        ImageView closeButton = buyFragmentView.findViewById(R.id.closePayFragment);


        payMediaTitle = buyFragmentView.findViewById(R.id.payMediaTitle);
        payMediaCategory = buyFragmentView.findViewById(R.id.payMediaCategory);
        payMediaImg = buyFragmentView.findViewById(R.id.payMediaThumb);
        priceListSpinner =  buyFragmentView.findViewById(R.id.bundlePriceList);



        bundleTitle = buyFragmentView.findViewById(R.id.bundleTitle);
        bundleName = buyFragmentView.findViewById(R.id.bundleName);
        bundlePriceTitle = buyFragmentView.findViewById(R.id.bundlePriceTitle);

        accBalanceName = buyFragmentView.findViewById(R.id.accBalanceName);
        accBalanceAmount = buyFragmentView.findViewById(R.id.accBalanceAmount);
        fragTitle = buyFragmentView.findViewById(R.id.fragTitle);
        payButton =  buyFragmentView.findViewById(R.id.buySubscriptionButton);

        spinnerText =  buyFragmentView.findViewById(R.id.spinnerText);
        payPackagewrap =  buyFragmentView.findViewById(R.id.payPackagewrap);
        spinnerWrap =  buyFragmentView.findViewById(R.id.spinnerWrap);

        mSpinner =  buyFragmentView.findViewById(R.id.sdvImage3);

        errorWrapPay =  buyFragmentView.findViewById(R.id.errorWrapPay);

        // Fresco plays the loading animation on its own because auto-play is set on the
        // controller.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("res:///2131231241"))
                .build();
        mSpinner.setController(controller);



        // The cast ties this fragment to MediaPlayer hosts; its fields are read in both requests
        // and in the close handler.
        myActivity = (MediaPlayer) getActivity();

        languageSessionObject = myActivity.languageSessionObject;

        // Looked up on the activity, not on this fragment's view, because the close and success
        // paths hide the whole container.
        buyFragFrame =  myActivity.findViewById(R.id.paymentFragContainer);

        try {
            // A missing key only skips this label; the rest of setup still runs.
            spinnerText.setText(languageSessionObject.getString("popSpinnerLoading"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        priceListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                StringWithTag selectItem;
                selectItem = (StringWithTag) parent.getItemAtPosition(position);

                // This is the only place charge_id is set; sendPayData posts whatever value it
                // holds when the button is pressed.
                charge_id = selectItem.tag;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });




        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Frame Container
                buyFragFrame.setVisibility(View.GONE);
                // The host's buy button is re-enabled here so the panel can be opened again.
                myActivity.buyButton.setEnabled(true);
            }
        });



        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled until a reply arrives, to stop repeat payment requests; the success
                // listener of sendPayData turns it back on.
                payButton.setEnabled(false);

                try {
                    spinnerText.setText(languageSessionObject.getString("popSpinnerSending"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sendPayData();

            }
        });




        // Starts loading as soon as the view exists; the loading overlay stays up until a "00"
        // reply.
        fetchPayData();


        return buyFragmentView;
    }


    private void fetchPayData() {

        Map<String, String> params = new HashMap<>();
        params.put("appToken", myActivity.loggedToken);
        params.put("installId",myActivity.appInstallId);
        params.put("media_id",myActivity.media_id);
        // req_type "1" marks this post to urlsPayUrl as the details query; sendPayData sends "2"
        // to the same URL.
        params.put("req_type","1");


        JSONObject jsonDataToPost = new JSONObject(params);

        JsonObjectRequest fetchRequest = new JsonObjectRequest(Request.Method.POST, myActivity.urlsPayUrl, jsonDataToPost, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Malipo Response frag",response.toString());

                try {
                    String status = response.getString("status");

                    // Only "00" fills the panel and swaps the loading overlay for the package
                    // view; any other status leaves the overlay showing.
                    if (status.equals("00")) {

                        try {

                            String title = response.getString("title");
                            String cat = response.getString("cat");
                            // "packs" and "packPrice" come as strings of JSON and are parsed again
                            // below as an object and an array.
                            String packs = response.getString("packs");
                            String price = response.getString("packPrice");
                            String wallet = response.getString("wallet");
                            String imgLink = response.getString("thumb");

                            Uri thumbImage = Uri.parse(imgLink);

                            JSONObject paymentsObj = new JSONObject(packs);

                            String packName = paymentsObj.getString("pack_name");

                            payMediaTitle.setText(title);
                            payMediaCategory.setText(cat);
                            payMediaImg.setImageURI(thumbImage);
                            accBalanceAmount.setText(wallet);

                            bundleTitle.setText(languageSessionObject.getString("payPopPackage"));
                            bundlePriceTitle.setText(languageSessionObject.getString("payPopTitle"));
                            accBalanceName.setText(languageSessionObject.getString("payPopBalance"));
                            fragTitle.setText(languageSessionObject.getString("payPopPrice"));

                            payButton.setText(languageSessionObject.getString("payPopConfirmMalipo"));

                            bundleName.setText(packName);

                            JSONArray packagesArray = new JSONArray(price);

                            List<StringWithTag> pricesList = new ArrayList<StringWithTag>();

                            // Each price entry becomes one spinner item; for example
                            // {"charge_id":"5","charge_name":"Weekly"} shows "Weekly" and
                            // selecting it sets charge_id to "5".
                            for (int i = 0; i < packagesArray.length(); i++) {
                                JSONObject jsonObject = packagesArray.getJSONObject(i);
                                String charge_id = jsonObject.getString("charge_id");
                                String charge_name = jsonObject.getString("charge_name");

                                pricesList.add(new StringWithTag(charge_name, charge_id));

                            }

                            ArrayAdapter<StringWithTag> spinnerArrayAdapter = new ArrayAdapter<StringWithTag>(getContext(), R.layout.spinner_item, pricesList);

                            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            priceListSpinner.setAdapter(spinnerArrayAdapter);



                        } catch (JSONException e) {
                            // Something went wrong!
                            e.printStackTrace();
                        }

                        // These run after the inner catch, so a partly filled panel is still
                        // revealed when a field is missing.
                        payPackagewrap.setVisibility(View.VISIBLE);
                        spinnerWrap.setVisibility(View.GONE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Reached for every successful HTTP reply, whatever its status, so the button is
                // usable again.
                payButton.setEnabled(true);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),error.toString(),Toast.LENGTH_SHORT).show();
                payButton.setEnabled(true);

            }
        });

        // The host's retry policy is shared by both requests.
        fetchRequest.setRetryPolicy(myActivity.retryPolicy);
        MySingleton.getInstance(getActivity()).addToRequestQueue(fetchRequest);
    }

    private void sendPayData() {

        Map<String, String> params = new HashMap<>();
        params.put("appToken", myActivity.loggedToken);
        params.put("installId",myActivity.appInstallId);
        params.put("media_id",myActivity.media_id);
        // charge_id comes from the spinner listener.
        params.put("charge_id",charge_id);
        params.put("req_type","2");


        JSONObject jsonDataToPost = new JSONObject(params);
        // The overlay covers the panel until one of the listeners below hides it.
        spinnerWrap.setVisibility(View.VISIBLE);



        JsonObjectRequest payRequest = new JsonObjectRequest(Request.Method.POST, myActivity.urlsPayUrl, jsonDataToPost, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String status = response.getString("status");
                    // "msg" is read before the status check, so a reply without it throws here and
                    // none of the three branches runs.
                    String msg = response.getString("msg");


                    // "11" means access was granted: the host's flag is set before startPlayer is
                    // called, and the purchase panel is then hidden.
                    if(status.equals("11")){

                        myActivity.allow_curr_user = "1";

                        myActivity.startPlayer();

                        buyFragFrame.setVisibility(View.GONE);

                    }
                    else if(status.equals("07")){

                        String pay = response.getString("pay");

                        Intent paymentIntent = new Intent(myActivity.getApplicationContext(), WebClientActivity.class);
                        paymentIntent.putExtra("purExtraData", pay);
                        startActivity(paymentIntent);

                    }
                    else {

                        // Any other status keeps the panel open and shows the server's text.
                        errorWrapPay.setVisibility(View.VISIBLE);
                        errorWrapPay.setText(msg);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after every parsed or failed reply, so the button and overlay are reset
                // even after a JSON error.
                payButton.setEnabled(true);
                spinnerWrap.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the overlay is hidden and the error text is shown as a toast.
                spinnerWrap.setVisibility(View.GONE);
                Toast.makeText(getContext(),error.toString(),Toast.LENGTH_SHORT).show();

            }
        });

        payRequest.setRetryPolicy(myActivity.retryPolicy);
        MySingleton.getInstance(getActivity()).addToRequestQueue(payRequest);

    }

}
