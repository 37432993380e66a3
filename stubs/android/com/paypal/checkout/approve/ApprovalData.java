// Stand-in for the PayPal checkout SDK (not served here): what an approval carries. The stand-in
// never approves, so nothing makes one.
package com.paypal.checkout.approve;

public interface ApprovalData {
    String getOrderId();

    String getPayerId();

    Payer getPayer();

    interface Payer {
        String getUserId();
    }
}
