/*
 * Shows one on/off checkbox for the spiral setting of either the auto mode or the manual mode and
 * sends the choice to the device. setMode picks the mode. initView reads the current value from
 * the matching MiimoCanPageTable entry and sets the title, the checkbox and the switch labels, and
 * the checkbox listener keeps the labels in step with the box. On OK the box state is written as 1
 * or 0 through MiimoCanManager.Builder, saved and posted on MiimoBus as a 0xd2 request; OK and
 * Back also reach the host through OnClickSpiralListener.
 */
package com.ralvivia.miimonitor.fragment.settings.automanual;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

public class FragmentSettingModeSpiral extends Fragment
{
    private GlobalContainer mGcontainer;
    /**
     * Captured in onCreateView and used by initView to reach the application object.
     */
    private Activity mParent;
    /**
     * Defaults to auto; setMode has to be called before onActivityCreated for the title and
     * initial box state to follow it, while onSend reads the flag again at send time.
     */
    private boolean isAutoMode = true;
    private OnClickSpiralListener spiralListener;

    ViewHolder mVH;

    private class ViewHolder
    {
        private TextView text_title;
        private TextView text_switch_on;
        private TextView text_switch_off;
        private CheckBox chk_spiral;
        private CvButtonEnableD3 btn_ok;
        private Button btn_back;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mParent = getActivity();
        View v = inflater.inflate(R.layout.fragment_setting_mode_spiral, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initView();

    }

    private void initView()
    {
        // The application object has to be a GlobalContainer, which provides the shared on/off
        // label helper.
        mGcontainer = (GlobalContainer) mParent.getApplication();

        mVH = new ViewHolder();
        mVH.text_title = (TextView) getActivity().findViewById(R.id.text_title);
        mVH.chk_spiral = (CheckBox) getActivity().findViewById(R.id.check_spiral);
        mVH.text_switch_on = (TextView) getActivity().findViewById(R.id.text_switch_on);
        mVH.text_switch_off = (TextView) getActivity().findViewById(R.id.text_switch_off);
        mVH.btn_ok = (CvButtonEnableD3) getActivity().findViewById(R.id.f_smp_cv_ok);
        mVH.btn_back = (Button) getActivity().findViewById(R.id.btn_back);

        boolean isChecked = false;

        if (isAutoMode)
        {
            mVH.text_title.setText(getString(R.string.label_auto_mode));
            // Only a stored value of exactly 1 counts as on; any other value shows the box
            // unchecked.
            isChecked = MiimoCanPageTable.AutoMode.auto_spiral_setup.val == 1;
        }
        else
        {
            mVH.text_title.setText(getString(R.string.label_manual_mode));
            isChecked = MiimoCanPageTable.ManualMode.manual_spiral_setup.val == 1;
        }

        mVH.chk_spiral.setChecked(isChecked);
        // Sets the switch labels once here, because the change listener is attached afterwards and
        // does not fire for this initial state.
        mGcontainer.setOnOffSwitchTxt(isChecked, mVH.text_switch_on, mVH.text_switch_off);

        initListener();
    }

    private void initListener()
    {
        mVH.chk_spiral.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // Both branches pass the new state on, so the two labels always follow the box.
                if (isChecked)
                {
                    mGcontainer.setOnOffSwitchTxt(true, mVH.text_switch_on, mVH.text_switch_off);
                }
                else
                {
                    mGcontainer.setOnOffSwitchTxt(false, mVH.text_switch_on, mVH.text_switch_off);
                }
            }
        });

        mVH.btn_ok.setOnSendListener(new CvButtonEnableD3.OnSendListener()
        {
            @Override
            public void onSend()
            {
                MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                // Reads the box at send time, so what is sent is the last state the user left on
                // screen.
                int check = mVH.chk_spiral.isChecked() ? 1 : 0;

                // The same flag that chose the title also chooses which page-table entry is
                // written.
                if (isAutoMode)
                {
                    builder.put(MiimoCanPageTable.AutoMode.auto_spiral_setup, check);
                }
                else
                {
                    builder.put(MiimoCanPageTable.ManualMode.manual_spiral_setup, check);
                }
                builder.save();
                // Posted after save(), so the local copy and the device request carry the same
                // entries.
                MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
            }
        });

        mVH.btn_ok.setOnAfterListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (spiralListener != null)
                {
                    spiralListener.onClickOk();
                }
            }
        });

        mVH.btn_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (spiralListener != null)
                {
                    spiralListener.onClickBack();
                }
            }
        });
    }

    public void setMode(int mode)
    {
        // 0 means auto; any other value means manual.
        this.isAutoMode = (mode == 0) ? true : false;
    }

    public void setOnClickSpiralListener(OnClickSpiralListener listener)
    {
        spiralListener = listener;
    }

    public interface OnClickSpiralListener
    {
        void onClickOk();
        void onClickBack();
    }
}
