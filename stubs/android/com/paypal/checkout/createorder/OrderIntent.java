// Stand-in for the PayPal checkout SDK (not served here).
package com.paypal.checkout.createorder;

public enum OrderIntent {
    CAPTURE
}
