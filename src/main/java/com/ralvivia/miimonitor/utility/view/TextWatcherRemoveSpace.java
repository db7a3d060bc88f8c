package com.ralvivia.miimonitor.utility.view;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes every white space (and the full-width space) from the field, also from pasted text,
 * which InputFilterRemoveSpace lets through.
 */
public class TextWatcherRemoveSpace implements TextWatcher {

    @NonNull
    private EditText mEdt;

    public TextWatcherRemoveSpace(@NonNull EditText mEdt) {
        this.mEdt = mEdt;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nop
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        String newText = text.replaceAll("[\\s\u3000]", "");
        // setText fires this watcher again with the cleaned text, which then ends the re-entry.
        if (!TextUtils.equals(text, newText)) {
            mEdt.setText(newText);
            mEdt.setSelection(newText.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // nop
    }
}
