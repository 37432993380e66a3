/*
 * Turns the caller's promo list into plain strings for a simple list, and lets the user either tap
 * one, reported by its position, or type a code and press apply. The position matches the index in
 * the list passed in because the strings are added in the same order. No path dismisses the
 * dialog, so the callbacks must.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.PromoCode;

import java.util.ArrayList;

import utils.DialogUtils;

/**
 * The offered promo codes to pick from, or a typed code to apply. An empty code only shows a
 * message.
 */
public abstract class PromoDialog extends Dialog implements View.OnClickListener {

    private final EditText promoInput;

    public PromoDialog(Context context, ArrayList<PromoCode> promoCodes) {
        super(context);
        TwoButtonDialog.setContent(this, R.layout.dialog_promo);
        promoInput = findViewById(R.id.etPromoCode);
        // promoCodes must be non-null; an empty list just shows an empty list.
        ArrayList<String> codes = new ArrayList<>();
        for (PromoCode promoCode : promoCodes) {
            codes.add(promoCode.getPromocode());
        }
        ListView promoList = findViewById(R.id.lvPromoCode);
        promoList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, codes));
        promoList.setOnItemClickListener((parent, view, position, id) -> onPromoSelected(position));
        findViewById(R.id.btnYes).setOnClickListener(this);
        findViewById(R.id.btnNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The text is read and trimmed before the button check, so a code of only spaces counts as
        // empty.
        String promoCode = promoInput.getText().toString().trim();
        if (view.getId() == R.id.btnNo) {
            onClose();
        } else if (TextUtils.isEmpty(promoCode)) {
            DialogUtils.showToast(getContext().getString(R.string.msg_enter_promo_code), getContext());
        } else {
            onApplyPromo(promoCode);
        }
    }

    public abstract void onClose();

    public abstract void onApplyPromo(String promoCode);

    public abstract void onPromoSelected(int position);
}
