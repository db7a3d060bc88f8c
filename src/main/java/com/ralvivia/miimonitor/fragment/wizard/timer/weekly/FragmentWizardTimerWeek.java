/*
 * Shows the wizard's weekly timer page: a weekly timer list plus back and next buttons, whose
 * clicks and per-day taps are forwarded to a listener supplied by the host. onActivityCreated sets
 * the step-four image when hosted by ActivityManageWizard, binds views through the holder and
 * wires the three click handlers. onResume reloads the list's schedule data each time the page
 * returns to the foreground. A day tap reports the tapped view's Integer tag as the day value.
 */
package com.ralvivia.miimonitor.fragment.wizard.timer.weekly;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.customviews.timer.weekly.CvWeeklyTimerList;

import java.util.Calendar;

public class FragmentWizardTimerWeek extends Fragment {

    /**
     * Created in onActivityCreated; onResume can use it because the fragment lifecycle runs
     * onActivityCreated before onResume.
     */
    private ViewHolder mVH;

    /**
     * May be null; every handler checks it at click time, so taps before the host sets it are
     * dropped.
     */
    private OnTimerWeekListener timerWeekListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizerd_timer_week, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof ActivityManageWizard) {
            ((ActivityManageWizard) getActivity()).setStepImage(R.drawable.img_wizerd_step_4);
        }

        mVH = new ViewHolder(getActivity());

        mVH.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerWeekListener != null) {
                    timerWeekListener.onClickNext();
                }
            }
        });


        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerWeekListener != null) {
                    timerWeekListener.onClickBack();
                }
            }
        });

        // One handler is passed to the list for day taps; the day is not known from the handler
        // itself but from the tag of the view that was tapped.
        mVH.setOnClickDayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerWeekListener != null) {
                    // The tag must be an Integer or absent; any other tag type makes this cast
                    // throw ClassCastException.
                    Integer datatag = (Integer) v.getTag();
                    // Calendar.MONDAY is 2, so an untagged view reports the value 2 to the
                    // listener.
                    int data = Calendar.MONDAY; // used when the view has no tag
                    if ( datatag != null ){
                        data = datatag.intValue();
                    }
                    timerWeekListener.onClickWeek(data);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means the list reflects the current schedule data whenever the
        // page becomes visible again, not only on first display.
        mVH.setScheduleData();
    }

    public void setOnTimerWeekListener(OnTimerWeekListener timerWeekListener) {
        this.timerWeekListener = timerWeekListener;
    }

    public interface OnTimerWeekListener {
        void onClickNext();
        void onClickBack();
        void onClickWeek(int data);
    }

    /**
     * Wraps the activity lookups and the list calls so the fragment talks only to the holder; the
     * ids must resolve in the activity's current layout.
     */
    private static class ViewHolder {
        private Button btn_back;
        private Button btn_next;
        public CvWeeklyTimerList cvWeeklyTimerList;

        ViewHolder(Activity act) {
            btn_back = (Button) act.findViewById(R.id.btn_back);
            btn_next = (Button) act.findViewById(R.id.btn_next);
            cvWeeklyTimerList = (CvWeeklyTimerList) act.findViewById(R.id.f_wtw_cvWeeklyTimerList);
        }

        public void setScheduleData(){
            cvWeeklyTimerList.setScheduleData();
        }

        public void setOnClickDayListener(View.OnClickListener listener) {
            cvWeeklyTimerList.setOnClickDayListener(listener);
        }
    }
}
