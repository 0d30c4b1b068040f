/*
 * Stand-in for Razorpay's checkout SDK (com.razorpay), billing that can't be had here. It takes
 * no payment: a checkout answers unpaid (cancelled) unless a test's own call has set the payment
 * that the next checkout answers with.
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Checkout {
    /** Razorpay's code for a checkout the user closed without paying. */
    public static final int PAYMENT_CANCELED = 0;

    private static String nextPaymentId;

    /**
     * For tests only: the next checkout answers paid with this payment id (once).
     */
    public static void setNextPaymentId(String paymentId) {
        nextPaymentId = paymentId;
    }

    public static void preload(Context context) {
    }

    public void setImage(int drawable) {
    }

    public void setKeyID(String keyId) {
    }

    /**
     * Answers the activity (a PaymentResultListener) at once: paid only with a payment set by a
     * test, else cancelled.
     */
    public void open(Activity activity, JSONObject options) {
        PaymentResultListener listener = (PaymentResultListener) activity;
        String paymentId = nextPaymentId;
        nextPaymentId = null;
        if (paymentId != null) {
            listener.onPaymentSuccess(paymentId);
        } else {
            listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled");
        }
    }
}
