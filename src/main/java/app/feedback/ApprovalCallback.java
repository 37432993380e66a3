/*
 * Receives the PayPal checkout outcome for a tip. On approval it passes the tip amount, order id,
 * payer id and the gateway type from the earlier Retrofit response to
 * FeedbackFragment.submitTipPayment; cancelling does nothing.
 */
package app.feedback;

import utils.PayPalCheckout;

import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.paypal.checkout.approve.ApprovalData;

import retrofit2.Response;

class ApprovalCallback implements PayPalCheckout.PayPalApprovalListener {
    final TipPaymentCallback tipCallback;
    final Response response;

    ApprovalCallback(TipPaymentCallback tipCallback, retrofit2.Response response) {
        this.tipCallback = tipCallback;
        this.response = response;
    }

    @Override
    public void onApprove(ApprovalData approvalData) {
        // Without approval data or a payer, no payment is submitted.
        if (approvalData != null && approvalData.getPayer() != null) {
            tipCallback.feedbackFragment.submitTipPayment(String.valueOf(tipCallback.amount), approvalData.getOrderId(), approvalData.getPayer().getUserId(), ((CardsResponse) response.body()).getPaymentGatewayType());
        }

    }

    @Override
    public void onCancel() {

    }
}
