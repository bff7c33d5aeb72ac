/*
 * Turns an e-mail or password string into a Validator holding a pass flag and, on failure, a
 * localized message from the string resources, while success carries a null message. Each check
 * returns at its first failing rule.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.easy.customer.models.validations.Validator;

import production.easy.customer.R;

/**
 * Checks of the e-mail and password fields.
 */
public class ValidatorFactory {

    public static Validator validateEmail(Context context, String email) {
        // The whole string must match the pattern, so an empty string fails here.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return new Validator(false, context.getString(R.string.msg_enter_valid_email));
        }
        return new Validator(true, null);
    }

    /**
     * Same rule as the new-password screen: not empty, at least 6 characters.
     */
    public static Validator validatePassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            return new Validator(false, context.getString(R.string.msg_enter_password));
        }
        // Length counts UTF-16 chars: "abc12" (5) fails, "abc123" (6) passes.
        if (password.length() < 6) {
            return new Validator(false, context.getString(R.string.msg_enter_valid_password));
        }
        return new Validator(true, null);
    }
}
