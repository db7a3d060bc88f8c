/*
 * Adapts the seasonal month timer screen for the wizard. It runs the parent setup first, then sets
 * the step-four image when inside ActivityManageWizard, hides the icon and help views and clears
 * the title background.
 */
package com.ralvivia.miimonitor.fragment.wizard.timer.seasonal;

import android.os.Bundle;
import android.view.View;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.fragment.timer.seasonal.FragmentScheduleSeasonalMonth;

/**
 * Scheduler Seasonal mode
 * - Timer Seasonal Month Screen
 */
public class FragmentWizardTimerSeasonalMonth extends  FragmentScheduleSeasonalMonth {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof ActivityManageWizard) {
            ((ActivityManageWizard) getActivity()).setStepImage(R.drawable.img_wizerd_step_4);
        }

        // Each lookup goes through the activity, so all three ids must be present in its current
        // layout or the next call throws.
        View v = getActivity().findViewById(R.id.f_ssmth_ll_icon);
        v.setVisibility(View.GONE);
        v = getActivity().findViewById(R.id.f_ssmth_cvHelp);
        v.setVisibility(View.GONE);
        v = getActivity().findViewById(R.id.f_ssmth_ll_title);
        v.setBackgroundResource(0);
    }
}
