/*
 * Draws one history row as three text columns (number, date and error code) without child views.
 * Column widths are fixed fractions of the view width. Each string is centred in its column using
 * widths cached by calcTextLength and font metrics cached in onSizeChanged. New values should go
 * through setData, which remeasures and redraws; writing the public fields directly leaves the
 * cached widths as they were.
 */
package com.ralvivia.miimonitor.customviews.setting.history;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class CvHistoryListItem extends View {
    public String no = "0";
    public String date = "01/02/1900";
    public String eCode = "00000"; //エラーコード

    private Paint mPaintText;
    private int mWidth = 0;
    private int mHeight = 0;
    private float descent;
    private float ascent;

    /** 各列の幅の比率 */
    private final float[] columnRatios = new float[]{
            17.0f / 100.0f,
            56.0f / 100.0f,
            27.0f / 100.0f};

    /** 各列のテキスト幅 */
    private float[] textWidths = new float[3];

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // Centres the baseline vertically. Ascent is negative, so with height 100, ascent -30 and
        // descent 8 the baseline is 50 - (-22)/2 = 61.
        float baseY = mHeight / 2 - (descent + ascent) / 2;
        float px = 0;
        String[] texts = new String[]{no, date, eCode};
        for (int i = 0; i < texts.length; i++) {
            String s = texts[i];
            float tw = textWidths[i];
            // px is the running left edge as a fraction of the width. With width 400 the date
            // column starts at 0.17*400 = 68 and is 224 wide, so a 100 px date is drawn at 68 + 62
            // = 130.
            float x = px * mWidth + (mWidth * columnRatios[i] - tw) / 2;
            canvas.drawText(s, x, baseY, mPaintText);
            px += columnRatios[i];
        }

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w;
        mHeight = h;

        // Metrics are read here, after init has fixed the text size, and every later onDraw reuses
        // them.
        descent = mPaintText.descent();
        ascent = mPaintText.ascent();
    }

    private void init() {
        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);

        // A throwaway TextView converts 16sp to pixels for the current display, so the paint
        // matches a standard text view's size.
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        mPaintText.setTextSize(tv.getTextSize());

        // In the layout editor setData is never called, so the default strings are measured here
        // for the preview.
        if (isInEditMode()) {
            calcTextLength();
            invalidate();
        }
    }

    public void setData(String no, String date, String eCode) {
        this.no = no;
        this.date = date;
        this.eCode = eCode;

        calcTextLength();
        invalidate();
    }

    /**
     * Fills textWidths with the pixel widths of no, date and eCode, in the same order onDraw draws
     * them.
     */
    private void calcTextLength() {
        String[] texts = new String[]{no, date, eCode};
        for (int i = 0; i < texts.length; i++) {
            String s = texts[i];
            float tw = mPaintText.measureText(s);
            textWidths[i] = tw;
        }
    }

    public CvHistoryListItem(Context context) {
        super(context);
        init();
    }

    public CvHistoryListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvHistoryListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public CvHistoryListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
}
