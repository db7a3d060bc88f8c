/*
 * Shows the weekly timer list and reports which weekday the user taps, so the host can open that
 * day's editor. Back and Next both just perform UtilKey.back. The list is reloaded from the
 * schedule data on every onResume, so edits made elsewhere appear on return. In demo mode, sample
 * timers are written into MiimoCanPageTable.Schedule before the first resume, so the first load
 * shows them.
 */
package com.ralvivia.miimonitor.fragment.timer.weekly;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.timer.weekly.CvWeeklyTimerList;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilKey;

import java.util.Calendar;

public class FragmentScheduleWeek extends Fragment {
    public interface OnScheduleWeekListener {
        void onClickWeek(int dow);
        void onClickBack();
    }
    /**
     * May be null, in which case day taps are ignored.
     */
    private OnScheduleWeekListener scheduleWeekListener;

    private ViewHolder mVH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_week, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onActivityCreated.
        mVH.setScheduleData();
    }

    private void initView() {
        mVH = new ViewHolder(getActivity());

        // Done before the first onResume, so the initial setScheduleData already includes the demo
        // values.
        if (UtilAppli.isDemo(getActivity())) {
           demoSetting();
        }

        mVH.setOnClickDayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scheduleWeekListener != null) {
                    // Each day row's tag is expected to be an Integer day of week; a missing tag
                    // falls back to Calendar.MONDAY.
                    Integer d = (Integer) v.getTag();
                    int dow;
                    if (d != null) {
                        dow = d;
                    } else {
                        dow = Calendar.MONDAY;
                    }
                    scheduleWeekListener.onClickWeek(dow);
                }
            }
        });
    }

    /**
     * For Monday, Wednesday and Friday, sets timer mode 1 for slots 1 and 2. Slot 1 runs from
     * 06:00 to 12:15 and slot 2 from 15:30 to 19:45. An exception aborts only the current day:
     * values already written for that day stay, and the later days are still processed.
     */
    private void demoSetting() {
        int[] dowArray = new int[]{
                Calendar.MONDAY,
                Calendar.WEDNESDAY,
                Calendar.FRIDAY,
        };

        for (int dow : dowArray) {
            try {
                MiimoCanPageTable.Schedule.getTimerMode(dow, 1).val = 1;
                MiimoCanPageTable.Schedule.getTimerSet(dow, MiimoCanPageTable.Schedule.HourOrMin.HOUR, MiimoCanPageTable.Schedule.StartOrStop.START, 1).val = 6;
                MiimoCanPageTable.Schedule.getTimerSet(dow, MiimoCanPageTable.Schedule.HourOrMin.MIN,  MiimoCanPageTable.Schedule.StartOrStop.START, 1).val = 0;
                MiimoCanPageTable.Schedule.getTimerSet(dow, MiimoCanPageTable.Schedule.HourOrMin.HOUR, MiimoCanPageTable.Schedule.StartOrStop.STOP, 1).val = 12;
                MiimoCanPageTable.Schedule.getTimerSet(dow, MiimoCanPageTable.Schedule.HourOrMin.MIN,  MiimoCanPageTable.Schedule.StartOrStop.STOP, 1).val = 15;

                MiimoCanPageTable.Schedule.getTimerMode(dow, 2).val = 1;
                MiimoCanPageTable.Schedule.getTimerSet(dow, MiimoCanPageTable.Schedule.HourOrMin.HOUR, MiimoCanPageTable.Schedule.StartOrStop.START, 2).val = 15;
                MiimoCanPageTable.Schedule.getTimerSet(dow, MiimoCanPageTable.Schedule.HourOrMin.MIN,  MiimoCanPageTable.Schedule.StartOrStop.START, 2).val = 30;
                MiimoCanPageTable.Schedule.getTimerSet(dow, MiimoCanPageTable.Schedule.HourOrMin.HOUR, MiimoCanPageTable.Schedule.StartOrStop.STOP, 2).val = 19;
                MiimoCanPageTable.Schedule.getTimerSet(dow, MiimoCanPageTable.Schedule.HourOrMin.MIN,  MiimoCanPageTable.Schedule.StartOrStop.STOP, 2).val = 45;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnScheduleWeekListener(OnScheduleWeekListener l) {
        scheduleWeekListener = l;
    }

    private static class ViewHolder {
        private Activity act;

        public Button btnBack;
        public Button btnNext;
        public CvWeeklyTimerList cvWeeklyTimerList;

        /**
         * Shared by Back and Next, so both buttons perform UtilKey.back on the activity.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilKey.back(act);
            }
        };

        public ViewHolder(Activity act) {
            this.act = act;
            btnBack = (Button) act.findViewById(R.id.btn_back);
            btnNext = (Button) act.findViewById(R.id.btn_next);
            cvWeeklyTimerList = (CvWeeklyTimerList) act.findViewById(R.id.f_sw_cvWeeklyTimerList);

            btnBack.setOnClickListener(mOnClickListener);
            btnNext.setOnClickListener(mOnClickListener);
        }

        public void setScheduleData() {
            cvWeeklyTimerList.setScheduleData();
        }

        /**
         * Passed straight to the list view, which invokes it with the tapped day's view.
         */
        public void setOnClickDayListener(View.OnClickListener l) {
            cvWeeklyTimerList.setOnClickDayListener(l);
        }
    }
}
