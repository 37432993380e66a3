/*
 * Checks sign-in input and returns a Validator holding a pass flag and, on failure, a localized
 * message; a passing result carries a null message.
 */
package utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.cheelax.user.R;
import com.jalnoria.eber.models.validations.Validator;

public final class InputValidators {
    private static final int MIN_PASSWORD_LENGTH = 6;

    private InputValidators() {
    }

    public static Validator validateEmail(Context context, String email) {
        // A null or empty email takes the same path as a malformed one and shows the same
        // valid-email message.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return new Validator(false, context.getString(R.string.msg_enter_valid_email));
        }
        return new Validator(true, null);
    }

    /**
     * An empty password and one shorter than six characters get different messages.
     */
    public static Validator validatePassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            return new Validator(false, context.getString(R.string.msg_enter_password));
        }
        // The length counts chars, so "abcde" fails with the short-password message and "abcdef"
        // passes.
        if (password.length() < MIN_PASSWORD_LENGTH) {
            return new Validator(false, context.getString(R.string.msg_enter_valid_password));
        }
        return new Validator(true, null);
    }
}
