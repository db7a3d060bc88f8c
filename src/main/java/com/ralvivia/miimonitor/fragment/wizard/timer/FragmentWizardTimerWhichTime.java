/*
 * Shows step 4 of the wizard as a single switch whose on side is labeled day and off side night,
 * and stores the choice in the setup-wizard table field day_or_night. On activity creation the
 * switch is set from the table's current value, where 0 means on, and the mower is told that the
 * wizard is at state 4. Each resume registers on MiimoBus and posts a status read of day_or_night.
 * Next writes 0 for on and 1 for off, saves, posts a 0xD2 request, and advances at once without
 * waiting for a reply.
 */
package com.ralvivia.miimonitor.fragment.wizard.timer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.customviews.CvSimpleNotice;
import com.ralvivia.miimonitor.customviews.CvSwitch;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class FragmentWizardTimerWhichTime extends Fragment {

    private ViewHolder mVH;
    private OnTimerWhichTimeListener timerWhichTimeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizerd_timer_which_time, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The holder must exist before the switch is set and the listeners are attached, which
        // initView does in that order.
        initView();

        // セットアップウィザード・現在の画面をMiimoに通知
        MiimoCanManager.sendSetupWizardState(4);

    }

    @Override
    public void onResume() {
        super.onResume();
        MiimoBus.get().register(this);
        // The status read for day_or_night is posted on every resume, but the switch itself is
        // only set from the table in initView.
        ArrayList<WipDataCanMessage> list =
                MiimoCanManager.getCanDataForGetStatus(
                        new MiimoCanPageTable.SetupWizard[]{
                                MiimoCanPageTable.SetupWizard.day_or_night
                        });
        MiimoBus.get().post(MiimoRequest.request0xd2(list));

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so events arrive here only while the fragment
        // is resumed.
        MiimoBus.get().unregister(this);
    }

    private void initView() {

        mVH = new ViewHolder(getActivity());

        // ステップのイメージを設定
        if (getActivity() instanceof ActivityManageWizard) {
            ((ActivityManageWizard) getActivity()).setStepImage(R.drawable.img_wizerd_step_4);
        }

        // 0 maps to on; any other value, for example 1, maps to off.
        int timeId = MiimoCanPageTable.SetupWizard.day_or_night.val;
        boolean isOn = timeId == 0;

        // 位相を設定
        mVH.cvSwitch.setChecked(isOn);

        // リスナー登録
        initListener();
    }

    private void initListener() {

        // 「次へ」ボタン
        mVH.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                // This is the reverse of the mapping in initView: on writes 0 and off writes 1, so
                // an unchanged switch writes back the value it was set from.
                builder.put(
                        MiimoCanPageTable.SetupWizard.day_or_night,
                        mVH.cvSwitch.isChecked() ? 0 : 1
                );
                builder.save();

                MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));

                // 次の画面へ
                if (timerWhichTimeListener != null) {
                    // Navigation happens right after posting the request; no reply is awaited on
                    // this page.
                    timerWhichTimeListener.onClickNext();
                }
            }
        });

        // 「戻る」ボタン
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerWhichTimeListener != null) {
                    timerWhichTimeListener.onClickBack();
                }
            }
        });
    }

    public void setOnTimerWhichTimeListener(OnTimerWhichTimeListener timerWhichTimeListener) {
        this.timerWhichTimeListener = timerWhichTimeListener;
    }

    /**
     * ActivityManageWizardへイベント通知する場合に使用
     */
    public interface OnTimerWhichTimeListener {
        /**
         * 次の画面へ遷移する
         */
        public void onClickNext();

        /**
         * 戻る
         */
        public void onClickBack();

    }

    /**
     * Static, so it holds only the views it looks up through the activity passed in.
     */
    private static class ViewHolder {

        private CvSimpleNotice cvSimpleNotice;
        private CvSwitch cvSwitch;

        /**
         * 戻るボタン
         */
        private Button btn_back;
        /**
         * 次へボタン
         */
        private Button btn_next;

        public ViewHolder(Activity activity) {

            btn_back = (Button) activity.findViewById(R.id.btn_back);
            btn_next = (Button) activity.findViewById(R.id.btn_next);
            cvSimpleNotice = (CvSimpleNotice) activity.findViewById(R.id.f_wtwt_cv_notice);
            cvSwitch = (CvSwitch) activity.findViewById(R.id.f_wtwt_cv_switch);

            cvSimpleNotice.setText(activity.getString(R.string.msg_which_time_prefer_mow));
            // The background and the on/off labels are set here, so the switch shows day when on
            // and night when off.
            cvSwitch.setBackground(R.drawable.switch_onoff_day_or_night);
            cvSwitch.setTextOnOff(activity.getString(R.string.label_day), activity.getString(R.string.label_night));

        }
    }

    /**
     * 通信受信
     */
    @Subscribe
    public void onMiimoEvent(WipCommunicationEvent event) {

        // A null event or an event without a response packet is ignored.
        if (event == null) {
            return;
        }

        if (event.getResponsePacket() == null) {
            return;
        }

        event.getResponsePacket().getCommand();
        MiimoCommand command = MiimoCommand.D2_SEND_CAN_MESSAGE;

    }

}
