// Stand-in for the PayPal checkout SDK (not served here): no order is placed, so nothing is kept.
package com.paypal.checkout.order;

import com.paypal.checkout.createorder.OrderIntent;

import java.util.List;

public final class OrderRequest {

    public static final class Builder {
        public Builder intent(OrderIntent intent) {
            return this;
        }

        public Builder purchaseUnitList(List<PurchaseUnit> purchaseUnits) {
            return this;
        }

        public OrderRequest build() {
            return new OrderRequest();
        }
    }
}
