/*
 * Adapts the seasonal mode schedule screen for the setup wizard. The parent builds the screen
 * first. Then, when hosted by ActivityManageWizard, the step-four image is shown, the icon block
 * is hidden, the title background is cleared and the manual radio button is relabelled with the
 * regional text.
 */
package com.ralvivia.miimonitor.fragment.wizard.timer.seasonal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.fragment.timer.seasonal.FragmentScheduleSeasonalMode;

public class FragmentWizardSeasonalMode extends FragmentScheduleSeasonalMode {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof ActivityManageWizard) {
            ((ActivityManageWizard) getActivity()).setStepImage(R.drawable.img_wizerd_step_4);
        }

        Activity act = getActivity();
        // Views are looked up through the activity rather than the fragment's own view, so these
        // ids must resolve in the activity's current layout. A missing one makes the following
        // call throw NullPointerException.
        View v = getActivity().findViewById(R.id.f_ssm_ll_icon);
        v.setVisibility(View.GONE);
        v = getActivity().findViewById(R.id.f_ssm_ll_title);
        v.setBackgroundResource(0);

        //Update labels text for wizard timer regional
        ((RadioButton) act.findViewById(R.id.cv_semo_radio_manual)).setText(
                R.string.label_regional);
    }

}
