/*
 * Builds a two-field dialog from its layout, hides whichever fields the flags turn off, and routes
 * its two buttons to abstract callbacks. Back cannot close it and neither button dismisses it, so
 * each callback must.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.cheelax.user.R;

/**
 * Asks for the code sent to the user; each flag shows one of the two fields. The caller checks
 * what was entered.
 */
public abstract class OtpDialog extends Dialog implements View.OnClickListener {

    private final EditText countryCodeInput;
    private final EditText otpInput;

    public OtpDialog(Context context, boolean showCountryCode, boolean showOtpCode) {
        super(context);
        TwoButtonDialog.setContent(this, R.layout.dialog_otp);
        countryCodeInput = findViewById(R.id.etCountryCode);
        otpInput = findViewById(R.id.etOtpCode);
        countryCodeInput.setVisibility(showCountryCode ? View.VISIBLE : View.GONE);
        otpInput.setVisibility(showOtpCode ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnYes).setOnClickListener(this);
        findViewById(R.id.btnNo).setOnClickListener(this);
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        // Only btnYes and btnNo get this listener, so the else branch is the negative button.
        if (view.getId() == R.id.btnYes) {
            // Both fields are passed even when hidden, so the callback must read only the ones it
            // asked to show.
            onPositive(countryCodeInput, otpInput);
        } else {
            onNegative();
        }
    }

    public abstract void onPositive(EditText etCountryCode, EditText etOtpCode);

    public abstract void onNegative();
}
