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
            if ((min <= val && val <= max) || canReach(val)) return source;
        } catch (Exception e) {
            UtilLogy.d(getClass().getSimpleName(), e.getMessage());
        }
        // Results that cannot grow into the range, or non-numeric results, reject the edit.
        return "";
    }

    // True when appending digits to val can still give a value within [min, max].
    private boolean canReach(int val) {
        if (val < 0) return false;
        long lo = val, hi = val;
        while (lo <= max) {
            if (hi >= min) return true;
            lo = lo * 10;
            hi = hi * 10 + 9;
        }
        return false;
    }

}
