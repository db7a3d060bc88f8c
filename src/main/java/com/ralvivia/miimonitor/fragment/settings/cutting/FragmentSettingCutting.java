/*
 * Shows the cutting height setting, with OK, back and calibrate buttons. OK writes the height
 * through the height view and then tells the host through OnClickCuttingListener. The calibrate
 * button posts the calibrate command straight onto the bus. onMiimoEvent shows a toast or an error
 * dialog for the result. The fragment stays subscribed to the bus from onCreate until onDestroy.
 * The views are looked up through the activity, and the tab-in argument decides whether the back
 * button and the title are shown.
 */
package com.ralvivia.miimonitor.fragment.settings.cutting;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.customviews.setting.cuttingheight.CvCuttingHeight;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoFunctionCommand;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

public class FragmentSettingCutting extends Fragment {
    /**
     * Argument key for the tab-in flag that newInstance stores and initView reads.
     */
    private final static String BUNDLE_KEY_IS_TABIN = "BUNDLE_KEY_IS_TABIN";

    private FragmentSettingCutting.ViewHolder mVH;

    private OnClickCuttingListener cuttingListener;

    /**
     * The flag travels in the arguments Bundle rather than a field, so it is still there when the
     * framework recreates the fragment.
     */
    public static FragmentSettingCutting newInstance(boolean isTabin) {
        FragmentSettingCutting fragmentSettingCutting = new FragmentSettingCutting();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_IS_TABIN, isTabin);
        fragmentSettingCutting.setArguments(bundle);
        return fragmentSettingCutting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is registered for its whole lifetime rather than only while its view
        // exists, and is unregistered in onDestroy.
        MiimoBus.get().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_cutting_height, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView finds its views through the activity, not through getView(), so it runs here,
        // once the fragment's layout has been inflated.
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MiimoBus.get().unregister(this);
    }

    private void initView() {
        mVH = new FragmentSettingCutting.ViewHolder(getActivity());
        Bundle arg = getArguments();
        if(arg != null) {
            // A missing key reads as false. With no arguments at all, this block is skipped and
            // the layout's own visibility stays as it is.
            boolean isTabIn = arg.getBoolean(BUNDLE_KEY_IS_TABIN, false);
            // In tab-in mode the back button is made INVISIBLE, so it keeps its space, while the
            // activity's title bar is made GONE.
            mVH.btn_back.setVisibility(isTabIn ? View.INVISIBLE : View.VISIBLE);
            getActivity().findViewById(R.id.layout_title).setVisibility(isTabIn ? View.GONE : View.VISIBLE);

            if(isTabIn) {
                TextView subTitle = (TextView) getActivity().findViewById(R.id.f_sch_txt_subTitle);
                subTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
        initListener();
    }

    private void initListener() {
        // The send callback hands the write to the height view. The after callback only forwards
        // the click to the host, and it does nothing when no listener is set.
        mVH.btn_ok.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
            @Override
            public void onSend() {
                mVH.cvCuttingHeight.send();
            }
        });

        mVH.btn_ok.setOnAfterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cuttingListener != null)
                    cuttingListener.onClickOk();
            }
        });

        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cuttingListener != null)
                    cuttingListener.onClickBack();
            }
        });

        mVH.cvBtnCalibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the same calibrate command that CalibrateManager.startCalibrate does. The
                // result arrives back in onMiimoEvent.
                MiimoBus.get().post(MiimoFunctionCommand.createCalibrateHeight());
            }
        });
    }

    @Subscribe
    public void onMiimoEvent(WipCommunicationEvent event) {
        WipDataBasicPacket packet = event.getRequestPacket();

        if (packet == null) {
            return;
        }

        if (packet.getCommand() != null) {
            switch (packet.getCommand()) {
                case D2_SEND_CAN_MESSAGE: {
                    // CAN통신결과를 처리
                    WipDataCanMessage canData = new WipDataCanMessage();
                    canData.wrap(packet.getByteArrayData());
                    byte[] canDataData = canData.getData();
                    if (!Arrays.equals(canDataData, MiimoFunctionCommand.CMD_CALIBRATE_HEIGHT)) {
                        return;
                    }

                    // RESULT_OK shows a short toast, RESULT_BUSY shows nothing, and any other
                    // result opens an error dialog.
                    if (event.getResult() == WipCommunicationEvent.Result.RESULT_OK) {
                        Toast.makeText(getActivity(), R.string.msg_write_check_ok, Toast.LENGTH_SHORT).show();
                    } else if (event.getResult() != WipCommunicationEvent.Result.RESULT_BUSY) {
                        UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_write_check_ng));
                    }
                }
                break;
            }
        }
    }

    /**
     * Static, so it holds no reference to the fragment. All four views come from the activity
     * passed in, which must already contain the inflated layout.
     */
    private static class ViewHolder {
        private CvCuttingHeight cvCuttingHeight;
        private CvButtonEnableD3 btn_ok;
        private Button btn_back;

        private Button cvBtnCalibrate;

        public ViewHolder(Activity activity) {
            cvCuttingHeight = (CvCuttingHeight) activity.findViewById(R.id.f_sch_cv_cutting_height);
            btn_ok = (CvButtonEnableD3) activity.findViewById(R.id.f_sch_cv_ok);
            btn_back = (Button) activity.findViewById(R.id.btn_back);
            cvBtnCalibrate = (Button) activity.findViewById(R.id.f_sch_cv_calibrate);
        }
    }

    public void setOnClickCuttingListener(OnClickCuttingListener listener) {
        cuttingListener = listener;
    }

    /**
     * The host implements this to move between screens after OK or back.
     */
    public interface OnClickCuttingListener {
        void onClickOk();

        void onClickBack();
    }
}
