/*
 * Lets the user tick the weekdays for mowing and sends the resulting weekday bitmask to the mower
 * when Next is pressed. The holder limits the selection to at least 1 day and at most the required
 * day count from the shared setup-wizard table, and it forces that count to 4 in demo mode. When
 * online, Next posts a weekly-schedule calculation request on CustomViewBus. A successful
 * calculation reply sends a monthly timer recalculation and a read request, and a successful read
 * reply advances the wizard. When offline, the page advances without waiting. Replies are received
 * only between onResume and onPause.
 */
package com.ralvivia.miimonitor.fragment.wizard.timer;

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
import com.ralvivia.miimonitor.customviews.CvWeeklySelect;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.fragment.wizard.util.UtilFragmentWizardComm;
import com.ralvivia.miimonitor.fragment.wizard.util.UtilFragmentWizardCommRead;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoCanSetupWizard;
import com.ralvivia.miimonitor.miimo.data.MiimoFunctionCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class FragmentWizardTimerWeeklyMow extends Fragment {

    ViewHolder mVH;
    private OnTimerTickoffMow1Listener timerTickoffMow1Listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizerd_timer_tickoff_mow1, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomViewBus.get().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CustomViewBus.get().unregister(this);
    }

    private void initView() {

        // The holder also applies the demo-mode day count, so it must be built before anything
        // reads require_day.
        mVH = new ViewHolder(getActivity());

        // ステップのイメージを設定
        if (getActivity() instanceof ActivityManageWizard) {
            ((ActivityManageWizard) getActivity()).setStepImage(R.drawable.img_wizerd_step_4);
        }

        initListener();
    }

    private void initListener() {
        mVH.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 1週間のスケジュールを保存する
                HashMap<Integer, Boolean> checks = mVH.cvWeeklySelect.getChecks();
                // Day i sets bit i-2, except day 1, which sets bit 6. For example, days 1 and 3
                // give 64 | 2 = 66, and all seven days give 127.
                int intWeekly = 0;
                for (int i = 1; i <= 7; i++) {
                    // Each key from 1 to 7 must be present in the map with a non-null value,
                    // because the Boolean is unboxed here.
                    if (checks.get(i)) {
                        // 曜日の月曜日を1として右詰めのbitに詰め込む
                        intWeekly |= (1 << (i == 1 ? 6 : i - 2));
                    }
                }

                // 0xD2
                MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                builder.put(MiimoCanPageTable.SetupWizard.recommend_days, intWeekly);
                // The bitmask is sent as recommend_days in a single 0xD2 request, whether or not
                // the device is online.
                MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));

                // Online, the calculation reply decides whether the page advances; offline, the
                // listener is called at once.
                if (UtilAppli.isOnline(getActivity())) {
                    UtilFragmentWizardComm.TxUtilWizardComm tx = new UtilFragmentWizardComm.TxUtilWizardComm();
                    CustomViewBus.get().post(tx.calcRequest(MiimoCanSetupWizard.CalcRequest.WEEKLY_SCHEDULE));
                } else {
                    // 次の画面へ
                    if (timerTickoffMow1Listener != null) {
                        timerTickoffMow1Listener.onClickNext();
                    }
                }
            }
        });

        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerTickoffMow1Listener != null) {
                    timerTickoffMow1Listener.onClickBack();
                }
            }
        });
    }

    /**
     * 通信受信
     */
    @Subscribe
    public void onUtilWizardCommTelex(UtilFragmentWizardComm.RxUtilWizardComm event) {
        // The monthly recalculation is sent before the read request, and only after a successful
        // calculation.
        if (event.isSuccess) {
            // 月間作業時間再計算
            MiimoFunctionCommand.sendMonthTimerRecalc();

            UtilFragmentWizardCommRead.UtilWizardCommReadTelex tx = new UtilFragmentWizardCommRead.UtilWizardCommReadTelex();
            CustomViewBus.get().post(tx.calcRequest(MiimoCanSetupWizard.CalcRequest.WEEKLY_SCHEDULE));
        }
    }

    /**
     * 通信受信
     */
    @Subscribe
    public void onUtilWizardCommReadTelex(UtilFragmentWizardCommRead.UtilWizardCommReadTelex event) {
        // A null isSuccess is treated like false, so the page only advances on an explicit true.
        if (event.isSuccess != null && event.isSuccess) {
            if (timerTickoffMow1Listener != null) {
                timerTickoffMow1Listener.onClickNext();
            }
        }
    }

    /**
     * Until a listener is set, both Next paths and Back do nothing visible.
     */
    public void setOnTimerWeeklyMowListener(OnTimerTickoffMow1Listener timerTickoffMow1Listener) {
        this.timerTickoffMow1Listener = timerTickoffMow1Listener;
    }

    /**
     * ActivityManageWizardへイベント通知する場合に使用
     */
    public interface OnTimerTickoffMow1Listener {
        /**
         * 次の画面へ遷移する
         */
        public void onClickNext();

        /**
         * 戻る
         */
        public void onClickBack();

    }

    private static class ViewHolder {

        private CvWeeklySelect cvWeeklySelect;
        private TextView text_days;
        private Button btn_back;
        private Button btn_next;
        /**
         * The activity is kept only so that initView can check for demo mode.
         */
        private Activity activity;

        public ViewHolder(Activity act) {

            this.activity = act;

            text_days = (TextView) act.findViewById(R.id.text_days);
            btn_back = (Button) act.findViewById(R.id.btn_back);
            btn_next = (Button) act.findViewById(R.id.btn_next);
            cvWeeklySelect = (CvWeeklySelect) act.findViewById(R.id.f_wttm_cvWeekly);

            // The maximum from initView is applied before the minimum of 1 day.
            initView();

            cvWeeklySelect.setCheckMin(1);

        }

        /**
         * Sets the required day count from the table on both the label and the selector.
         */
        private void initView() {
            // In demo mode the shared static require_day is overwritten with 4, and any other
            // reader of that field sees 4 afterwards.
            if (UtilAppli.isDemo(activity)) {
                // デモモードの場合、必要日数を4とする。
                MiimoCanPageTable.SetupWizard.require_day.val = 4;
            }
            int require_day = MiimoCanPageTable.SetupWizard.require_day.val;
            text_days.setText(String.valueOf(require_day));
            // With require_day 4, the label shows "4" and at most four days can be ticked.
            cvWeeklySelect.setCheckMax(require_day);
        }
    }
}
