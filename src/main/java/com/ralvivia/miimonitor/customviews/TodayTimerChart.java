/*
 * Draws a 24-hour circular dial with midnight at the top and hours running clockwise: a filled
 * disc with an outline, hour ticks, two scheduled-timer arcs, a blinking red hand for the current
 * half-hour and labels every three hours. Callers set the timer spans with setTimerValue or
 * setValue and the inner-arc fill with setSeasonal, and each setter requests a redraw. onMeasure
 * must run before drawing because it fixes the centre, radius and stroke widths that every draw
 * method reads. A daemon java.util.Timer runs while the view is attached to a window and toggles
 * the hand's alpha.
 */
package com.ralvivia.miimonitor.customviews;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.timer.weekly.data.ScheduleTimerData;
import com.ralvivia.miimonitor.customviews.timer.weekly.data.ScheduleTimerDatas;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.utility.UtilAppli;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TodayTimerChart extends View {
    private int OUTER_FRAME_COLOR = Color.rgb(255, 255, 255);
    private int INNER_FRAME_COLOR = Color.rgb(255, 255, 255);
    private int LINE_FRAME_COLOR = Color.rgb(0, 0, 0);
    private int SCALE_COLOR = Color.rgb(35, 24, 21);
    private int TIMER1_COLOR;
    private int TIMER2_COLOR;
    /**
     * Start and end colours of each timer's linear gradient, which runs diagonally from the
     * top-left to the bottom-right corner of the arc's bounding square.
     */
    private int TIMER1_GRAD_STA_COLOR = Color.rgb(117, 189, 37);
    private int TIMER1_GRAD_END_COLOR = Color.rgb(49, 174, 53);
    private int TIMER2_GRAD_STA_COLOR = Color.rgb(247, 183, 42);
    private int TIMER2_GRAD_END_COLOR = Color.rgb(250, 234, 2);
    /**
     * drawText alternates these two for every other label; initView sets both to the same white
     * resource, so all labels come out the same colour.
     */
    private int TEXT_BASE_COLOR = Color.rgb(0, 0, 0);
    private int TEXT_LIGHT_COLOR = Color.rgb(113, 113, 113);

    private Paint paintS; // スケール設定用Paintオブジェクト
    private Paint paintT; // テキスト設定用Paintオブジェクト
    private Paint paintInner;
    private Paint paintOuter; // 外枠用Paint
    private Paint paintOuterL; // 外枠用Paint
    private Paint paintTimer1; // タイマー１用Paint
    private Paint paintTimer2; // タイマー２用Paint
    private Paint paintTimerWhite; // タイマー内側白線用Paint
    private Paint paintCurrent; // 現在時刻用Paint
    private Paint paintShadow;
    /**
     * Centre and radius, set in onMeasure; they stay zero until the view is measured.
     */
    private float cx = 0;
    private float cy = 0;
    private float radius = 0;
    /**
     * Percentage that scales the inner gradient arc: 50 gives half its length, and the default of
     * zero hides it.
     */
    private double mSeasonalValue;

    /**
     * Fraction of the radius where the ring band starts; the band runs from 0.56r to 0.72r, and
     * scale ticks span the same band.
     */
    private float RADIUS_INNER_FLAME = 0.56f;
    /**
     * Degrees per hour on a 24-hour dial (360 / 24), used as the tick spacing.
     */
    private static final float SCALE = 15f;
    /**
     * Tick and label loops sweep one full turn from 90 to 450 degrees; at 90 the cos/sin formulas
     * place the point straight above the centre.
     */
    private static final int START_POSISHON = 90;
    private static final int END_POSISHON = 450;
    private int str_Timer1_h = 0; // タイマー１開始
    private int str_Timer1_min = 0; // タイマー１開始
    private int end_Timer1_h = 0; // タイマー１終了
    private int end_Timer1_min = 0; // タイマー１終了
    private int str_Timer2_h = 0; // タイマー２開始
    private int str_Timer2_min = 0; // タイマー２開始
    private int end_Timer2_h = 0; // タイマー２終了
    private int end_Timer2_min = 0; // タイマー２終了
    /**
     * Degrees per minute: 360 / 1440 = 0.25.
     */
    private static final float SCALE_TIMER = (float) (360.0 / (60.0 * 24.0));
    /**
     * Offset that puts minute 0 at the top in drawArc angles, which are measured clockwise from
     * three o'clock, so 270 is twelve o'clock.
     */
    private static final int TIMER_STR_POSITION = 270;
    /**
     * Non-null only while the blink timer is running; wakeTimer and stopTimer use the null check
     * as their guard.
     */
    private Timer mTimerCurrent;
    private float ringStrokeWidth, whiteStrokeWidth, gradientStrokeWidth;


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the blink timer whenever the view joins a window.
        wakeTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the timer so its task stops posting redraws once the view has left the window.
        stopTimer();
    }


    public TodayTimerChart(Context context) {
        super(context);
        initView(context);
    }

    public TodayTimerChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TodayTimerChart(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TodayTimerChart(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    private void initView(Context context) {
        // density is used below to convert the 10 dp label text size into pixels.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;

        OUTER_FRAME_COLOR = ContextCompat.getColor(context, R.color.button_negative_back_gradient_end);
        INNER_FRAME_COLOR = OUTER_FRAME_COLOR;
        SCALE_COLOR = ContextCompat.getColor(context, R.color.color_pure_white);
        TEXT_BASE_COLOR = SCALE_COLOR;
        TEXT_LIGHT_COLOR = SCALE_COLOR;
        TIMER1_COLOR = ContextCompat.getColor(context, R.color.weekly_timer1_primary);
        TIMER2_COLOR = ContextCompat.getColor(context, R.color.weekly_timer2_primary);

        paintShadow = new Paint();
        paintShadow.setAntiAlias(true);
        paintShadow.setMaskFilter(new BlurMaskFilter(9, BlurMaskFilter.Blur.NORMAL));
        paintShadow.setColor(Color.argb(120, 0, 0, 0));

        /**
         * 外枠用Paint
         */
        paintOuter = new Paint();
        paintOuter.setAntiAlias(true);
        paintOuter.setColor(OUTER_FRAME_COLOR);

        /**
         * 外枠用Paint
         */
        paintOuterL = new Paint();
        paintOuterL.setStyle(Paint.Style.STROKE);
        // Outline width is in raw pixels and is not scaled by density.
        paintOuterL.setStrokeWidth(4);
        paintOuterL.setAntiAlias(true);
        paintOuterL.setColor(LINE_FRAME_COLOR);
        /**
         * 内枠用Paint
         */
        paintInner = new Paint();
        paintInner.setAntiAlias(true);
        paintInner.setColor(INNER_FRAME_COLOR);
        /**
         * スケール設定用Paintオブジェクト
         */
        paintS = new Paint();
        paintS.setAntiAlias(true);
        paintS.setColor(SCALE_COLOR);
        paintS.setStyle(Paint.Style.STROKE);

        /**
         * タイマー１用Paint
         */
        paintTimer1 = new Paint();
        paintTimer1.setAntiAlias(true);
        paintTimer1.setStyle(Paint.Style.STROKE);

        /**
         * タイマー２用Paint
         */
        paintTimer2 = new Paint();
        paintTimer2.setAntiAlias(true);
        paintTimer2.setStyle(Paint.Style.STROKE);

        /**
         * タイマー内側白線用Paint
         */
        paintTimerWhite = new Paint();
        paintTimerWhite.setAntiAlias(true);
        paintTimerWhite.setColor(ContextCompat.getColor(context, R.color.color_pure_white));
        paintTimerWhite.setStyle(Paint.Style.STROKE);

        /**
         * テキスト設定用Paintオブジェクト
         */
        paintT = new Paint();
        paintT.setAntiAlias(true);
        paintT.setTextSize(density * 10);
        paintT.setFakeBoldText(true);

        /**
         * 現在時刻用Paint
         */
        paintCurrent = new Paint();
        paintCurrent.setAntiAlias(true);
        paintCurrent.setStyle(Paint.Style.STROKE);
        paintCurrent.setColor(Color.RED);
        paintCurrent.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));

        /**
         * プレビューまたはデモの場合
         */
        if (isInEditMode() || UtilAppli.isDemo(getContext())) {
            str_Timer1_h = 3; // タイマー１開始
            str_Timer1_min = 0; // タイマー１開始
            end_Timer1_h = 6; // タイマー１終了
            end_Timer1_min = 0; // タイマー１終了
            str_Timer2_h = 12; // タイマー２開始
            str_Timer2_min = 0; // タイマー２開始
            end_Timer2_h = 18; // タイマー２終了
            end_Timer2_min = 0; // タイマー２終了
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Centre and radius come from the spec sizes, not from the dimension measured by super.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        /**
         * 中心のＸ座標を取得
         */
        cx = viewWidth / 2f;
        /**
         * 中心のＹ座標を取得
         */
        cy = viewHeight / 2f;
        /**
         * 描画する半径、テキストやスケール数値の描画位置も半径を基に設定される
         * デフォルトでは画面の幅と高さの短い方を基に設定される
         */
        radius = Math.min(cx, cy);

        // Band width is 0.16r, the gap between 0.72r and 0.56r; for example, radius 200 gives 32
        // for the ring, 25.6 for the white line and 19.2 for the inner arc.
        ringStrokeWidth = radius * (0.72f - RADIUS_INNER_FLAME);
        whiteStrokeWidth = ringStrokeWidth * 0.8f;
        gradientStrokeWidth = ringStrokeWidth * 0.6f;

        /**
         * タイマー円弧の線幅を設定
         */
        paintTimer1.setStrokeWidth(ringStrokeWidth);
        paintTimer2.setStrokeWidth(ringStrokeWidth);
        /**
         * 内側白線の線幅を設定
         */
        paintTimerWhite.setStrokeWidth(whiteStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 外枠を描画
         */
        drawOuter(canvas);
        // Order matters: the disc goes under the ticks, the arcs cover the ticks, and the hand and
        // labels are drawn last so they stay visible.
        drawScale(canvas);
        drawTimer(canvas, 1);
        drawTimer(canvas, 2);
        drawCurrentTime(canvas);
        drawText(canvas);
    }

    /**
     * 現在時刻を描画
     *
     * @param canvas
     */
    private void drawCurrentTime(Canvas canvas) {
        // The hand runs from 0.80r inward to 0.49r, crossing the whole ring band.
        final float radiusS = radius * 0.80f;
        final float radiusE = radius * 0.490f;
        final Calendar calendar = Calendar.getInstance();
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The minute is floored to the half-hour, so 14:47 is treated as 14:30.
        final int minute = (int) Math.floor(calendar.get(Calendar.MINUTE) / 30.0) * 30;
        // A one-minute span is passed because getTimerValue returns angle 0 for an empty span;
        // only the start angle is used. For 14:30 it returns 870 * 0.25 + 270 = 487.5, which
        // rounds to 488 and wraps to 128.
        final float[] values = getTimerValue(new int[]{hour, minute}, new int[]{hour, minute + 1});
        // Negating the angle and subtracting the sine from cy makes the hand move clockwise from
        // three o'clock, matching drawArc, so 128 degrees points just past seven o'clock on a
        // clock face.
        final double rad = Math.toRadians(-values[0]);
        final int sX = (int) (cx + (radiusS * Math.cos(rad)));
        final int sY = (int) (cy - (radiusS * Math.sin(rad)));
        final int eX = (int) (cx + (radiusE * Math.cos(rad)));
        final int eY = (int) (cy - (radiusE * Math.sin(rad)));
        canvas.drawLine(sX, sY, eX, eY, paintCurrent);
    }

    /**
     * 外枠を描画
     *
     * @param canvas
     */
    private void drawOuter(Canvas canvas) {
        // A filled disc and an outline of the same radius, at 0.92r.
        float roundRadius = radius * 0.92f;
        canvas.drawCircle(cx, cy, roundRadius, paintOuter);
        canvas.drawCircle(cx, cy, roundRadius, paintOuterL);
    }

    /**
     * タイマーを描画
     *
     * @param canvas 表示画用紙
     * @param pos 1 = タイマー１、それ以外 = タイマー２
     */
    private void drawTimer(Canvas canvas, int pos) {
        boolean isTimer1 = (pos == 1); // タイマー１か判定
        // The arc path runs along the middle of the band at 0.64r, so a 0.16r stroke fills the
        // band exactly.
        final float drawRadius = radius * (0.72f + RADIUS_INNER_FLAME) / 2f;
        final int str_h = isTimer1 ? str_Timer1_h : str_Timer2_h;
        final int str_min = isTimer1 ? str_Timer1_min : str_Timer2_min;
        final int end_h = isTimer1 ? end_Timer1_h : end_Timer2_h;
        final int end_min = isTimer1 ? end_Timer1_min : end_Timer2_min;
        final float[] values = getTimerValue(new int[]{str_h, str_min}, new int[]{end_h, end_min});
        final float valueStart = values[0];
        final float valueSweep = values[1];
        // 外円弧描画
        RectF rect = new RectF();
        rect.set(cx - drawRadius, cy - drawRadius, cx + drawRadius, cy
                + drawRadius);
        Paint paint = isTimer1 ? paintTimer1 : paintTimer2;
        int colorStar = isTimer1 ? TIMER1_GRAD_STA_COLOR : TIMER2_GRAD_STA_COLOR;
        int color = isTimer1 ? TIMER1_GRAD_END_COLOR : TIMER2_GRAD_END_COLOR;
        // A new gradient is built on each draw, so it follows the current centre and radius.
        paint.setShader(new LinearGradient(cx - drawRadius, cy - drawRadius, cx + drawRadius, cy + drawRadius, colorStar, color, Shader.TileMode.CLAMP));
        // Resets the width, because the inner arc below narrows this same Paint on every call.
        paint.setStrokeWidth(ringStrokeWidth);
        // The outer arc starts 0.5 degrees early and is 1 degree longer, so it overlaps both ends
        // slightly. For 03:00–06:00 (start 315, sweep 45) it draws from 314.5 over 46 degrees.
        float valueFSweep = (valueSweep <= 0f) ? 0f : (valueSweep + 1f);
        if (valueFSweep != 0f) {
            canvas.drawArc(rect, valueStart - 0.5f, valueFSweep, false, paint);
        }

        // The white arc starts 1 degree in and is 2 degrees shorter, leaving a 1.5 degree gradient
        // rim at each end; the narrower stroke also leaves a rim along both edges of the band. In
        // the example above it draws from 316 over 43 degrees.
        float valueSecondSweep = valueSweep - 2f;
        valueSecondSweep = valueSecondSweep < 0f ? 0f : valueSecondSweep;

        // 内側白線描画
        final float whiteInner = (float) (mSeasonalValue / 100);
        if (valueSecondSweep != 0f) {
            canvas.drawArc(rect, valueStart + 1f, valueSecondSweep, false, paintTimerWhite);
        }

        // 内円弧描画
        paint.setStrokeWidth(gradientStrokeWidth);
        // The inner arc starts 2 degrees in, and its base length of sweep minus 4 is scaled by the
        // seasonal fraction. In the example, a value of 50 gives 41 * 0.5 = 20.5 degrees starting
        // at 318.
        float valueSubSweep = valueSweep - 4f;
        valueSubSweep = (valueSubSweep < 0f) ? 0f : valueSubSweep;
        valueSubSweep = valueSubSweep * whiteInner;
        if (valueSubSweep != 0f) {
            canvas.drawArc(rect, valueStart + 2f, valueSubSweep, false, paint);
        }
    }

    /**
     * インナーフレームを描画
     *
     * @param canvas 表示画用紙
     */
    private void drawInner(Canvas canvas) {
        /**
         * 内枠設定
         */
        float inneraRadius = radius * RADIUS_INNER_FLAME;
        canvas.drawCircle(cx, cy, inneraRadius, paintInner);
    }

    /**
     * スケールを描画
     *
     * @param canvas 表示画用紙
     */
    private void drawScale(Canvas canvas) {
        float scaleOuterRadius = radius * 0.72f;
        float scaleInnerRadius = radius * RADIUS_INNER_FLAME;
        // スケールをSCALE度ごとに設定
        for (float i = START_POSISHON; i <= END_POSISHON; i += SCALE) {
            // 描画座標設定
            if (i + SCALE <= END_POSISHON) {
                float startX = (float) (cx - (scaleOuterRadius * Math.cos(i
                        * Math.PI / 180)));
                float startY = (float) (cy - (scaleOuterRadius * Math.sin(i
                        * Math.PI / 180)));
                float endX = (float) (cx - (scaleInnerRadius * Math.cos(i
                        * Math.PI / 180)));
                float endY = (float) (cy - (scaleInnerRadius * Math.sin(i
                        * Math.PI / 180)));
                paintS.setStrokeWidth(1.6f);
                if ((i % 90) == 0) {
                    paintS.setStrokeWidth(5.0f);
                    endX = (float) (cx - (radius * 0.52f * Math.cos(i * Math.PI / 180)));
                    endY = (float) (cy - (radius * 0.52f * Math.sin(i * Math.PI / 180)));
                }

                // スケールを表示
                canvas.drawLine(startX, startY, endX, endY, paintS);
            }
        }
    }

    /**
     * テキストを描画
     *
     * @param canvas Canvas 表示画用紙
     */
    private void drawText(Canvas canvas) {
        float textDrawRadius = radius * 0.82f;
        float canvasX = cx - (radius * 0.065f);
        float canvasY = cy + (radius * 0.050f);

        // 目盛を3時間ごとに設定
        int count = 0;
        for (float i = START_POSISHON; i <= END_POSISHON; i += (SCALE * 3)) {

            // 描画座標設定
            if (i + (SCALE * 3) <= END_POSISHON) {
                paintT.setColor(TEXT_BASE_COLOR);
                if (count % 2 != 0) {
                    paintT.setColor(TEXT_LIGHT_COLOR);
                }

                int drawX = (int) (canvasX - (textDrawRadius * Math.cos((float) ((i * Math.PI) / 180))));
                int drawY = (int) (canvasY - (textDrawRadius * Math
                        .sin((float) ((i * Math.PI) / 180))));

                canvas.drawText(String.format(Locale.US, "%02d", count), drawX, drawY, paintT);
            }

            count += 3;
        }

    }

    /**
     * タイマーの値得て開始角度と査定角度を返す
     *
     * @param startTimer
     * @param endTimer
     * @return index0 = START_POSITION, index1 = END_SWEEP
     */
    private float[] getTimerValue(int[] startTimer, int[] endTimer) {

        float value[] = new float[]{0f, 0f};
        int str_h = startTimer[0];
        int str_min = startTimer[1];
        int end_h = endTimer[0];
        int end_min = endTimer[1];

        /**
         * タイマーの開始時間、終了時間を算出
         */
        int str_time = ((str_h * 60) + str_min);
        int end_time = ((end_h * 60) + end_min);
        /**
         * タイマーの期設定か判定
         */
        int time = end_time - str_time;
        // A span that ends before it starts, such as one crossing midnight, is clamped to zero and
        // produces no arc.
        time = time < 0 ? 0 : time;

        /**
         * タイマーが期設定の場合のみ処理を行う
         */
        float rangle;
        float tangle;
        // Angles are rounded to whole degrees. For 12:00–18:00 the sweep is 360 * 0.25 = 90, and
        // the start is 720 * 0.25 + 270 = 450, which wraps to 90.
        if (time > 0) {
            rangle = (float) Math.round(SCALE_TIMER * time);
            tangle = (float) Math.round((SCALE_TIMER * str_time) + TIMER_STR_POSITION);
            // One subtraction is enough, because the largest start, 1439 * 0.25 + 270 = 629.75,
            // rounds to 630 and wraps to 270.
            tangle = tangle > 360 ? tangle - 360 : tangle;
        } else {
            // An empty span returns 0 for both angles, and drawTimer skips any arc whose sweep is
            // zero.
            rangle = 0;
            tangle = 0;
        }

        value[0] = tangle;
        value[1] = rangle;

        return value;
    }

    /**
     * タイマー１、２の開始時間、終了時間を設定する
     *
     * @param str_Timer1_h  タイマー1　開始時の時間
     * @param str_Timer1_min タイマー1　開始時の分
     * @param end_Timer1_h  タイマー1　終了時の時間
     * @param end_Timer1_min タイマー1　終了時の分
     * @param str_Timer2_h  タイマー2　開始時の時間
     * @param str_Timer2_min タイマー2　開始時の分
     * @param end_Timer2_h  タイマー2　終了時の時間
     * @param end_Timer2_min タイマー2　終了時の分
     */
    public void setTimerValue(int str_Timer1_h, int str_Timer1_min, int end_Timer1_h, int end_Timer1_min,
                              int str_Timer2_h, int str_Timer2_min, int end_Timer2_h, int end_Timer2_min) {

        this.str_Timer1_h = str_Timer1_h; // タイマー１開始
        this.str_Timer1_min = str_Timer1_min; // タイマー１開始
        this.end_Timer1_h = end_Timer1_h; // タイマー１終了
        this.end_Timer1_min = end_Timer1_min; // タイマー１終了
        this.str_Timer2_h = str_Timer2_h; // タイマー２開始
        this.str_Timer2_min = str_Timer2_min; // タイマー２開始
        this.end_Timer2_h = end_Timer2_h; // タイマー２終了
        this.end_Timer2_min = end_Timer2_min; // タイマー２終了
        // No range check is made here; out-of-range values go straight into the angle calculation.
        invalidate();
    }

    public void setValue(ScheduleTimerDatas timer) {
        // タイマー
        for (MiimoCanPageTable.Schedule.TimerSelect key : timer.keySet()) {
            ScheduleTimerData time = timer.get(key);
            if (time.isEnable) {
                if (key == MiimoCanPageTable.Schedule.TimerSelect.TIMER1) {
                    str_Timer1_h = time.startTime.get(Calendar.HOUR_OF_DAY);
                    str_Timer1_min = time.startTime.get(Calendar.MINUTE);
                    end_Timer1_h = time.endTime.get(Calendar.HOUR_OF_DAY);
                    end_Timer1_min = time.endTime.get(Calendar.MINUTE);

                } else {
                    str_Timer2_h = time.startTime.get(Calendar.HOUR_OF_DAY);
                    str_Timer2_min = time.startTime.get(Calendar.MINUTE);
                    end_Timer2_h = time.endTime.get(Calendar.HOUR_OF_DAY);
                    end_Timer2_min = time.endTime.get(Calendar.MINUTE);
                }
            } else {
                resetValue(key);
            }
        }
        // Requests a single redraw after all keys have been applied.
        invalidate();
    }

    public void setSeasonal(int seasonal) {
        // Stored as a double so drawTimer can divide it by 100 without integer truncation.
        mSeasonalValue = seasonal;
        invalidate();
    }

    private void resetValue(MiimoCanPageTable.Schedule.TimerSelect selectTimer) {
        if (selectTimer == MiimoCanPageTable.Schedule.TimerSelect.TIMER1) {
            // Setting start equal to end gives a zero-length span, so getTimerValue returns zero
            // sweep and the arc is hidden.
            str_Timer1_h = 0;
            str_Timer1_min = 0;
            end_Timer1_h = 0;
            end_Timer1_min = 0;
        } else {
            str_Timer2_h = 0;
            str_Timer2_min = 0;
            end_Timer2_h = 0;
            end_Timer2_min = 0;
        }
    }

    private void wakeTimer() {
        // Guards against starting a second timer if the view is attached again before it was
        // detached.
        if (mTimerCurrent != null) {
            return;
        }
        // The daemon thread does not keep the process alive; the task runs immediately and then
        // every 200 ms.
        mTimerCurrent = new Timer(getClass().getSimpleName(), true);
        mTimerCurrent.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long time = System.currentTimeMillis() % 1000; // milli second (0 to 999)
                        // The hand is hidden while the wall clock is in the first 200 ms of each
                        // second and shown otherwise, which makes it blink.
                        long myMinSec = (0 <= time && time < 200) ? 0 : 255;
                        int nextAlpha = (int) myMinSec;
                        final int prevAlpha = paintCurrent.getAlpha();
                        // Redraws only when the alpha actually changes, rather than on every tick.
                        if (nextAlpha != prevAlpha) {
                            paintCurrent.setAlpha(nextAlpha);
                            invalidate();
                        }
                    }
                });
            }
        }, 0, 200);
    }

    private void stopTimer() {
        if (mTimerCurrent == null) {
            return;
        }
        // cancel stops future runs and purge removes the cancelled task; clearing the field lets
        // wakeTimer start a new timer on the next attach.
        mTimerCurrent.cancel();
        mTimerCurrent.purge();
        mTimerCurrent = null;
    }
}
