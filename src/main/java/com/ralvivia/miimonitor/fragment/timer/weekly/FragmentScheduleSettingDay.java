/*
 * Edits the timers for one weekday and sends them through the timer tab view. It then waits for
 * MiimoBus communication results before closing or offering a copy to other days. The day comes
 * from the arguments, stored under TAG. The fragment listens on MiimoBus from onCreate to
 * onDestroy, and on CustomViewBus only between onResume and onPause. Pressing Set first checks the
 * settings, then sends them, shows a wait dialog, and marks both stages as pending. Each
 * successful X10_UNOFFICIAL_PACKET_END event drives onExsListener through those stages until
 * myFinnsher ends the screen.
 */
package com.ralvivia.miimonitor.fragment.timer.weekly;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.customviews.timer.weekly.CvLayoutSettingTimerTab;
import com.ralvivia.miimonitor.dialog.DialogTimerCopySelect;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;
import java.util.Calendar;
import java.util.EnumSet;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.SOURCE;

public class FragmentScheduleSettingDay extends Fragment {

    /**
     * Bus event carrying which button was pressed; this fragment posts only EVENT_CANCEL, from
     * Back.
     */
    public static class OnClickEvent {
        /**
         * The IntDef limits event to the two constants for lint checks only; SOURCE retention
         * leaves nothing at runtime.
         */
        @Target({PARAMETER, FIELD})
        @Retention(SOURCE)
        @IntDef({EVENT_OK, EVENT_CANCEL}) @interface Event {}
        public static final @Event int EVENT_OK = 123788612;
        public static final @Event int EVENT_CANCEL = 321568732;

        @Event
        public int event;

        static void post(@Event int event) {
            OnClickEvent e = new OnClickEvent();
            e.event = event;
            CustomViewBus.get().post(e);
        }
    }

    /**
     * The class's simple name, which also serves as the arguments key for the day of week.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Communication stages still awaited. Send resets it to both; onExs removes SINGLE, and leaves
     * COPY to lead to myFinnsher.
     */
    private EnumSet<CommKind> mCommFlag = EnumSet.noneOf(CommKind.class);

    private ViewHolder mVH;
    /**
     * Trace after a send with {SINGLE, COPY}: the first call removes SINGLE. If checkCopy is true,
     * the copy dialog opens. Negative leads to myFinnsher. Positive in demo mode calls onExs
     * again, which hits the COPY branch and then myFinnsher. Otherwise it only shows the wait
     * dialog, and the next packet-end event reaches the COPY branch. With an empty set, nothing
     * happens beyond dismissing the dialog.
     */
    private CvButtonEnableD3.OnExsListener onExsListener = new CvButtonEnableD3.OnExsListener() {
        @Override
        public void onExs() {
            UtilDialog.dismiss(getActivity());

            if (mCommFlag.contains(CommKind.SINGLE)) {
                mCommFlag.remove(CommKind.SINGLE);

                if (mVH.timerTab.checkCopy()) {
                    mVH.timerTab.showDialogCopySelect(new DialogTimerCopySelect.OnClickListener() {
                        @Override
                        public void onClickPositive() {
                            if (UtilAppli.isDemo(getActivity())) {
                                onExsListener.onExs();
                            } else {
                                UtilDialog.showWaitDialog(getActivity());
                            }
                        }

                        @Override
                        public void onClickNegative() {
                            myFinnsher();
                        }
                    });
                } else {
                    myFinnsher();
                }
            } else if (mCommFlag.contains(CommKind.COPY)) {
                myFinnsher();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_setting_day, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the fragment's whole life, so communication results that arrive while it is
        // paused still reach onMiimoEvent.
        MiimoBus.get().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // mVH is set in onActivityCreated, which runs before onResume.
        mVH.timerTab.onResume();
        // Dialog events are delivered only while the fragment is resumed.
        CustomViewBus.get().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CustomViewBus.get().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MiimoBus.get().unregister(this);
    }

    private void initView() {
        mVH = new ViewHolder(getActivity());

        Bundle args = getArguments();
        // The arguments must be present. The value is a Calendar DAY_OF_WEEK such as
        // Calendar.MONDAY, matching what FragmentScheduleWeek reports.
        int day = args.getInt(TAG);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, day);
        // "EEEE" gives the full weekday name in the default locale, e.g. "Monday".
        mVH.text_title.setText(DateFormat.format("EEEE", cal));

        initListener();

        mVH.timerTab.setData(day);
    }

    private void initListener() {
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickEvent.post(OnClickEvent.EVENT_CANCEL);
            }
        });

        mVH.btn_set.setOnClickListenerBefore(new CvButtonEnableD3.OnClickListenerBefore() {
            @Override
            public boolean isBeforeCheck() {
                // Blocks sending while the timer tab reports an invalid setting.
                return !mVH.timerTab.checkInvalidSetting();
            }
        });

        mVH.btn_set.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
            @Override
            public void onSend() {
                mVH.btn_set.setIsDisableOnAfter(true);
                mVH.timerTab.send();
                UtilDialog.showWaitDialog(getActivity());
                // Clears any stage left from an earlier send before marking both as pending.
                mCommFlag.clear();
                mCommFlag.add(CommKind.SINGLE);
                mCommFlag.add(CommKind.COPY);
            }
        });
        mVH.btn_set.setOnExsListener(onExsListener);
        // Reached after the send sequence completes; it closes the hosting activity.
        mVH.btn_set.setOnAfterListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }


    @Subscribe
    public void onMiimoEvent(WipCommunicationEvent event) {
        WipCommunicationEvent.Result result = event.getResult();

        // Busy results are ignored, so the wait dialog stays up. Only X10_UNOFFICIAL_PACKET_END
        // requests are acted on.
        if (result == WipCommunicationEvent.Result.RESULT_BUSY) return;
        WipDataBasicPacket basicPacket = event.getRequestPacket();
        if (basicPacket == null) return;

        if (basicPacket.getCommand() == MiimoCommand.X10_UNOFFICIAL_PACKET_END) {
            // On NG or ERROR, the error dialog is shown and mCommFlag is left as it was.
            if (result == WipCommunicationEvent.Result.RESULT_NG || result == WipCommunicationEvent.Result.RESULT_ERROR) {
                UtilDialog.dismiss(getActivity());
                UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_test_error_communication));
                return;
            }

            onExsListener.onExs();
        }
    }

    @Subscribe
    public void onDialogEvent(CvDialogEvent event) {
        // Only a positive answer to the time-too-short dialog re-sends through sendD2; a negative
        // answer does nothing.
        if (event.requestCode == CvLayoutSettingTimerTab.DIALOG_TIME_IS_TOO_SHORT) {
            if (event.isPositiveEvent()) {
                mVH.btn_set.sendD2();
            }
        }
    }

    /**
     * If the button detects the non-stop state, it asks via showAskPlayDialog(false) instead of
     * closing the activity.
     */
    private void myFinnsher() {
        if (mVH.btn_set.isDetectNonStop()) {
            mVH.btn_set.showAskPlayDialog(false);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Static, so it holds no reference to the fragment; views come from the activity passed in.
     */
    private static class ViewHolder {
        private TextView text_title;
        private CvLayoutSettingTimerTab timerTab;
        private Button btn_back;
        private CvButtonEnableD3 btn_set;

        public ViewHolder(Activity act) {
            timerTab = (CvLayoutSettingTimerTab) act.findViewById(R.id.f_ssd_timerTab);
            text_title  = (TextView) act.findViewById(R.id.text_title);
            btn_back = (Button) act.findViewById(R.id.btn_back);
            btn_set = (CvButtonEnableD3) act.findViewById(R.id.f_ssday_cv_ok);
        }
    }

    /**
     * The two stages that onExsListener works through, in the order SINGLE, then COPY.
     */
    private enum CommKind {
        SINGLE, COPY
    }
}
