/*
 * Adds an upper bound to leading-zero removal: after the parent's pass, a parsed value above max
 * is replaced by max itself, and the cursor moves to the end.
 */
package com.ralvivia.miimonitor.utility.view;

import android.text.Editable;
import android.widget.EditText;

import com.ralvivia.miimonitor.utility.UtilLogy;

public class TextWatcherCutHead0AndMax extends TextWatcherCutHead0 {

    /**
     * Kept here as well because the parent's field is private.
     */
    private EditText editText;
    private int max;

    public TextWatcherCutHead0AndMax(EditText editText, int max) {
        super(editText);
        this.editText = editText;
        this.max = max;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        try {
            // Empty or non-numeric text throws here and is only logged, leaving the text as it is;
            // with max 100, "150" becomes "100", and the re-entered pass sees 100, which is not
            // above max.
            int val = Integer.valueOf(editable.toString());
            if (val > max) {
                String text = Integer.toString(max);
                editText.setText(text);
                editText.setSelection(text.length());
            }
        } catch (Exception e) {
            UtilLogy.d(getClass().getSimpleName(), e.getMessage());
        }
    }
}
