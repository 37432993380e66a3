// Stand-in for the PayPal checkout SDK (not served here).
package com.paypal.checkout.createorder;

public enum UserAction {
    PAY_NOW
}
