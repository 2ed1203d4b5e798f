/*
 * Checks form fields and returns a ValidationResult. A failure carries false plus a localized
 * title and message from the Context, and a success carries true with a null title and message, so
 * callers can show the pair directly in an alert.
 */
package kDev.Zagron.Util;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kDev.Zagron.Model.Data.ValidationResult;
import kDev.Zagron.R;

public class FormValidator {
    public static ValidationResult validateName(String name, Context context) {
        if (TextUtils.isEmpty(name)) {
            return new ValidationResult(false, context.getString(R.string.info_title), context.getString(R.string.enter_both_name));
        }
        // Splitting on a single space must give exactly two parts: "First Last" passes and one
        // word fails. A doubled space fails because it yields an empty middle part, while a
        // trailing space passes since split drops trailing empty strings.
        String[] nameParts = name.split(" ");
        if (nameParts.length != 2) {
            return new ValidationResult(false, context.getString(R.string.info_title), context.getString(R.string.enter_both_name));
        }
        return new ValidationResult(true, null, null);
    }

    public static ValidationResult validatePhone(String phone, Context context) {
        if (TextUtils.isEmpty(phone)) {
            return new ValidationResult(false, context.getString(R.string.info_title), context.getString(R.string.enter_phone));
        }
        // matches() checks the whole input, so only strings of exactly 10 or exactly 11 digits
        // pass; spaces, a leading plus or any other length fail.
        Pattern pattern = Pattern.compile("\\d{10}|\\d{3}\\d{3}\\d{3}\\d{2}");
        Matcher matcher = pattern.matcher(phone);
        boolean isValid  = matcher.matches();

        if(!isValid) {
            return new ValidationResult(false, context.getString(R.string.info_title), context.getString(R.string.error_phone));
        }

        return new ValidationResult(true, null, null);
    }

    public static ValidationResult validatePassword(String password, Context context) {
        if (TextUtils.isEmpty(password)) {
            return new ValidationResult(false, context.getString(R.string.info_title), context.getString(R.string.enter_pass));
        }
        // Five characters is the minimum: "abcd" fails, "abcde" passes.
        if (password.length() < 5) {
            return new ValidationResult(false, context.getString(R.string.info_title), context.getString(R.string.password_verify_error));
        }
        return new ValidationResult(true, null, null);
    }
}
