/*
 * Shows a week of timer previews as seven day bars, each with a matching button. Both kinds of
 * view are keyed by Calendar's day-of-week numbers, 1 for Sunday through 7 for Saturday. init must
 * run first: it fills the two maps, tags every view with its day number and labels each bar with
 * the short local day name. setScheduleData then loads each day's timers into its bar and marks
 * today's bar. setOnClickDayListener gives every button the same listener, which can read the
 * clicked button's tag to learn its day.
 */
package com.ralvivia.miimonitor.customviews.timer.weekly;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.timer.weekly.data.ScheduleTimerData;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 週間タイマープレビューリスト
 * 数字の7日分のバーが並んでいる
 */
public class CvWeeklyTimerList extends LinearLayout {
    /**
     * 曜日ボタン Map(1-7)
     */
    public HashMap<Integer, Button> btnHash = new HashMap<>();
    /**
     * 曜日タイマーバー Map(1-7)
     */
    public HashMap<Integer, CvDayTimerBar> dayBarHash = new HashMap<>();

    public CvWeeklyTimerList(Context context) {
        super(context);
        init();
    }

    public CvWeeklyTimerList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvWeeklyTimerList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CvWeeklyTimerList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.customview_weekly_timer_list, this);
        // 各ビューにカレンダーの曜日番号(Calender.SUNDAY)をタグとして紐づける
        int[] btns = {
                0,
                R.id.btn_week_sun,
                R.id.btn_week_mon,
                R.id.btn_week_tue,
                R.id.btn_week_wed,
                R.id.btn_week_thu,
                R.id.btn_week_fri,
                R.id.btn_week_sat};
        // Slot 0 of both arrays is filler, so index i lines up with Calendar's day constants,
        // Sunday 1 through Saturday 7.
        int[] bars = {
                0,
                R.id.day_timer_bar_sun,
                R.id.day_timer_bar_mon,
                R.id.day_timer_bar_tue,
                R.id.day_timer_bar_wed,
                R.id.day_timer_bar_thu,
                R.id.day_timer_bar_fri,
                R.id.day_timer_bar_sat};

        for (int i = 1; i <= 7; i++) {
            // The layout must contain all fourteen ids. A missing id makes findViewById return
            // null, and the setTag call below then throws.
            CvDayTimerBar bar = (CvDayTimerBar) findViewById(bars[i]);
            bar.setTag(i);
            dayBarHash.put(i, bar);

            Button button = (Button) findViewById(btns[i]);
            button.setTag(i);
            btnHash.put(i, button);
        }

        // バーの中にある曜日を表すTextViewをカレンダーの曜日に応じて表示する
        Calendar cal = Calendar.getInstance();
        // HashMap key order is not fixed. Order does not matter here, because each pass sets the
        // calendar's day afresh before formatting.
        for (Integer day : dayBarHash.keySet()) {
            // Setting DAY_OF_WEEK moves the calendar to that weekday in the current week, so the
            // "E" pattern below yields that day's abbreviated name.
            cal.set(Calendar.DAY_OF_WEEK, day);
            CvDayTimerBar bar = dayBarHash.get(day);
            ViewGroup containerBar = (ViewGroup) bar.getParent();
            // Only the first TextView among the bar's siblings is labelled. The break stops the
            // search there.
            for (int i = 0; i < containerBar.getChildCount(); i++) {
                View view = containerBar.getChildAt(i);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    CharSequence charSeq = DateFormat.format("E", cal);
                    textView.setText(charSeq);
                    break;
                }
            }
        }
    }

    /**
     * 曜日タイマー(ScheduleTimerDataなど)のリストをもとに表示を更新する
     */
    public void setScheduleData() {
        // Read once, so every bar is compared against the same current weekday.
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        for (Integer day : dayBarHash.keySet()) {
            CvDayTimerBar bar = dayBarHash.get(day);
            try {
                // A failure for one day is caught inside the loop, so the other bars still get
                // their data.
                bar.setDayTimer(ScheduleTimerData.getTimerData(day));
                // The Integer key is unboxed for this comparison, so values are compared, not
                // references.
                if (day == dayOfWeek) {
                    // This method only ever turns the flag on and never clears it.
                    bar.setIsShowCurrentTime(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One listener is shared by all buttons. The tag set in init tells it which day was clicked.
     */
    public void setOnClickDayListener(OnClickListener onClickListener) {
        for (Integer day : btnHash.keySet()) {
            Button button = btnHash.get(day);
            if (button != null) {
                button.setOnClickListener(onClickListener);
            }
        }
    }
}
