// Stand-in for the Stripe Android SDK (not served here): card number, expiry (MM/YY) and CVC
// fields, with a Luhn check on the number and an expiry not in the past.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.PaymentMethodCreateParams;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardMultilineWidget extends LinearLayout {

    private final EditText number;
    private final EditText expiry;
    private final EditText cvc;

    public CardMultilineWidget(Context context) {
        this(context, null);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        number = addField("Card number", InputType.TYPE_CLASS_NUMBER);
        expiry = addField("MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvc = addField("CVC", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private EditText addField(String hint, int inputType) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    public boolean validateAllFields() {
        return getPaymentMethodCard() != null;
    }

    /** Null while any field is invalid. */
    public PaymentMethodCreateParams.Card getPaymentMethodCard() {
        String digits = number.getText().toString().replace(" ", "");
        Matcher date = Pattern.compile("(\\d{2})/(\\d{2})").matcher(expiry.getText().toString().trim());
        // Brand is ignored: any 12 to 19 digits passing Luhn with a 3 or 4 digit CVC pass, where
        // Stripe matches both lengths to the card brand.
        if (!digits.matches("\\d{12,19}") || !passesLuhn(digits) || !date.matches()
                || !cvc.getText().toString().matches("\\d{3,4}")) {
            return null;
        }
        int month = Integer.parseInt(date.group(1));
        int year = 2000 + Integer.parseInt(date.group(2));
        Calendar now = Calendar.getInstance();
        if (month < 1 || month > 12
                || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return null;
        }
        // Only the number is kept; Stripe's card also carries expiry and CVC.
        return new PaymentMethodCreateParams.Card(digits);
    }

    private static boolean passesLuhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
