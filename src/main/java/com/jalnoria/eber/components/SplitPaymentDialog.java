package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;

import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.SplitPaymentRequest;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ParseContent;

/**
 * Asks the user to pay their share of a split fare. Pay dismisses the dialog and then calls
 * onPayClicked; it cannot be cancelled otherwise.
 */
public abstract class SplitPaymentDialog extends Dialog {

    private final MyFontTextView messageView;

    public SplitPaymentDialog(Context context) {
        super(context);
        TwoButtonDialog.setContent(this, R.layout.dialog_split_payment);
        messageView = findViewById(R.id.tvDialogMessage);
        updateRequest(CurrentTrip.getInstance().getSplitPaymentRequest());
        findViewById(R.id.btnYes).setOnClickListener(v -> {
            dismiss();
            onPayClicked();
        });
        setCancelable(false);
    }

    public void updateRequest(SplitPaymentRequest request) {
        messageView.setText(getContext().getString(R.string.text_split_pay_share, String.format("%s %s",
                request.getCurrencyCode(), ParseContent.getInstance().decimalFormat.format(request.getTotal()))));
    }

    public abstract void onPayClicked();
}
