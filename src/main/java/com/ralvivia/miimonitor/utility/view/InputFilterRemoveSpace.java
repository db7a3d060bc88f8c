/*
 * Drops an insertion that is exactly one whitespace character; multi-character insertions pass
 * unchanged even if they contain spaces.
 */
package com.ralvivia.miimonitor.utility.view;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class InputFilterRemoveSpace implements InputFilter {

    private int min, max;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Java's \s covers only ASCII whitespace, so the full-width space is checked separately.
        boolean isSpace = (source.toString().matches("\\s") || TextUtils.equals(source, "\u3000"));
        return isSpace ? "" : source;
    }

}
