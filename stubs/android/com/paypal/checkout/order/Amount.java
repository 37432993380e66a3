// Stand-in for the PayPal checkout SDK (not served here): no order is placed, so nothing is kept.
package com.paypal.checkout.order;

import com.paypal.checkout.createorder.CurrencyCode;

public final class Amount {

    public static final class Builder {
        public Builder currencyCode(CurrencyCode currencyCode) {
            return this;
        }

        public Builder value(String value) {
            return this;
        }

        public Amount build() {
            return new Amount();
        }
    }
}
