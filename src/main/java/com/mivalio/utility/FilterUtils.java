package com.mivalio.utility;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Input filters and text helpers for form fields.
 */
public final class FilterUtils {

    /** Drops emoji and other pictographic symbols from typed or pasted text. */
    public static final InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean changed = false;
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    changed = true;
                } else {
                    kept.append(source.charAt(i));
                }
            }
            return changed ? kept : null;
        }
    };

    private FilterUtils() {
    }

    /** Limits a password field to maxLength characters and keeps spaces out of it. */
    public static void setPasswordFilter(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                return text.contains(" ") ? text.replace(" ", "") : null;
            }
        }});
    }

    /** Capitalises the first letter of every word and lowers the rest: "aDA obi" gives "Ada Obi". */
    public static String toCamelCase(String text) {
        StringBuilder result = new StringBuilder();
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }
}
