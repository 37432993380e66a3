// Stand-in for the Stripe Android SDK (not served here). Nothing is sent anywhere, so only the
// card number is kept (its last four digits name the payment method).
package com.stripe.android.model;

public class PaymentMethodCreateParams {

    public final Card card;

    private PaymentMethodCreateParams(Card card) {
        this.card = card;
    }

    public static PaymentMethodCreateParams create(Card card, PaymentMethod.BillingDetails billingDetails) {
        return new PaymentMethodCreateParams(card);
    }

    public static class Card {

        public final String number;

        public Card(String number) {
            this.number = number;
        }
    }
}
