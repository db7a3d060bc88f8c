/*
 * Removes leading zeros from an EditText's numeric text after each change and puts the cursor at
 * the end.
 */
package com.ralvivia.miimonitor.utility.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.ralvivia.miimonitor.utility.UtilLogy;

public class TextWatcherCutHead0 implements TextWatcher {

    private EditText editText;

    public TextWatcherCutHead0(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        try {
            String text = editable.toString();
            // Matches only a zero followed by more digits: "0" stays, "007" becomes "7", and "00"
            // becomes empty.
            if (text.matches("^[0][0-9]+")) {
                text = text.replaceAll("^0+", "");
                // Setting the text re-enters this watcher, but the result no longer matches, so
                // the second pass changes nothing.
                editText.setText(text);
                editText.setSelection(text.length());
            }
        } catch (Exception e) {
            UtilLogy.d(getClass().getSimpleName(), e.getMessage());
        }
    }
}
