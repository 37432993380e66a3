// Stand-in for the Stripe Android SDK (not served here).
package com.stripe.android.model;

public class ConfirmPaymentIntentParams {

    public final String paymentMethodId;
    public final String clientSecret;

    private ConfirmPaymentIntentParams(String paymentMethodId, String clientSecret) {
        this.paymentMethodId = paymentMethodId;
        this.clientSecret = clientSecret;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodId(String paymentMethodId, String clientSecret) {
        return new ConfirmPaymentIntentParams(paymentMethodId, clientSecret);
    }
}
