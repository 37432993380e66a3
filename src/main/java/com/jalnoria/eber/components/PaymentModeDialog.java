/*
 * Shows two tappable mode rows and reports the tapped one as an int to onPaymentModeSelected; the
 * caller narrows the rows with setPaymentModes and must dismiss the dialog itself. It keeps the
 * default cancelable setting, so back can close it with no callback.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cheelax.user.R;

/**
 * Card (mode 0) or cash (mode 1). setPaymentModes shows only the modes given as 1.
 */
public abstract class PaymentModeDialog extends Dialog implements View.OnClickListener {

    private final View cardView;
    private final View cashView;

    public PaymentModeDialog(Context context) {
        super(context);
        TwoButtonDialog.setContent(this, R.layout.dialog_payment_mode);
        cardView = findViewById(R.id.tvPaymentCard);
        cashView = findViewById(R.id.tvPaymentCash);
        cardView.setOnClickListener(this);
        cashView.setOnClickListener(this);
    }

    public void setPaymentModes(int cardAvailable, int cashAvailable) {
        // Any value other than exactly 1, such as 0 or 2, hides that row; both hidden leaves
        // nothing to tap.
        cardView.setVisibility(cardAvailable == 1 ? View.VISIBLE : View.GONE);
        cashView.setVisibility(cashAvailable == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the two rows share this listener, so anything that is not the card row counts as
        // cash.
        onPaymentModeSelected(view == cardView ? 0 : 1);
    }

    public abstract void onPaymentModeSelected(int paymentMode);
}
