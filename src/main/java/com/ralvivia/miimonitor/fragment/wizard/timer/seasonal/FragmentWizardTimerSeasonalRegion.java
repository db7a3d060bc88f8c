/*
 * Adapts the seasonal region timer screen for the wizard. After the parent setup, it shows the
 * step-four image when hosted by ActivityManageWizard, hides the icon block and clears the title
 * background. When DataCluster.isEU9K() reports true, the region view is limited to four
 * selectable areas and its selection is set to NORTH. Otherwise the region view is left as the
 * parent configured it.
 */
package com.ralvivia.miimonitor.fragment.wizard.timer.seasonal;

import android.os.Bundle;
import android.view.View;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.customviews.timer.seasonal.CvSeasonalTimerRegion;
import com.ralvivia.miimonitor.fragment.timer.seasonal.FragmentScheduleSeasonalRegion;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import java.util.EnumSet;

/**
 * Scheduler Seasonal mode
 * - Timer seasonal Region Screen
 */
public class FragmentWizardTimerSeasonalRegion extends  FragmentScheduleSeasonalRegion {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof ActivityManageWizard) {
            ((ActivityManageWizard) getActivity()).setStepImage(R.drawable.img_wizerd_step_4);
        }

        View v = getActivity().findViewById(R.id.f_ssr_ll_icon);
        v.setVisibility(View.GONE);
        v = getActivity().findViewById(R.id.f_ssr_ll_title);
        v.setBackgroundResource(0);

        // Set only 4 area for cluster UI
        if ( MiimoCanPageTable.DataCluster.isEU9K() ) {
            // The cast requires the view with this id to be a CvSeasonalTimerRegion, otherwise
            // ClassCastException is thrown.
            CvSeasonalTimerRegion cv = (CvSeasonalTimerRegion) getActivity().findViewById(R.id.f_ssr_cv_seasonal_region);
            EnumSet<MiimoCanPageTable.Seasonal.SeasonalArea> enableset = EnumSet.of(
                    MiimoCanPageTable.Seasonal.SeasonalArea.NORTH,
                    MiimoCanPageTable.Seasonal.SeasonalArea.NORTH_CENT,
                    MiimoCanPageTable.Seasonal.SeasonalArea.SOUTH_CENT,
                    MiimoCanPageTable.Seasonal.SeasonalArea.SOUTH);
            cv.setEnableSelect(enableset);
            // Sets the selection after restricting the choices, so the starting area is one of the
            // four just enabled.
            cv.setSeasonalArea(MiimoCanPageTable.Seasonal.SeasonalArea.NORTH);
        }

    }
}
