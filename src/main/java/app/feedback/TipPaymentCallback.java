/*
 * Routes the server's reply to FeedbackFragment.sendTip to the matching payment step and keeps the
 * tip amount for PayPal. An HTML form or authorization URL opens PayStackPaymentActivity, whose
 * result FeedbackFragment.onActivityResult reads. Gateway type 14 starts PayPal checkout, while an
 * empty payment method or no Stripe instance goes straight to submitFeedback. Otherwise Stripe
 * confirms the payment intent. A false success flag either asks for a required param or shows an
 * error.
 */
package app.feedback;

import android.content.Intent;
import android.text.TextUtils;

import utils.AppLogger;
import utils.DialogUtils;
import utils.PayPalCheckout;

import com.jalnoria.eber.BaseActivity;
import com.jalnoria.eber.PayStackPaymentActivity;
import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.paypal.checkout.createorder.CurrencyCode;
import com.stripe.android.model.ConfirmPaymentIntentParams;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TipPaymentCallback implements Callback {
  final FeedbackFragment feedbackFragment;
  final double amount;

  TipPaymentCallback(FeedbackFragment feedbackFragment, double amount) {
    this.feedbackFragment = feedbackFragment;
    this.amount = amount;
  }

  @Override
  public void onResponse(Call call, Response response) {
    if (feedbackFragment.mainActivity.parseContent.isSuccessful(response)) {
      if (((CardsResponse) response.body()).isSuccess()) {
        // The HTML form is checked before the authorization URL, so a reply carrying both uses
        // request code 334.
        if (!TextUtils.isEmpty(((CardsResponse) response.body()).getHtmlForm())) {
          Intent intent = new Intent(feedbackFragment.mainActivity, PayStackPaymentActivity.class);
          intent.putExtra("payu_html", ((CardsResponse) response.body()).getHtmlForm());
          feedbackFragment.startActivityForResult(intent, 334);
        } else if (!TextUtils.isEmpty(((CardsResponse) response.body()).getAuthorizationUrl
          ())) {

          Intent intent = new Intent(feedbackFragment.mainActivity, PayStackPaymentActivity.class);
          intent.putExtra("authorization_url", ((CardsResponse) response.body()).getAuthorizationUrl());
          feedbackFragment.startActivityForResult(intent, 335);
        } else {
          // The PayPal path hides the progress dialog first. ApprovalCallback gets this callback
          // for the amount and the response for its gateway type.
          if (((CardsResponse) response.body()).getPaymentGatewayType() == 14) {
            DialogUtils.hideProgressDialog();
            // CurrencyCode.valueOf throws IllegalArgumentException when the trip's currency code
            // is not one of its constants.
            PayPalCheckout payPalCheckout = PayPalCheckout.create(feedbackFragment.mainActivity.getApplication(), feedbackFragment.mainActivity, CurrencyCode.valueOf(CurrentTrip.getInstance().getCurrencyCode()));
            payPalCheckout.initialize();
            payPalCheckout.setApprovalListener(new ApprovalCallback(this, response));
            payPalCheckout.startCheckout(String.valueOf(amount));


          } else if (TextUtils.isEmpty(((CardsResponse) response.body()).getPaymentMethod())) {
            feedbackFragment.submitFeedback();
          } else {
            // Stripe confirmation needs both the payment method id and the client secret from the
            // reply; its outcome arrives in FeedbackFragment.onActivityResult.
            if (BaseActivity.stripe != null) {
              ConfirmPaymentIntentParams confirmPaymentIntentParams = ConfirmPaymentIntentParams.createWithPaymentMethodId(((CardsResponse) response.body()).getPaymentMethod(), ((CardsResponse) response.body()).getClientSecret());
              BaseActivity.stripe.confirmPayment(feedbackFragment, confirmPaymentIntentParams);
            } else {
              feedbackFragment.submitFeedback();
            }
          }
        }
      } else {
        DialogUtils.hideProgressDialog();
        // With no required param, the error text is preferred over the error code; when one is
        // returned, VerifyPaymentDialog asks for it.
        if (TextUtils.isEmpty(((CardsResponse) response
          .body()).getRequiredParam())) {
          DialogUtils.hideProgressDialog();
          if (TextUtils.isEmpty(((CardsResponse) response.body()).getError())) {
            DialogUtils.showErrorToast(((CardsResponse) response
              .body()).getErrorCode(), feedbackFragment.mainActivity);
          } else {
            DialogUtils.showToast(((CardsResponse) response.body()).getError(), feedbackFragment.mainActivity);
          }
        } else {
          feedbackFragment.showRequiredParamsDialog(((CardsResponse) response.body()).getRequiredParam(),
            ((CardsResponse) response.body()).getReference());
        }
      }
    }
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    DialogUtils.hideProgressDialog();
    AppLogger.logError(PaymentActivity.class.getSimpleName(), t);
    DialogUtils.showHttpErrorToast(feedbackFragment.getActivity(), 0, t.getMessage());
  }
}
