/*
 * Collects one verification value for a payment (OTP, PIN, address, birthdate or phone number) and
 * hands it to onSubmit in a parameter map. The constructor picks the title, field hint, example
 * text and keyboard type from requiredParam. submitInput builds the map and is reached from both
 * the button and the keyboard's done action. The dialog cannot be cancelled and never dismisses
 * itself, so the subclass must close it.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import utils.DialogUtils;

import com.cheelax.user.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

public abstract class VerifyPaymentDialog extends Dialog implements android.view.View.OnClickListener,
        TextView.OnEditorActionListener {
    private EditText pinInput;
    private final MyFontButton submitButton;
    private final TextInputLayout pinLayout;
    private final MyAppTitleFontTextView titleView;
    private final MyFontTextView messageView;
    private String requiredParam;
    private String referenceId;

    public VerifyPaymentDialog(final Context context, final String requiredParam, final String referenceId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verify_payments);

        this.requiredParam = requiredParam;
        this.referenceId = referenceId;
        String title;
        String hint = "";
        String hintMessage = "";
        int inputType = InputType.TYPE_CLASS_TEXT;
        // A null requiredParam throws NullPointerException here, as any String switch does. Any
        // other unknown value leaves the title and hint empty with a plain text keyboard.
        switch (requiredParam) {
            case "send_otp":
                title = context.getString(R.string.please_enter_otp);
                hint = context.getString(R.string.enter_otp);
                hintMessage = context.getString(R.string.eg_123456);
                // OTP and PIN get a number keyboard and phone the phone keyboard; address and
                // birthdate keep plain text.
                inputType = InputType.TYPE_CLASS_NUMBER;
                break;
            case "send_pin":
                title = context.getString(R.string.please_enter_pin);
                hint = context.getString(R.string.enter_pin);
                hintMessage = context.getString(R.string.eg_1234);
                inputType = InputType.TYPE_CLASS_NUMBER;
                break;
            case "send_address":
                title = context.getString(R.string.please_enter_address);
                hint = context.getString(R.string.enter_address);
                hintMessage = context.getString(R.string.enter_address);
                break;
            case "send_birthdate":
                title = context.getString(R.string.please_enter_birthdate);
                hint = context.getString(R.string.enter_birthdate);
                hintMessage = context.getString(R.string.eg_dd_mm_yyyy);
                break;
            case "send_phone":
                title = context.getString(R.string.please_enter_phone_no);
                inputType = InputType.TYPE_CLASS_PHONE;
                hint = context.getString(R.string.enter_phone_number);
                hintMessage = context.getString(R.string.minimum_10_digits);
                break;
            default:
                title = "";
                break;
        }
        pinInput = findViewById(R.id.etPin);
        submitButton = findViewById(R.id.btnEnable);
        pinLayout = findViewById(R.id.tilPin);
        titleView = findViewById(R.id.tvDialogTitle);
        titleView.setText(title);
        submitButton.setOnClickListener(this);
        pinInput = findViewById(R.id.etPin);
        pinInput.setInputType(inputType);
        pinInput.setOnEditorActionListener(this);
        pinLayout.setHint(hint);
        messageView = findViewById(R.id.tvDialogMessage);
        messageView.setText(hintMessage);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back presses do not close it; only the caller can dismiss it.
        setCancelable(false);
    }

    private void submitInput(final EditText pinInput) {
        // The blank check trims, but the value sent keeps the text as typed, spaces included. Both
        // callers pass the pinInput field, so the check and the value read the same view.
        if (!TextUtils.isEmpty(this.pinInput.getText().toString().trim())) {
            final String value = pinInput.getText().toString();
            final HashMap<String, Object> map = new HashMap<>();
            // Every request carries the reference and requiredParam, and the switch adds one key
            // named for the value; for example, send_pin adds pin. An unknown requiredParam sends
            // only these two keys.
            map.put("reference", referenceId);
            map.put("required_param", requiredParam);
            switch (requiredParam) {
                case "send_pin":
                    map.put("pin", value);
                    break;
                case "send_otp":
                    map.put("otp", value);
                    break;
                case "send_phone":
                    map.put("phone", value);
                    break;
                case "send_address":
                    map.put("address", value);
                    break;

                case "send_birthdate":
                    map.put("birthday", value);
                    break;
            }
            // A new map is built on each submit, so the subclass may keep it.
            onSubmit(map);
        } else {
            // Blank input shows a toast, and nothing is submitted.
            DialogUtils.showToast(getContext().getString(R.string.msg_plz_enter_valid_field), getContext());
        }
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.btnEnable) {
            submitInput(pinInput);
        }
    }

    public abstract void onSubmit(final HashMap<String, Object> paramsMap);

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action on the pin field submits. Returning true stops the editor's default
        // handling; other actions return false and keep it.
        if (v.getId() == R.id.etPin && actionId == EditorInfo.IME_ACTION_DONE) {
            submitInput(pinInput);
            return true;
        }
        return false;
    }
}
