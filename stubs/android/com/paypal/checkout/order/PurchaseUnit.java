// Stand-in for the PayPal checkout SDK (not served here): no order is placed, so nothing is kept.
package com.paypal.checkout.order;

public final class PurchaseUnit {

    public static final class Builder {
        public Builder amount(Amount amount) {
            return this;
        }

        public PurchaseUnit build() {
            return new PurchaseUnit();
        }
    }
}
