package com.jalnoria.eber.components;

import android.content.Context;

import com.cheelax.user.R;

/**
 * A message with a single OK button, which calls onConfirm.
 */
public abstract class BaseDialog extends TwoButtonDialog {

    public BaseDialog(Context context, String message) {
        super(context, null, message, context.getString(R.string.text_ok), null);
    }

    @Override
    public void onPositiveClick() {
        onConfirm();
    }

    @Override
    public void onNegativeClick() {
    }

    public abstract void onConfirm();
}
