/*
 * A title bar made of an icon and a text label inside a container, inflated from a layout when the
 * view is constructed. Callers fill it through setData, which also makes the container visible.
 */
package com.ralvivia.miimonitor.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;

public class CvTitle extends LinearLayout {

    private LinearLayout ll;
    private ImageView img;
    private TextView txv;

    private void init(Context context) {
        // Every constructor calls this, so the three child references are set before setData is
        // used. The lookups depend on these ids existing in the inflated layout.
        inflate(context, R.layout.customview_title, this);

        ll = (LinearLayout) findViewById(R.id.cv_title_ll);
        img = (ImageView) findViewById(R.id.cv_title_img);
        txv = (TextView) findViewById(R.id.cv_title_text);
    }

    public void setData(int resImg, String text) {
        // The container stays hidden until a title is set.
        ll.setVisibility(VISIBLE);
        // resImg is a drawable resource id; the text is shown exactly as given.
        img.setImageResource(resImg);
        txv.setText(text);
    }

    public CvTitle(Context context) {
        super(context);
        init(context);
    }

    public CvTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CvTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CvTitle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
}
