/*
 * Edits the demo mode without bound and its blade motor option, and sends them to the device as a
 * 0xd2 request on MiimoBus. On creation the two switches are loaded from the current
 * MiimoCanPageTable values. The blade switch is enabled only while the demo switch is on. The
 * start button's send callback builds, saves and posts the packet. A separate after-listener on
 * the same button and the back button report to the host through OnClickDemoListener.
 */
package com.ralvivia.miimonitor.fragment.settings2.dealersetting;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.customviews.CvSwitch;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

public class FragmentSetting2DealerDemo extends Fragment{

    private OnClickDemoListener demoListener;
    private ViewHolder mVH;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting2_dealer_demo, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
    }

    private void initView() {
        // Built in onActivityCreated because the ids are searched in the activity, which must
        // already contain this fragment's inflated layout.
        mVH = new ViewHolder(getActivity());
        initListener();
        mVH.setData();
    }

    private void initListener() {
        mVH.btn_start.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
            @Override
            public void onSend() {
                final MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                // With isShowRoom false, the demo switch on gives demo_mode_without_bound=1,
                // demo_mode_showroom=0, demo_timer_set=1 and demo_mode_auto=1. With the switch off
                // it gives demo_mode_without_bound=0, and also demo_timer_set=0 when showroom mode
                // is already 0.
                builder.putAll(UtilDemoMode.get(false, mVH.swDemo.isChecked()));
                // Sent from the switch's checked state even when the switch is disabled because
                // demo mode is off.
                builder.put(MiimoCanPageTable.DealerSetting.demo_blade, mVH.swBladeMotor.isChecked() ? 1 : 0);
                builder.save();
                MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
            }
        });
        // The host learns that the user pressed start through this after-listener, which is
        // separate from the onSend callback that sends the packet.
        mVH.btn_start.setOnAfterListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (demoListener != null) demoListener.onClickStart();
            }
        });

        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (demoListener != null) demoListener.onClickBack();
            }
        });
    }

    public void setOnClickDemoListener(final OnClickDemoListener listener){
        this.demoListener = listener;
    }

    private static class ViewHolder {
        private CvSwitch swDemo;
        private CvSwitch swBladeMotor;
        private CvButtonEnableD3 btn_start;
        private Button btn_back;

        public ViewHolder(final Activity activity) {
            swDemo = activity.findViewById(R.id.check_demo);
            swBladeMotor = activity.findViewById(R.id.check_blade_motor);
            btn_start = activity.findViewById(R.id.f_sdd_cv_ok);
            btn_back = activity.findViewById(R.id.btn_back);

            // Registered in the constructor, so it is already active when setData later changes
            // the demo switch.
            swDemo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                    swBladeMotor.setEnabled(isChecked);
                }
            });
        }

        public void setData() {
            // Only a stored value of exactly 1 shows demo as on; 0 or any other value shows it
            // off.
            swDemo.setChecked(MiimoCanPageTable.Miimo.demo_mode_without_bound.val == 1);
            // Set directly rather than left to the check listener, which need not run when
            // setChecked leaves the state unchanged.
            swBladeMotor.setEnabled(swDemo.isChecked());
            // Restored from the stored value even when the switch is disabled, so it is not lost
            // when demo mode is turned on again.
            swBladeMotor.setChecked(MiimoCanPageTable.DealerSetting.demo_blade.val == 1);
        }
    }

    public interface OnClickDemoListener {
        void onClickStart();
        void onClickBack();
    }
}
