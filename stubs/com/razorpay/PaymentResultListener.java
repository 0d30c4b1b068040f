/*
 * Stand-in for Razorpay's checkout SDK (com.razorpay), billing that can't be had here: the
 * activity that opens a checkout hears its outcome through this.
 */
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String response);
}
