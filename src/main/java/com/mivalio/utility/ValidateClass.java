package com.mivalio.utility;

import android.app.Activity;
import android.widget.EditText;

import com.mivalio.R;

/**
 * Checks form fields. A field that fails gets the focus and its message is shown in a snackbar
 * anchored on it; every check returns whether the field passed.
 */
public class ValidateClass {

    /** The shortest password accepted. */
    private static final int MIN_PASSWORD_LENGTH = 6;
    private final Activity activity;

    public ValidateClass(Activity activity) {
        this.activity = activity;
    }

    public boolean checkEmail(EditText field, String requiredMessage) {
        String email = text(field);
        if (email.isEmpty()) {
            return fail(field, requiredMessage);
        }
        return Utils.isEmailValid(email) || fail(field, activity.getString(R.string.email_field_invalid));
    }

    public boolean checkPasswordString(EditText field, String requiredMessage, String invalidMessage) {
        String password = field.getText().toString();
        if (password.isEmpty()) {
            return fail(field, requiredMessage);
        }
        return password.length() >= MIN_PASSWORD_LENGTH || fail(field, invalidMessage);
    }

    public boolean checkFirstName(EditText field) {
        return checkEmpty(field, activity.getString(R.string.first_name_field_required));
    }

    public boolean checkLastName(EditText field) {
        return checkEmpty(field, activity.getString(R.string.last_name_field_required));
    }

    public boolean checkEmpty(EditText field, String message) {
        return !text(field).isEmpty() || fail(field, message);
    }

    /** The number may be typed with or without one leading 0. */
    public boolean checkPhoneNumber(EditText field) {
        String phone = text(field);
        if (phone.isEmpty()) {
            return fail(field, activity.getString(R.string.error_enter_contact));
        }
        return Utils.isValidPhoneNumber(phone) || fail(field, activity.getString(R.string.enter_valid_phone));
    }

    private String text(EditText field) {
        return field.getText().toString().trim();
    }

    private boolean fail(EditText field, String message) {
        field.requestFocus();
        Utils.snackbar(activity, message, field);
        return false;
    }
}
