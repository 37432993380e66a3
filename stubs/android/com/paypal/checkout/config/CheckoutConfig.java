// Stand-in for the PayPal checkout SDK (not served here): the checkout's settings, which it ignores.
package com.paypal.checkout.config;

import android.app.Application;

import com.paypal.checkout.createorder.CurrencyCode;
import com.paypal.checkout.createorder.UserAction;

public final class CheckoutConfig {

    public CheckoutConfig(Application application, String clientId, Environment environment, CurrencyCode currencyCode,
                          UserAction userAction, String returnUrl) {
    }
}
