/*
 * Text view that shrinks its font to fit its width. On each measure, layout or
 * setTextWithChangeFontSize call it restarts from the large-font dimension. It then steps the
 * pixel size down until the text is narrower than 90% of the width or the size reaches a 10sp
 * floor.
 */
package com.ralvivia.miimonitor.customviews.timer;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ralvivia.miimonitor.R;

public class CvTextViewResizeFont extends AppCompatTextView {

    /**
     * Starts as 10 in sp and is replaced in init by the pixel equivalent, e.g. 20 px at a display
     * scale of 2.
     */
    private float MIN_FONT_SIZE = 10;

    private Paint  mPaint;
    private DisplayMetrics displayMetrics;

    public CvTextViewResizeFont(Context context) {
        super(context);
        init(context);
    }

    public CvTextViewResizeFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CvTextViewResizeFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        /** 実機より取得 */
        displayMetrics = getResources().getDisplayMetrics();
        MIN_FONT_SIZE = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                MIN_FONT_SIZE,
                displayMetrics);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int originalWidthMeasureSpec = widthMeasureSpec;

        // Skips any spec whose int value is zero or below. AT_MOST sits in the sign bit of a
        // measure spec, so every AT_MOST spec is skipped, as is an unspecified spec of size zero.
        if (originalWidthMeasureSpec <= 0) {
            return;
        }

        int specWidthSize = MeasureSpec.getSize(originalWidthMeasureSpec);
        setFontSizeWidthCalc(specWidthSize);

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width  = getWidth();
        setFontSizeWidthCalc(width);
    }

    /**
     * Sets the text and resizes at once, using the width from the last layout.
     */
    public void setTextWithChangeFontSize(CharSequence charSequence){
        super.setText(charSequence);
        int width  = getWidth();
        setFontSizeWidthCalc(width);
    }

    private void setFontSizeWidthCalc(int width) {
            float newFontSize = calcFontSize(width);
            // Pixel units, because calcFontSize works with raw pixel sizes.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize);

    }

    /**
     * Width 200 gives a 180 px limit, and the size drops 1 px per pass while the measured text is
     * 180 or wider. A width of 0 can never meet the limit, so the size falls to the floor.
     */
    private float calcFontSize(final int width){
        float newFontSize = getResources().getDimension(R.dimen.font_size_large);
        String text = getText().toString();

        mPaint.setTextSize(newFontSize);
        float textWidth = mPaint.measureText(text);

        // 幅の90%になるまで文字の大きさを調整する。
        while (textWidth >= width * 0.9  && !(newFontSize <= MIN_FONT_SIZE) ) {
            --newFontSize;
            mPaint.setTextSize(newFontSize);
            textWidth = mPaint.measureText(text);
        }
        return newFontSize;
    }


}
