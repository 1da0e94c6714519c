package com.mivalio.utility;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups a card number into blocks of four digits joined by dashes while it is typed, for example
 * "4084084084084081" shows as "4084-0840-8408-4081".
 */
public class FourDigitCardFormatter implements TextWatcher {

    private static final char DASH = '-';
    private boolean formatting;

    /** Attaches the formatter to the card number field. */
    public static void bindCardNumberWatcher(EditText editText) {
        editText.addTextChangedListener(new FourDigitCardFormatter());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
        StringBuilder formatted = new StringBuilder();
        int digits = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                if (digits > 0 && digits % 4 == 0) {
                    formatted.append(DASH);
                }
                formatted.append(c);
                digits++;
            }
        }
        if (!formatted.toString().equals(s.toString())) {
            s.replace(0, s.length(), formatted);
        }
        formatting = false;
    }
}
