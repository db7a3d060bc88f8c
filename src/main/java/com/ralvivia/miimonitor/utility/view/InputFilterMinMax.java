package com.ralvivia.miimonitor.utility.view;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.ralvivia.miimonitor.utility.UtilLogy;

public class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String input = dest.toString();
            // Rebuilds the text as it would read after this edit, so the range check sees the
            // whole number, not just the typed characters.
            String output = input.substring(0, dstart) + source + input.substring(dend);
            // Clearing the field puts min in place instead of leaving it empty.
            if (TextUtils.isEmpty(output)) return String.valueOf(min);
            int val = Integer.valueOf(output);
            if (min <= val && val <= max) return source;
        } catch (Exception e) {
            UtilLogy.d(getClass().getSimpleName(), e.getMessage());
        }
        // Out-of-range or non-numeric results reject the edit.
        return "";
    }

}
