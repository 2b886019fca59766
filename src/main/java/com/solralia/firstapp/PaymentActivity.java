/*
 * Reads the saved start-session JSON and shows each entry of its "paymentMethods" list as a
 * clickable cover image, two per row, in the ottPayments container. onCreate parses the stored
 * string once, fills the rows and tags each image with its JSON entry. One shared click listener
 * reads that tag back and opens WebClientActivity with the entry's payment_url. Any JSON error
 * stops the build and is only logged.
 */
package com.solralia.firstapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends GlobalActivity {

    private String sessionData;
    private LinearLayout ottPayments;
    private PaymentsClickListener myPaymentListener;
    private String paymentMethods;
    private JSONObject sessionJsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        doGeneralActions();

        // The fallback "0" is not a JSON object, so when no session is stored the parse below
        // throws and no rows are added.
        sessionData = sharedPre.getString("jsonStartData","0");

        ottPayments = findViewById(R.id.ottPayments);
        myPaymentListener = new PaymentsClickListener();

        try {
            sessionJsonObject = new JSONObject(sessionData);
            // The "paymentMethods" value is read as a string and parsed a second time as an array,
            // so the server must send the array itself or a string holding array JSON.
            paymentMethods = sessionJsonObject.getString("paymentMethods");

            JSONArray paymentArray = new JSONArray(paymentMethods);

            SimpleDraweeView paymentItem1 = null;
            SimpleDraweeView paymentItem2 = null;

            // Declared outside the loop so the second item of a pair is placed in the row inflated
            // for the first.
            View paymentRow = null;

            // Payment methods are laid out two per row
            int row1 = 0;


            for (int i = 0; i < paymentArray.length(); i++) {
                JSONObject jsonObject = paymentArray.getJSONObject(i);
                String paymentId = jsonObject.getString("payment_id");
                String paymentImage = jsonObject.getString("payment_cover");
                String paymentMethod = jsonObject.getString("payment_method");
                String paymentUrl = jsonObject.getString("payment_url");

                // row1 alternates 0,1,0,1: items 0, 2, 4… inflate a new row into slot 1, and items
                // 1, 3, 5… fill slot 2 of that same row.
                if(row1 == 0){
                    paymentRow = getLayoutInflater().inflate(R.layout.activity_payments_rows, null, false);
                    paymentItem1 = paymentRow.findViewById(R.id.paymentItem1);

                    paymentItem1.setImageURI(paymentImage);
                    // The whole entry is stored on the view so the shared listener can read its
                    // URL without an index lookup.
                    paymentItem1.setTag(jsonObject);
                    paymentItem1.setOnClickListener(myPaymentListener);

                    row1 = 1;
                }else{
                    paymentItem2 = paymentRow.findViewById(R.id.paymentItem2);
                    paymentItem2.setImageURI(paymentImage);
                    paymentItem2.setTag(jsonObject);
                    paymentItem2.setOnClickListener(myPaymentListener);

                    // A row is attached only once both of its slots are filled.
                    ottPayments.addView(paymentRow);
                    row1 = 0;
                }

            }

            // Add the last, half-filled row
            if (row1 == 1) {
                // With an odd count, for example 3 methods, items 0 and 1 fill and attach row A,
                // item 2 starts row B, the loop ends with row1 == 1, and row B is attached here
                // with slot 2 left empty.
                ottPayments.addView(paymentRow);
            }

        } catch (JSONException e) {
            // A bad entry stops the loop there; rows already attached stay on screen.
            Log.d("Pay Array Error",e.toString());
            e.printStackTrace();
        }

    }

    /**
     * One instance serves every cover image; it tells them apart only by each view's tag.
     */
    private class PaymentsClickListener  implements View.OnClickListener  {

        @Override
        public void onClick(View v) {
            // The cast depends on onCreate having tagged every clicked view with its JSONObject.
            JSONObject paymentJsonTag = (JSONObject) v.getTag();

            try {
                // If any of these keys but pay_ordering is absent, JSONException is thrown and
                // caught below, and no page opens.
                String paymentImage = paymentJsonTag.getString("payment_cover");
                String paymentUrl = paymentJsonTag.getString("payment_url");
                String payOrdering = paymentJsonTag.optString("pay_ordering");
                String paymentMethod = paymentJsonTag.getString("payment_method");

                Intent purchaseIntent = new Intent(getApplicationContext(), WebClientActivity.class);
                // The URL goes under "purExtraData", the same key PaymentFragment uses when it
                // opens WebClientActivity.
                purchaseIntent.putExtra("purExtraData", paymentUrl);
                startActivity(purchaseIntent);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
