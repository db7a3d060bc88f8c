/*
 * Shows the wizard's timer results page: the recommended working hours from the setup wizard table
 * beside the total hours reached by the current schedule, with back and next buttons. The layout
 * is inflated in onCreateView. Once the activity exists, initView binds the views through a
 * holder, fills both texts, sets the step-four image and wires the buttons. Button clicks are
 * forwarded to the listener supplied by the host, and do nothing while no listener is set.
 */
package com.ralvivia.miimonitor.fragment.wizard.timer.weekly;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

public class FragmentWizardTimerResults extends Fragment {
    /**
     * Null until onActivityCreated runs initView, since the views are looked up through the
     * activity.
     */
    private ViewHolder mVH;

    /**
     * Read at click time, so the host may set it before or after the views are built; null makes
     * both buttons inert.
     */
    private OnTimerResultsListener timerResultsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizerd_timer_results, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
    }

    private void initView() {
        mVH = new ViewHolder(getActivity());

        if (getActivity() instanceof ActivityManageWizard) {
            ((ActivityManageWizard) getActivity()).setStepImage(R.drawable.img_wizerd_step_4);
        }

        // Must follow the holder creation, because the listeners attach to the holder's buttons.
        initListener();
    }

    private void initListener() {
        mVH.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerResultsListener != null) {
                    timerResultsListener.onClickNext();
                }
            }
        });


        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerResultsListener != null) {
                    timerResultsListener.onClickBack();
                }
            }
        });
    }

    public void setOnTimerResultsListener(OnTimerResultsListener timerResultsListener) {
        this.timerResultsListener = timerResultsListener;
    }

    public interface OnTimerResultsListener {
        void onClickNext();
        void onClickBack();
    }

    private static class ViewHolder {
        /**
         * Formats the achieved hours with no decimal places, so 12.6 is shown as 13 and 12.4 as
         * 12.
         */
        private static final String FORMAT_WORKING_HOUR = "%.0f";

        private TextView textRecommend;
        private TextView textAchieved;

        private Button btn_back;
        private Button btn_next;

        public ViewHolder(Activity act) {
            textRecommend = (TextView) act.findViewById(R.id.text_recommended);
            textAchieved = (TextView) act.findViewById(R.id.text_achieved);

            btn_back = (Button) act.findViewById(R.id.btn_back);
            btn_next = (Button) act.findViewById(R.id.btn_next);

            // Both texts are filled once here, when the holder is built, so they show the values
            // at that moment and are not refreshed while the page stays open.
            textRecommend.setText(String.valueOf(MiimoCanPageTable.SetupWizard.recommend_work_hour.val));
            // Unlike the recommended value, which is printed as is through String.valueOf, the
            // total hours go through the rounding format above.
            textAchieved.setText(String.format(FORMAT_WORKING_HOUR, MiimoCanPageTable.Schedule.getTotalWorkingHours()));
        }
    }
}
