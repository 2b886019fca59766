/*
 * Opens the payments screen and checks that payment methods are laid out two per row, each with a
 * placeholder image. Tapping a method opens the web client at that method's payment page. The last
 * slot of the second row is empty and has no click handler.
 */
package com.solralia.firstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;
import org.junit.Test;

public class PaymentActivityTest extends AppTestBase {

    @Test
    public void paymentMethodsShowTwoToARowAndOpenTheirPaymentPage() throws Exception {
        PaymentActivity payment = openPayments();

        ViewGroup rows = payment.findViewById(R.id.ottPayments);
        assertEquals(2, rows.getChildCount());
        for (int id : new int[] {R.id.paymentItem1, R.id.paymentItem2}) {
            assertTrue(((SimpleDraweeView) rows.getChildAt(0).findViewById(id)).getHierarchy().hasPlaceholderImage());
        }
        rows.getChildAt(0).findViewById(R.id.paymentItem1).performClick();
        assertEquals("pay?method=mpesa", paymentUrl(nextStarted()));
        rows.getChildAt(0).findViewById(R.id.paymentItem2).performClick();
        assertEquals("pay?method=tigopesa", paymentUrl(nextStarted()));
        // A method stored without pay_ordering opens its page too.
        View card = rows.getChildAt(1).findViewById(R.id.paymentItem1);
        ((JSONObject) card.getTag()).remove("pay_ordering");
        // The method JSON sits in the view's tag and is read when clicked, so removing
        // pay_ordering after layout changes what the click handler sees.
        card.performClick();
        assertEquals("pay?method=card", paymentUrl(nextStarted()));
        View empty = rows.getChildAt(1).findViewById(R.id.paymentItem2);
        // performClick returns false when no listener ran, so the empty slot has none.
        assertFalse(empty.performClick());
    }

    private static String paymentUrl(Intent intent) {
        assertEquals(WebClientActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("purExtraData");
    }
}
