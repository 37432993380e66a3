package com.jalnoria.eber.components;

import android.content.Context;

/**
 * A message with the reason for a permission. The negative button text comes before the positive
 * one.
 */
public abstract class PermissionDialog extends TwoButtonDialog {

    public PermissionDialog(Context context, String message, String negativeText, String positiveText) {
        super(context, null, message, positiveText, negativeText);
    }
}
