// Stand-in for the Stripe Android SDK (not served here).
package com.stripe.android.model;

public interface StripeIntent {

    Status getStatus();

    enum Status {
        Canceled, Processing, RequiresPaymentMethod, Succeeded
    }
}
