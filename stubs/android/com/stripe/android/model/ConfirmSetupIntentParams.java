// Stand-in for the Stripe Android SDK (not served here).
package com.stripe.android.model;

public class ConfirmSetupIntentParams {

    public final PaymentMethodCreateParams paymentMethodCreateParams;
    public final String clientSecret;

    private ConfirmSetupIntentParams(PaymentMethodCreateParams paymentMethodCreateParams, String clientSecret) {
        this.paymentMethodCreateParams = paymentMethodCreateParams;
        this.clientSecret = clientSecret;
    }

    public static ConfirmSetupIntentParams create(PaymentMethodCreateParams paymentMethodCreateParams, String clientSecret) {
        return new ConfirmSetupIntentParams(paymentMethodCreateParams, clientSecret);
    }
}
