/*
 * Shows a notice in a single TextView inflated into this LinearLayout, its text taken from up to
 * two XML attributes. Each constructor hands its attributes to init, which reads message1 and
 * message2, joins those present with a newline and writes the result through setText, which
 * callers may also use afterwards.
 */
package com.ralvivia.miimonitor.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;

import java.util.ArrayList;

public class CvSimpleNotice extends LinearLayout {

    /**
     * Null when the inflated layout has no cv_sin_txt view; setText then does nothing.
     */
    @Nullable private TextView txt;

    public CvSimpleNotice(Context context) {
        super(context);
        // Passes null attrs, so only theme defaults can supply the messages.
        init(context, null);
    }

    public CvSimpleNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CvSimpleNotice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public CvSimpleNotice(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context ,AttributeSet attrs) {
        inflate(context, R.layout.customview_simple_notice, this);
        txt = (TextView) findViewById(R.id.cv_sin_txt);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CvSimpleNotice);
        String mes1 = ta.getString(R.styleable.CvSimpleNotice_message1);
        String mes2 = ta.getString(R.styleable.CvSimpleNotice_message2);
        // Recycled once both strings are read; the extracted strings stay usable.
        ta.recycle();

        // With message1 "A" and message2 "B" the text becomes "A\nB"; with only one, that text
        // alone; with neither, an empty string still replaces the layout's text.
        ArrayList<String> sl = new ArrayList<>();

        if(mes1 != null){
            sl.add(mes1);
        }
        if(mes2 != null){
            sl.add(mes2);
        }
        StringBuilder mes = new StringBuilder();
        for (String s : sl) {
            if(mes.length() > 0){
                mes.append("\n");
            }
            mes.append(s);
        }

        setText(mes.toString());
    }

    public void setText(String text) {
        if(txt != null){
            txt.setText(text);
        }
    }
}
