/*
 * Text view that measures itself square, using the larger of the two incoming specs for both width
 * and height.
 */
package com.ralvivia.miimonitor.customviews.timer.month;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CvMonthlyTimerTextView extends AppCompatTextView{



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Compares the raw spec ints, mode bits included, and passes the chosen one as both
        // dimensions, so two EXACTLY specs of 40 wide and 60 high become 60 by 60.
        if (widthMeasureSpec < heightMeasureSpec) {
            widthMeasureSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, widthMeasureSpec);


    }

    public CvMonthlyTimerTextView(Context context) {
        super(context);
    }

    public CvMonthlyTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CvMonthlyTimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
