// Stand-in for the Stripe Android SDK (not served here). Billing details are not sent anywhere.
package com.stripe.android.model;

public class PaymentMethod {

    public static class BillingDetails {

        public static class Builder {

            public Builder setName(String name) {
                return this;
            }

            public Builder setEmail(String email) {
                return this;
            }

            public Builder setPhone(String phone) {
                return this;
            }

            public BillingDetails build() {
                return new BillingDetails();
            }
        }
    }
}
