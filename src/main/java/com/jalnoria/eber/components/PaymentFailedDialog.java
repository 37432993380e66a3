package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cheelax.user.R;

/**
 * Offers pay again, add a new card (hidden when its text is null) and another payment mode. It
 * cannot be cancelled and no button dismisses it, so the callbacks must close it.
 */
public abstract class PaymentFailedDialog extends Dialog implements View.OnClickListener {

    public PaymentFailedDialog(Context context, String title, String message, String payAgainText, String addCardText, String otherPaymentText) {
        super(context);
        TwoButtonDialog.setContent(this, R.layout.dialog_payment_failed);
        TwoButtonDialog.setLabel(findViewById(R.id.tvDialogTitle), title);
        TwoButtonDialog.setLabel(findViewById(R.id.tvDialogMessage), message);
        TwoButtonDialog.setLabel(findViewById(R.id.btnPayAgain), payAgainText).setOnClickListener(this);
        TwoButtonDialog.setLabel(findViewById(R.id.btnAddCard), addCardText).setOnClickListener(this);
        TwoButtonDialog.setLabel(findViewById(R.id.btnOtherPayment), otherPaymentText).setOnClickListener(this);
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnPayAgain) {
            onClickPayAgain();
        } else if (id == R.id.btnAddCard) {
            onClickAddCard();
        } else {
            onClickOtherPayment();
        }
    }

    public abstract void onClickPayAgain();

    public abstract void onClickAddCard();

    public abstract void onClickOtherPayment();
}
