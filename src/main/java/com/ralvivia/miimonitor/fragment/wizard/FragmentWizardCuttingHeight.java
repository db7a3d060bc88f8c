/*
 * Shows the cutting-height step of the setup wizard. It marks step 2 on an ActivityManageWizard
 * host and wires Back and Next to a host-supplied listener. The ViewHolder looks views up through
 * the activity, so it is built in onActivityCreated, when the inflated layout is part of the
 * activity's hierarchy. Next makes the CvCuttingHeight view send its value and only then notifies
 * the listener. Back notifies without sending anything.
 */
package com.ralvivia.miimonitor.fragment.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.customviews.setting.cuttingheight.CvCuttingHeight;

public class FragmentWizardCuttingHeight extends Fragment {

    private ViewHolder mVH;
    /**
     * Optional; both click handlers check it for null, so the buttons still work, and Next still
     * sends, when no listener is set.
     */
    private OnCuttingHeightListener cuttingHeightListener;

    public interface OnCuttingHeightListener {
        public void onClickNext();
        public void onClickBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizerd_cutting_height, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        mVH = new ViewHolder(getActivity());

        if (getActivity() instanceof ActivityManageWizard) {
            ((ActivityManageWizard) getActivity()).setStepImage(R.drawable.img_wizerd_step_2);
        }

        initListener();
    }

    private void initListener() {
        mVH.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is sent before onClickNext, so a listener that leaves this step runs
                // after the send.
                mVH.cvCuttingHeight.send();
                if (cuttingHeightListener != null) {
                    cuttingHeightListener.onClickNext();
                }
            }
        });

        // Back sends nothing, so a height changed on this screen is dropped unless Next is
        // pressed.
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cuttingHeightListener != null) {
                    cuttingHeightListener.onClickBack();
                }
            }
        });
    }

    public void setOnCuttingHeightListener(OnCuttingHeightListener cuttingHeightListener) {
        this.cuttingHeightListener = cuttingHeightListener;
    }

    private class ViewHolder {
        private Button btn_back;
        private Button btn_next;
        private CvCuttingHeight cvCuttingHeight;

        /**
         * The generic ids btn_back and btn_next are searched across the whole activity window, not
         * just this fragment's layout.
         */
        public ViewHolder(Activity activity) {
            cvCuttingHeight = (CvCuttingHeight) activity.findViewById(R.id.f_wch_cv_cutting_height);
            btn_back = (Button) activity.findViewById(R.id.btn_back);
            btn_next = (Button) activity.findViewById(R.id.btn_next);
        }
    }
}
