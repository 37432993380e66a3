/*
 * Builds a password prompt whose title and button labels come from the caller, hiding any label
 * given as null or empty, and sends yes, no and the close icon to three abstract callbacks.
 * Nothing here dismisses it and back is disabled, so each callback decides when it closes.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.cheelax.user.R;

/**
 * Asks for a password before an account change. The close icon calls onNeutral; hideInput hides
 * the field. The caller checks what was entered.
 */
public abstract class PasswordConfirmDialog extends Dialog implements View.OnClickListener {

    private final EditText passwordInput;

    public PasswordConfirmDialog(Context context, String title, String positiveText, String negativeText, String hint, boolean hideInput) {
        super(context);
        TwoButtonDialog.setContent(this, R.layout.dialog_password_confirm);
        TwoButtonDialog.setLabel(findViewById(R.id.tvDialogTitle), title);
        passwordInput = findViewById(R.id.etCurrentPassword);
        passwordInput.setHint(hint);
        // The field is still passed to onPositive when hideInput hides it.
        passwordInput.setVisibility(hideInput ? View.GONE : View.VISIBLE);
        TwoButtonDialog.setLabel(findViewById(R.id.btnYes), positiveText).setOnClickListener(this);
        TwoButtonDialog.setLabel(findViewById(R.id.btnNo), negativeText).setOnClickListener(this);
        findViewById(R.id.ivDialogClose).setOnClickListener(this);
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnYes) {
            onPositive(passwordInput);
        } else if (id == R.id.btnNo) {
            onNegative();
        } else {
            onNeutral();
        }
    }

    public abstract void onPositive(EditText editText);

    public abstract void onNegative();

    public abstract void onNeutral();
}
