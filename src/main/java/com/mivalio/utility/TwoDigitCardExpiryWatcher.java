package com.mivalio.utility;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a card expiry field in the form "MM/YY": a slash follows the two month digits as they are
 * typed, and only digits and that one slash are kept.
 */
public class TwoDigitCardExpiryWatcher implements TextWatcher {

    private boolean formatting;
    private boolean deleting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        deleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        formatting = true;
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        String formatted;
        if (digits.length() > 2 || (digits.length() == 2 && !deleting)) {
            formatted = digits.substring(0, 2) + "/" + digits.substring(2);
        } else {
            formatted = digits;
        }
        if (!formatted.equals(s.toString())) {
            s.replace(0, s.length(), formatted);
        }
        formatting = false;
    }
}
