package com.torrora.android.sdk.login.input;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops whitespace and emoji (surrogate chars) from what is typed or set; the rest passes.
 */
final class CodeCharFilter implements InputFilter {
    static InputFilter create() {
        return new CodeCharFilter();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isSurrogate(c)) {
                kept.append(c);
            }
        }
        // null keeps the source as it is
        return kept.length() == end - start ? null : kept.toString();
    }
}
