/*
 * Shows a message with a single OK button in a full-width dialog that back presses and outside
 * taps cannot cancel, and calls onConfirmed once OK is pressed. The layout has a second button,
 * but it is hidden at construction, so OK is the way out.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cheelax.user.R;

public abstract class ConfirmDialog extends Dialog implements android.view.View.OnClickListener {


    private final MyFontTextView messageView;
    private final MyFontButton disableButton;
    private final MyFontButton enableButton;

    public ConfirmDialog(final Context context, final CharSequence message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_custom_enable);
        messageView = findViewById(R.id.tvDialogMessageEnable);
        disableButton = findViewById(R.id.btnDisable);
        enableButton = findViewById(R.id.btnEnable);
        enableButton.setText(context.getResources().getString(R.string.text_ok));
        messageView.setText(message);
        disableButton.setOnClickListener(this);
        enableButton.setOnClickListener(this);
        disableButton.setVisibility(View.GONE);
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) enableButton.getLayoutParams();
        // Sets OK's bottom margin from the dimension resource, truncated from float pixels to int.
        // The value is written into the button's existing params object.
        params.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // With cancelling disabled, the dialog closes only through the click handler below.
        setCancelable(false);
    }

    @Override
    public void onClick(final View view) {
        final int id=view.getId();
        if (id==R.id.btnEnable) {
            // Dismissing first means the callback runs with the dialog already closed.
            dismiss();
            onConfirmed();
        } else if (id==R.id.btnDisable) {
            dismiss();
        }
    }

    public abstract void onConfirmed();
}
