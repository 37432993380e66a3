package com.jalnoria.eber;

import android.content.Context;

import com.jalnoria.eber.components.BaseDialog;

/**
 * Message dialog whose confirm button only dismisses it.
 */
class MessageDialog extends BaseDialog {
    final AddCardActivity activity;

    MessageDialog(AddCardActivity activity, Context mContext, String msg) {
        super(mContext,msg);
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        dismiss();
    }
}
