// Stand-in for the PayPal checkout SDK (not served here).
package com.paypal.checkout.config;

public enum Environment {
    SANDBOX
}
