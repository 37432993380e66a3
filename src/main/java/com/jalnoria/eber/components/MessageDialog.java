/*
 * Abstract dialog that adds nothing itself, forwarding its context and message to BaseDialog.
 */
package com.jalnoria.eber.components;

import android.content.Context;

public abstract class MessageDialog extends BaseDialog {

    public MessageDialog(Context context, String message) {
        super(context, message);
    }
}
