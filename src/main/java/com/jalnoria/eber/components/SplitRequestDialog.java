/*
 * Renders a split-fare request in one of two states chosen by its status, and the same two buttons
 * change meaning with it. updateRequest stores the request and relabels the buttons, so calling it
 * again with a newer request switches the state without a new dialog. Before acceptance the
 * positive button calls onAccepted at once; after it, a payment mode must be checked and is
 * written onto the stored request first.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.SplitPaymentRequest;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ParseContent;

import utils.DialogUtils;

/**
 * Another rider's request to split the fare: accept or decline. Once accepted (status 1) the
 * user picks card ("0") or cash ("1"), which is set on the request before onAccepted; the other
 * button then leads to the payment screen through onDeclined.
 */
public abstract class SplitRequestDialog extends Dialog implements View.OnClickListener {

    private final MyFontTextView messageView;
    private final RadioGroup paymentModeGroup;
    private final MyFontButton acceptButton;
    private final MyFontButton declineButton;
    /**
     * Set by updateRequest in the constructor and replaced on each later call; onClick reads its
     * status and writes its payment mode.
     */
    private SplitPaymentRequest request;

    public SplitRequestDialog(Context context) {
        super(context);
        TwoButtonDialog.setContent(this, R.layout.dialog_split_request);
        messageView = findViewById(R.id.tvDialogMessage);
        paymentModeGroup = findViewById(R.id.rgPaymentMode);
        acceptButton = findViewById(R.id.btnYes);
        declineButton = findViewById(R.id.btnNo);
        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
        // Needs a non-null request from CurrentTrip here, since updateRequest reads it at once.
        updateRequest(CurrentTrip.getInstance().getSplitPaymentRequest());
        setCancelable(false);
    }

    public void updateRequest(SplitPaymentRequest request) {
        this.request = request;
        // Only status 1 counts as accepted; any other value shows the accept and decline state.
        boolean accepted = request.getStatus() == 1;
        messageView.setText(getContext().getString(R.string.text_split_request,
                String.format("%s %s", request.getFirstName(), request.getLastName()),
                String.format("%s %s", request.getCurrencyCode(), ParseContent.getInstance().decimalFormat.format(request.getTotal()))));
        paymentModeGroup.setVisibility(accepted ? View.VISIBLE : View.GONE);
        acceptButton.setText(accepted ? R.string.text_submit : R.string.text_accept);
        declineButton.setText(accepted ? R.string.text_payments : R.string.text_decline);
    }

    @Override
    public void onClick(View view) {
        if (view == declineButton) {
            onDeclined();
        } else if (request.getStatus() != 1) {
            onAccepted();
        } else if (paymentModeGroup.getCheckedRadioButtonId() == View.NO_ID) {
            DialogUtils.showToast(getContext().getString(R.string.msg_select_payment_mode), getContext());
        } else {
            // Any checked button other than rbCard yields "1"; the setter changes the held object
            // itself.
            request.setPaymentMode(paymentModeGroup.getCheckedRadioButtonId() == R.id.rbCard ? "0" : "1");
            onAccepted();
        }
    }

    public abstract void onAccepted();

    public abstract void onDeclined();
}
