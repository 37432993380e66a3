/*
 * Asks for a bid amount, checks it against a minimum and reports the result through onBidSubmitted
 * or onBidCancelled. The constructor prefills the current price, derives the effective minimum and
 * its toast text, and lets only the buttons close the flow. onClick validates on the positive
 * button. Neither button dismisses the dialog, so callers close it.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.parse.ParseContent;

public abstract class TripBidDialog extends Dialog implements android.view.View.OnClickListener {

    private final Context context;
    private final MyAppTitleFontTextView titleView;
    private final MyFontEdittextView amountInput;
    private final MyFontButton positiveButton;
    private final MyFontButton negativeButton;
    private String minimumBidMessage;
    /**
     * Effective minimum after the rate discount; stays 0.0 when no minimum is given.
     */
    double minimumBid;

    public TripBidDialog(final Context context, double currentBiddingPrice, double minimumBid, double bidRate) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_trip_bid_price);
        titleView = findViewById(R.id.tvDialogLabel);
        amountInput = findViewById(R.id.etTripBiddingAmount);
        positiveButton = findViewById(R.id.btnPositive);
        negativeButton = findViewById(R.id.btnNegative);
        if (currentBiddingPrice > 0) {
            amountInput.setText(String.valueOf(currentBiddingPrice));
        }
        if (minimumBid > 0) {
            if (bidRate > 0) {
                // The rate is a percentage taken off the minimum: a minimum of 200 and a rate of
                // 10 give 200 - 20 = 180.
                this.minimumBid = minimumBid - ((minimumBid * bidRate) / 100);
            } else {
                this.minimumBid = minimumBid;
            }
            this.minimumBidMessage = String.format("%s %s", context.getString(R.string.msg_minimum_bidding_price_should_be), ParseContent.getInstance().decimalTwoDigitFormat.format(this.minimumBid));
        } else {
            minimumBidMessage = null;
        }
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back presses and outside taps are disabled, so the buttons are the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    @Override
    public void onClick(final View view) {
        final int id=view.getId();
        if (id==R.id.btnPositive) {
            final double currentBiddingPrice;
            try {
                // An empty field parses as 0, but the empty check below stops it before any
                // comparison.
                currentBiddingPrice = !TextUtils.isEmpty(amountInput.getText()) ? Double.parseDouble(amountInput.getText().toString()) : 0;
            } catch (NumberFormatException e) { /* A lone "." or "-" is no price. */
                DialogUtils.showToast(context.getString(R.string.msg_plz_enter_bid_price), context);
                return;
            }
            if (TextUtils.isEmpty(amountInput.getText())) { /* Check if amount is empty. */
                DialogUtils.showToast(context.getString(R.string.msg_plz_enter_bid_price), context);
            } else if (currentBiddingPrice < minimumBid) { /* Check if amount is below the minimum bid. */
                if (!TextUtils.isEmpty(minimumBidMessage)) {
                    DialogUtils.showToast(minimumBidMessage, context);
                }
            } else {
                // Amounts equal to the minimum are accepted.
                onBidSubmitted(currentBiddingPrice);
            }
        } else if (id==R.id.btnNegative) {
            onBidCancelled();
        }
    }

    public abstract void onBidCancelled();

    public abstract void onBidSubmitted(final double amount);
}
