/*
 * Reads a trimmed amount and friend id when send is pressed, checks them in that order, and passes
 * both to onSendClicked only when the amount parses and the id is non-empty. The amount stays a
 * string; parsing here is only a check. No path dismisses the dialog.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cheelax.user.R;

import utils.DialogUtils;

/**
 * Amount and friend to send wallet money to. An empty field, or an amount that isn't a number, only
 * shows its message; the caller
 * checks the amount against the balance.
 */
public abstract class SendMoneyDialog extends Dialog implements View.OnClickListener {

    private final EditText amountInput;
    private final EditText friendInput;

    public SendMoneyDialog(Context context) {
        super(context);
        TwoButtonDialog.setContent(this, R.layout.dialog_send_money);
        amountInput = findViewById(R.id.etSendAmount);
        friendInput = findViewById(R.id.etFriendId);
        findViewById(R.id.btnYes).setOnClickListener(this);
        findViewById(R.id.btnNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String amount = amountInput.getText().toString().trim();
        String friendId = friendInput.getText().toString().trim();
        if (view.getId() == R.id.btnNo) {
            onCancelClicked();
        } else if (!isNumber(amount)) {
            DialogUtils.showToast(getContext().getString(R.string.msg_plz_enter_valid), getContext());
        } else if (TextUtils.isEmpty(friendId)) {
            DialogUtils.showToast(getContext().getString(R.string.msg_enter_friend_id), getContext());
        } else {
            onSendClicked(amount, friendId);
        }
    }

    /**
     * Accepts whatever Double.parseDouble accepts, e.g. "-5" or "1e3"; sign and size are left to
     * the caller.
     */
    private static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public abstract void onCancelClicked();

    public abstract void onSendClicked(String amount, String friendId);
}
