/*
 * Shows a month grid of six weeks by seven days, starting on Monday, in which each day can be
 * toggled. The views are built once in the constructor. setData fills mHashDate with dates read
 * from MiimoCanPageTable.MonthlySchedule for the current month and the next two. setCalender then
 * labels the weekday header and numbers the day cells for a chosen year and one-based month,
 * marking the dates found in the map. A click adds or removes the date's key, but a date is only
 * added when timer 1 or 2 is set for its weekday; otherwise an error dialog is shown and the
 * listener is not told.
 */
package com.ralvivia.miimonitor.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.disp.UtilDp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CalenderPanel extends LinearLayout
        implements View.OnClickListener {

    /**
     * 月曜日始まりの設定
     */
    private static final int BEGINNING_DAY_OF_WEEK = Calendar.MONDAY;

    /**
     * 曜日を文字列に変換するための設定
     */
    private static final String DAY_OF_WEEK = "%1$Ta";

    /**
     * １週間の日数
     */
    private static final int WEEKDAYS = 7;

    /**
     * 週数決め打ち
     */
    private static final int MAX_WEEK = 6;

    /**
     * 文字入れる用
     */
    private ArrayList<LinearLayout> mWeeks = new ArrayList<>();

    /**
     * Header row with one TextView per weekday, filled by setWeeks.
     */
    private LinearLayout mWeekLayout;

    /**
     * Width and height in pixels of every header and day cell, read once from a dimension
     * resource.
     */
    private float itemWH;

    private static final int DEFAULT_COLOR = Color.rgb(255,255,255);
    private static final int TODAY_COLOR = Color.rgb(242,156,26);
    private static final int TIMER_OFF_COLOR = Color.rgb(62,58,57);


    /**
     * Year and one-based month last passed to setCalender; onClick uses them to build the key of
     * the clicked date.
     */
    private int mYear;
    private int mMonth;
    /**
     * Selected dates keyed as "year/month/day", with a one-based month and no zero padding. Every
     * stored value is true, so only the presence of a key matters. setData assigns the map, and
     * the constructor calls setData.
     */
    @Nullable public HashMap<String, Boolean> mHashDate;

    private OnClickDateListener dateListener;

    public CalenderPanel(Context context) {
        super(context);
        initView(context, null);
    }

    public CalenderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * The views must exist before setData runs. No day cell shows a number until setCalender is
     * called.
     */
    private void initView(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        itemWH = getResources().getDimension(R.dimen.monthly_calendar_btn_wh);
        createWeekViews(context);
        createDayViews(context);
        setData();
    }

    private void createWeekViews(Context context) {
        mWeekLayout = new LinearLayout(context);
        Calendar cal = Calendar.getInstance();
        // Moves the calendar to a Monday so the header columns follow BEGINNING_DAY_OF_WEEK;
        // setWeeks sets their text later.
        cal.set(Calendar.DAY_OF_WEEK, BEGINNING_DAY_OF_WEEK);
        for (int i = 0; i < WEEKDAYS; i++) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setPadding(0, 0, 0, 5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int)itemWH, (int)itemWH);
            int margin = UtilDp.convertDp2Px(context,
                    (int)getResources().getDimension(R.dimen.monthly_calendar_btn_margin));
            // The last column gets no right margin, so the seven cells share the row evenly.
            if((i+1) == WEEKDAYS) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(0, 0, margin, 0);
            }
            mWeekLayout.addView(textView, params);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(mWeekLayout, params);
    }

    /**
     * Builds MAX_WEEK rows of WEEKDAYS blank cells, and setDays later decides which ones show
     * numbers. Six rows fit every month: a 31-day month that starts on a Sunday needs 6 blanks
     * plus 31 cells, which is 37 of 42.
     */
    private void createDayViews(Context context) {
        for (int i = 0; i < MAX_WEEK; i++) {
            LinearLayout lineLayout = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            lineLayout.setLayoutParams(params);
            mWeeks.add(lineLayout);
            for (int j = 0; j < WEEKDAYS; j++) {
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                textView.setTextColor(Color.rgb(255,255,255));
                textView.setBackgroundResource(R.drawable.img_bg_chk_off);
                textView.setPadding(0,8,0,8);
                params = new LinearLayout.LayoutParams(
                        (int)itemWH, (int)itemWH);
                int margin = UtilDp.convertDp2Px(context,
                        (int)getResources().getDimension(R.dimen.monthly_calendar_btn_margin));
                if((j+1) == WEEKDAYS) {
                    params.setMargins(0, 0, 0, margin);
                } else {
                    params.setMargins(0, 0, margin, margin);
                }
                lineLayout.addView(textView, params);
            }
            params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            addView(lineLayout, params);
        }
    }

    /**
     * month is one-based; getTargetCalendar converts it to Calendar's zero-based field.
     */
    public void setCalender(int year, int month) {
        mYear = year;
        mMonth = month;
        setWeeks();
        setDays(year, month);
    }

    private void setWeeks() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, BEGINNING_DAY_OF_WEEK);
        for (int i = 0; i < WEEKDAYS; i++) {
            TextView textView = (TextView) mWeekLayout.getChildAt(i);
            textView.setTextColor(DEFAULT_COLOR);
            // "E" gives the locale's short weekday name, starting from Monday and moving one day
            // per column.
            textView.setText(DateFormat.format("E", cal));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Walks all 42 cells in order. The first skipCount cells of row one, and every cell after the
     * month's last day, are blanked and disabled; the rest get consecutive numbers from 1. A
     * 30-day month that starts on a Wednesday gives two blanks, then 1 to 30, then ten blanks.
     */
    private void setDays(int year, int month) {
        Calendar cal = getTargetCalendar(year, month);
        int skipCount = getSkipCount(cal);
        int actualDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int days = 1;
        for (int i = 0; i < MAX_WEEK; i++) {
            LinearLayout linearLayout = mWeeks.get(i);
            int day = BEGINNING_DAY_OF_WEEK;
            for (int j = 0; j < WEEKDAYS; j++) {
                TextView textView = (TextView) linearLayout.getChildAt(j);
                // カウンタで曜日判定
                int color = TIMER_OFF_COLOR;
                if (day != Calendar.SUNDAY && day == Calendar.SATURDAY) {
                    day = 0;
                }
                day++;
                if (i == 0 && skipCount > 0) {
                    textView.setText("");
                    // Blank cells are disabled and receive no clicks, so onClick only sees cells
                    // whose text is a day number.
                    textView.setBackgroundColor(0);
                    textView.setEnabled(false);
                    skipCount--;
                } else if (actualDays < days) {
                    textView.setText("");
                    textView.setBackgroundColor(0);
                    textView.setEnabled(false);
                } else {
                    textView.setText(String.valueOf(days));
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextColor(color);
                    textView.setBackgroundResource(R.drawable.img_bg_chk_off);
                    textView.setEnabled(true);
                    // Built from the fields set in setCalender, in the same key format as setData
                    // and onClick.
                    String checkDateKey = mYear + "/"+ mMonth + "/" + days;
                    if (mHashDate.containsKey(checkDateKey)) {
                        textView.setTextColor(DEFAULT_COLOR);
                        textView.setBackgroundResource(R.drawable.img_bg_chk_on);
                    }
                    textView.setPadding(0,8,0,8);
                    textView.setOnClickListener(this);
                    // isCheckedToday compares against Calendar's zero-based month, hence month -
                    // 1. The today color overrides the selected or unselected text color.
                    if(isCheckedToday(year, month - 1, days)) {
                        textView.setTextColor(TODAY_COLOR);
                    }
                    days++;
                }
            }
        }
    }

    /**
     * Rebuilds the map from the stored schedule data for the current month and the next two,
     * dropping any earlier selections.
     */
    public void setData() {
        mHashDate = new HashMap<>();
        Calendar cv = Calendar.getInstance(Locale.getDefault());

        cv.setFirstDayOfWeek(Calendar.MONDAY);

        int cy = cv.get(Calendar.YEAR);
        int cm = cv.get(Calendar.MONTH);

        List<List<Boolean>> timerModeArray = new ArrayList<>();

        for(int i=1; i<=3; i++) {
            List<Boolean> month = MiimoCanPageTable.MonthlySchedule.getMonth(i);
            // 1日の設定済みタイマーモードの位置を月曜日開始に補正する
            cv.set(cy, cm + i - 1, 1);
            // Converts DAY_OF_WEEK (Sunday 1, Monday 2) to a Monday-based offset: Monday gives 0,
            // Wednesday gives 2, and Sunday gives -1, which is corrected to 6.
            int dayOfWeek = cv.get(Calendar.DAY_OF_WEEK) - 2;
            if (dayOfWeek == -1)    // 1日が日曜日だった場合の調整
                dayOfWeek = 6;

            // 31日分切り取ると全部ついてくる
            month = month.subList(dayOfWeek, dayOfWeek + 31);
            timerModeArray.add(month);
        }

        Calendar enableDate = Calendar.getInstance(Locale.getDefault());
        for (List<Boolean> check : timerModeArray) {
            // Starts from today and moves ahead one month per list, in the same order the lists
            // were built. The keys use one-based months.
            int year = enableDate.get(Calendar.YEAR);
            int month = enableDate.get(Calendar.MONTH) + 1;

            // All 31 entries are read for each month, and only entries that are true become keys.
            for(int i=1; i<=31; i++) {
                boolean isMode = check.get(i-1);
                if(isMode) {
                    String dayHash = year + "/" + month + "/" + i;
                    mHashDate.put(dayHash, isMode );
                }
            }
            enableDate.add(Calendar.MONTH, 1);
        }
    }

    /**
     * 1日が指定周の何日目からはじまるかを取得する
     *
     * @param cal 対象のカレンダー
     * @return 1日がはじまる曜日のスキップ数
     */
    private int getSkipCount(Calendar cal) {
        int day = cal.get(Calendar.DAY_OF_WEEK);
        // Counts the blank cells before day 1 in a week that starts on Monday: Wednesday (4) gives
        // 2, Monday gives 0, and Sunday (1) gives 1 - 2 + 7 = 6.
        return BEGINNING_DAY_OF_WEEK > day ? (day - BEGINNING_DAY_OF_WEEK) + 7 : (day - BEGINNING_DAY_OF_WEEK);
    }

    /**
     * 対象の月が示すCalendarの取得
     *
     * @param year  対象年
     * @param month 対象月
     * @return 対象の月が示すCalendar
     */
    private Calendar getTargetCalendar(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // Clearing drops the current time fields, so only the year, the month and day 1 are set.
        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DATE, 1);

        return cal;
    }

    private boolean isCheckedToday(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        int checkYear = calendar.get(Calendar.YEAR);
        int checkMonth = calendar.get(Calendar.MONTH);
        int checkDay = calendar.get(Calendar.DATE);

        return ( checkYear == year && checkMonth == month && checkDay == day );
    }

    @Override
    public void onClick(View v) {
        // Only enabled day cells have this listener, so the text parses as the day number.
        TextView tv = (TextView)v;
        int day = Integer.parseInt((tv.getText().toString()));
        String hashKey = mYear + "/"+ mMonth + "/" + day;

        // A date already in the map is deselected; any other date is an attempt to select it.
        boolean isSelecting = !mHashDate.containsKey(hashKey);
        boolean isTimerOff = false;


        if (isSelecting) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.set(mYear, mMonth-1, day);
            //タイマーＡかBが設定されているかチェックする
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            if (MiimoCanPageTable.Schedule.isTimerMode(week, 1) || MiimoCanPageTable.Schedule.isTimerMode(week, 2)) {
                mHashDate.put(hashKey, true);
                tv.setTextColor(DEFAULT_COLOR);
                tv.setBackgroundResource(R.drawable.img_bg_chk_on);
            } else {
                isTimerOff = true;
            }
        } else {
            // Removal needs no timer check, and the listener is told below.
            mHashDate.remove(hashKey);
            tv.setTextColor(TIMER_OFF_COLOR);
            tv.setBackgroundResource(R.drawable.img_bg_chk_off);
        }
        tv.setPadding(0,8,0,8);

        if(isCheckedToday(mYear, mMonth-1, day)) {
            tv.setTextColor(TODAY_COLOR);
        }

        // A refused selection leaves both the map and the cell unchanged. The dialog needs
        // getContext to be an Activity for the cast.
        if (isTimerOff) {
            // タイマー 1 もしくは 2 が設定されていないので警告
            // Showing an alert dialog
            Activity parent = (Activity)getContext();
            UtilDialog.showErrorDialog(parent, parent.getString(R.string.msg_monthlyTimer_disable_by_timer));
        } else {
            // Only changes that were applied reach the listener, and isSelecting tells an addition
            // from a removal.
            if (dateListener != null) {
                dateListener.onDateClick(mYear, mMonth, day, isSelecting);
            }
        }
    }

    public void setOnClickDateListener(OnClickDateListener dateListener) {
        this.dateListener = dateListener;
    }

    /**
     * Receives each applied change, with the same one-based month used by setCalender.
     */
    public interface OnClickDateListener {
        void onDateClick(int year, int month, int day, boolean isSelecting);
    }
}
