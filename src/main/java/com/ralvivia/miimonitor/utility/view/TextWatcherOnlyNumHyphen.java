/*
 * Strips everything except ASCII digits and hyphens from an EditText as the user types, then puts
 * the cursor at the end.
 */
package com.ralvivia.miimonitor.utility.view;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextWatcherOnlyNumHyphen implements TextWatcher {

    @NonNull
    private EditText mEdt;

    public TextWatcherOnlyNumHyphen(@NonNull EditText mEdt) {
        this.mEdt = mEdt;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nop
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        // Text made only of digits and hyphens is left alone; empty text fails the pattern but
        // strips to itself, so nothing changes.
        if (!s.toString().matches("[0-9\\-]+")) {
            String prevText = mEdt.getText().toString();
            String newText = text.replaceAll("[^0-9\\-]+", ""); // 数字とハイフン以外を削除
            // setText re-enters this callback, and writing only on a real change ends that loop;
            // for example, "03-12ab" becomes "03-12", and the next pass matches.
            if (!TextUtils.equals(prevText, newText)) {
                // cut other
                mEdt.setText(newText);
                mEdt.setSelection(newText.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // nop
    }
}
