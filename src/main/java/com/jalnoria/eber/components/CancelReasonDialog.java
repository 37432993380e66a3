/*
 * The constructor builds the view through TwoButtonDialog's helpers, shows the fee label and fills
 * the reason list. The adapter's selection callback keeps the last chosen text in selectedReason,
 * and onClick checks that text before passing it to the subclass. Neither button dismisses the
 * dialog here; that is left to the subclass callbacks.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CancelReasonAdapter;

import com.cheelax.user.R;

import java.util.List;

import utils.DialogUtils;

/**
 * Cancellation reasons to choose from, with the cancellation fee when one is given (null shows
 * none). Submitting without a reason only shows a message.
 */
public abstract class CancelReasonDialog extends Dialog implements View.OnClickListener {

    /**
     * Null until a row is picked. Each later pick overwrites it.
     */
    private String selectedReason;

    public CancelReasonDialog(Context context, List reasons, String cancellationFee) {
        super(context);
        TwoButtonDialog.setContent(this, R.layout.dialog_cancel_reason);
        TwoButtonDialog.setLabel(findViewById(R.id.tvDialogMessage),
                cancellationFee == null ? null : context.getString(R.string.text_cancellation_charge, cancellationFee));
        RecyclerView reasonList = findViewById(R.id.rcvCancelReason);
        reasonList.setLayoutManager(new LinearLayoutManager(context));
        reasonList.setAdapter(new CancelReasonAdapter(reasons) {
            @Override
            public void onReasonSelected(int position, String text) {
                selectedReason = text;
            }
        });
        findViewById(R.id.btnYes).setOnClickListener(this);
        findViewById(R.id.btnNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only btnYes and btnNo are registered, so any click other than btnNo is handled as Yes.
        if (view.getId() == R.id.btnNo) {
            onCloseClick();
        } else if (TextUtils.isEmpty(selectedReason)) {
            DialogUtils.showToast(getContext().getString(R.string.msg_select_cancel_reason), getContext());
        } else {
            onReasonSelected(selectedReason);
        }
    }

    public abstract void onReasonSelected(String reason);

    public abstract void onCloseClick();
}
