// Stand-in for the Stripe Android SDK (not served here).
package com.stripe.android;

import android.content.Context;

public class PaymentConfiguration {

    private static PaymentConfiguration instance;
    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public static void init(Context context, String publishableKey) {
        instance = new PaymentConfiguration(publishableKey);
    }

    public static PaymentConfiguration getInstance(Context context) {
        // Null before init, where Stripe's own throws.
        return instance;
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
