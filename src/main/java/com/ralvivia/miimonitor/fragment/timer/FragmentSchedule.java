/*
 * Schedule home screen showing today's date, a daily timer dial and four buttons that forward to a
 * host listener. onActivityCreated builds a ViewHolder that looks up the views and fills in the
 * year, month name, weekday and day of month once. The holder loads the dial from the weekly timer
 * data for the current weekday, and onResume reloads the dial and adds the season for the current
 * month. The host picks the next screen through OnScheduleListener, and clicks do nothing when no
 * listener is set.
 */
package com.ralvivia.miimonitor.fragment.timer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.TodayTimerChart;
import com.ralvivia.miimonitor.customviews.timer.CvTextViewResizeFont;
import com.ralvivia.miimonitor.customviews.timer.weekly.data.ScheduleTimerData;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import java.util.Calendar;
import java.util.Locale;

public class FragmentSchedule extends Fragment {
    private ViewHolder mVH;
    private OnScheduleListener scheduleListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on mVH being built in onActivityCreated, which the fragment lifecycle runs before
        // onResume.
        mVH.onResume();
    }

    private void initView() {
        // A new holder is made each time onActivityCreated runs, so the date texts show the time
        // of that call; onResume refreshes only the dial and season, not these texts.
        mVH = new ViewHolder(getActivity());
        initListener();
    }

    private void initListener() {
        mVH.btn_weekly_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scheduleListener != null)
                    scheduleListener.onClickWeekly();
            }
        });
        mVH.btn_monthly_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scheduleListener != null)
                    scheduleListener.onClickMonthly();
            }
        });
        mVH.btn_seasonal_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scheduleListener != null)
                    scheduleListener.onClickSeasonal();
            }
        });
        mVH.btn_quiet_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scheduleListener != null)
                    scheduleListener.onClickQuiet();
            }
        });
    }

    public void setOnScheduleListener(OnScheduleListener scheduleListener) {
        this.scheduleListener = scheduleListener;
    }

    public interface OnScheduleListener {
        void onClickWeekly();

        void onClickMonthly();

        void onClickSeasonal();

        void onClickQuiet();
    }

    //--------------------------------------------------------------------------------------------

    private static class ViewHolder {
        private final Activity activity;
        private CvTextViewResizeFont text_month_name;
        private TextView text_year, text_week, text_day;
        private TodayTimerChart timeChart;
        private Button btn_weekly_timer, btn_monthly_timer, btn_seasonal_timer, btn_quiet_timer;

        public ViewHolder(Activity activity) {
            this.activity = activity;
            text_year = activity.findViewById(R.id.text_year);
            text_month_name = activity.findViewById(R.id.f_sch_txt_month_name);
            text_week = activity.findViewById(R.id.text_week);
            text_day = activity.findViewById(R.id.text_day);
            btn_weekly_timer = activity.findViewById(R.id.btn_weekly_timer);
            btn_monthly_timer = activity.findViewById(R.id.btn_monthly_timer);
            btn_seasonal_timer = activity.findViewById(R.id.btn_seasonal_timer);
            btn_quiet_timer = activity.findViewById(R.id.btn_quiet_timer);

            timeChart = activity.findViewById(R.id.today_timer_chart);
            // setDial runs here and again from onResume, so the dial is loaded twice when the
            // screen first appears.
            setDial();

            Calendar c = Calendar.getInstance();
            text_year.setText(String.valueOf(c.get(Calendar.YEAR)));
            // "MMMM" gives the full month name and "E" the short weekday name, both in the default
            // locale.
            text_month_name.setTextWithChangeFontSize(DateFormat.format("MMMM", c));
            text_week.setText(DateFormat.format("E", c));
            text_day.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        }

        public void setDial() {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and this value is
            // passed to getTimerData unchanged.
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            try {
                // If getTimerData throws, setValue is skipped, the error is only logged and the
                // dial stays as it was.
                timeChart.setValue(ScheduleTimerData.getTimerData(dayOfWeek));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onResume() {
            setDial();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so adding 1 gives 1..12; March is 2, which becomes 3.
            // When getFromMonth returns null, the seasonal setting is left unchanged.
            MiimoCanPageTable.Seasonal season = MiimoCanPageTable.Seasonal.getFromMonth(cal.get(Calendar.MONTH) + 1);
            if (season != null)
                timeChart.setSeasonal(season.val);
        }
    }
}
