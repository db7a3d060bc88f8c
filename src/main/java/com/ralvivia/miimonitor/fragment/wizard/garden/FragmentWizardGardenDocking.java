/*
 * Shows the docking-station step of the garden wizard. It marks step 3 on an ActivityManageWizard
 * host and sends wizard state 2 each time the fragment's activity is created. Next makes the
 * CvGardenStationDirection view send its setting and then calls onClickNext. Back only calls
 * onClickBack. Views are looked up through the activity, so they must already be attached when
 * onActivityCreated runs.
 */
package com.ralvivia.miimonitor.fragment.wizard.garden;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.customviews.setting.garden.CvGardenStationDirection;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;

public class FragmentWizardGardenDocking extends Fragment {

    private ViewHolder mVH;
    /**
     * Optional; both handlers skip the callback while it is null.
     */
    private OnGardenDockingListener gardenDockingListener;

    public interface OnGardenDockingListener {
        public void onClickNext();
        public void onClickBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizerd_garden_docking, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Sent after the views are wired, and sent again whenever onActivityCreated runs again,
        // for example when the fragment is recreated.
        MiimoCanManager.sendSetupWizardState(2);
    }

    private void initView() {
        mVH = new ViewHolder(getActivity());

        if (getActivity() instanceof ActivityManageWizard) {
            ((ActivityManageWizard) getActivity()).setStepImage(R.drawable.img_wizerd_step_3);
        }

        initListener();
    }

    private void initListener() {
        mVH.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The station value goes out before the listener runs; Back below sends nothing.
                mVH.cvStation.send();
                if (gardenDockingListener != null) {
                    gardenDockingListener.onClickNext();
                }
            }
        });

        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gardenDockingListener != null) {
                    gardenDockingListener.onClickBack();
                }
            }
        });
    }

    public void setOnGardenDockingListener(OnGardenDockingListener gardenDockingListener) {
        this.gardenDockingListener = gardenDockingListener;
    }

    /**
     * Static, so it holds no reference to the fragment; the activity is passed in for the lookups.
     */
    private static class ViewHolder {
        private Button btn_back;
        private Button btn_next;
        private CvGardenStationDirection cvStation;

        public ViewHolder(Activity activity) {
            btn_back = (Button) activity.findViewById(R.id.btn_back);
            btn_next = (Button) activity.findViewById(R.id.btn_next);
            cvStation = (CvGardenStationDirection) activity.findViewById(R.id.fwgd_cv_station);
        }
    }
}
