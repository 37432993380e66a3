package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cheelax.user.R;

/**
 * Title, message and two buttons. A null or empty title or button text hides that view. Neither
 * button dismisses the dialog and it cannot be cancelled, so the callbacks must close it.
 */
public abstract class TwoButtonDialog extends Dialog implements View.OnClickListener {

    private final MyFontTextView messageView;

    public TwoButtonDialog(Context context, String title, String message, String positiveText, String negativeText) {
        super(context);
        setContent(this, R.layout.dialog_confirm);
        setLabel(findViewById(R.id.tvDialogTitle), title);
        messageView = findViewById(R.id.tvDialogMessage);
        messageView.setText(message);
        setLabel(findViewById(R.id.btnYes), positiveText).setOnClickListener(this);
        setLabel(findViewById(R.id.btnNo), negativeText).setOnClickListener(this);
        setCancelable(false);
    }

    /**
     * The layout of every dialog in this package: no title bar, full width, and a transparent
     * window so the layout's own background shows.
     */
    static void setContent(Dialog dialog, int layoutId) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    static TextView setLabel(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }

    public void updateMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnYes) {
            onPositiveClick();
        } else {
            onNegativeClick();
        }
    }

    public abstract void onPositiveClick();

    public abstract void onNegativeClick();
}
