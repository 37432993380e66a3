// Stand-in for the Stripe Android SDK (not served here).
package com.stripe.android.model;

/**
 * Holds only method id and status, unlike Stripe's.
 */
public class SetupIntent implements StripeIntent {

    private final String paymentMethodId;
    private final Status status;

    public SetupIntent(String paymentMethodId, Status status) {
        this.paymentMethodId = paymentMethodId;
        this.status = status;
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
