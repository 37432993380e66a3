// Stand-in for the Stripe Android SDK (not served here). It charges nothing: a confirmation goes
// through PaymentRelayActivity back to onActivityResult, and onPaymentResult/onSetupResult then
// report the status that outcome gives, which is never Succeeded.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.PaymentRelayActivity;

public class Stripe {

    public static final int PAYMENT_REQUEST_CODE = 50000;
    public static final int SETUP_REQUEST_CODE = 50001;
    private static final String EXTRA_CLIENT_SECRET = "client_secret";
    private static final String EXTRA_PAYMENT_METHOD = "payment_method";

    /** Decides how a confirmation ends. */
    public interface Outcome {
        StripeIntent.Status statusOf(String clientSecret);
    }

    /** Unpaid. Only a test may put another Outcome here. */
    public static Outcome outcome = clientSecret -> StripeIntent.Status.RequiresPaymentMethod;

    /**
     * Context and publishable key are ignored; nothing is sent to Stripe.
     */
    public Stripe(Context context, String publishableKey) {
    }

    public void confirmPayment(Activity activity, ConfirmPaymentIntentParams params) {
        activity.startActivityForResult(relay(activity, params.clientSecret, params.paymentMethodId),
                PAYMENT_REQUEST_CODE);
    }

    public void confirmPayment(Fragment fragment, ConfirmPaymentIntentParams params) {
        fragment.startActivityForResult(relay(fragment.requireContext(), params.clientSecret,
                params.paymentMethodId), PAYMENT_REQUEST_CODE);
    }

    public void confirmSetupIntent(Activity activity, ConfirmSetupIntentParams params) {
        String number = params.paymentMethodCreateParams.card.number;
        // Stripe would return its own id; here it is built from the last four digits, so
        // 4242424242424242 gives pm_card_4242.
        activity.startActivityForResult(relay(activity, params.clientSecret,
                "pm_card_" + number.substring(number.length() - 4)), SETUP_REQUEST_CODE);
    }

    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null) {
            return false;
        }
        String clientSecret = data.getStringExtra(EXTRA_CLIENT_SECRET);
        String id = clientSecret == null ? null : clientSecret.split("_secret_")[0];
        // Status comes from outcome rather than Stripe's servers; pi_1_secret_x yields id pi_1.
        callback.onSuccess(new PaymentIntentResult(new PaymentIntent(id, outcome.statusOf(clientSecret))));
        return true;
    }

    public boolean onSetupResult(int requestCode, Intent data, ApiResultCallback<SetupIntentResult> callback) {
        if (requestCode != SETUP_REQUEST_CODE || data == null) {
            return false;
        }
        callback.onSuccess(new SetupIntentResult(new SetupIntent(data.getStringExtra(EXTRA_PAYMENT_METHOD),
                outcome.statusOf(data.getStringExtra(EXTRA_CLIENT_SECRET)))));
        return true;
    }

    private static Intent relay(Context context, String clientSecret, String paymentMethodId) {
        return new Intent(context, PaymentRelayActivity.class)
                .putExtra(EXTRA_CLIENT_SECRET, clientSecret)
                .putExtra(EXTRA_PAYMENT_METHOD, paymentMethodId);
    }
}
