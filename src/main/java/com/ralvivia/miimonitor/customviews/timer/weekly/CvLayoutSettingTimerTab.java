/*
 * Holds two CvLayoutSettingTimer views for timer 1 and timer 2 of one weekday; a radio group shows
 * one and hides the other. setData loads both. request checks them with TimeConflict and shows an
 * error or confirm dialog. If neither is shown, send merges both signal maps, saves them and posts
 * a request list on MiimoBus. While attached, the view listens on CustomViewBus: time picks and
 * switch changes trigger conflict marking on the time buttons, and a positive answer to the
 * start-point dialog opens the settings screen.
 */
package com.ralvivia.miimonitor.customviews.timer.weekly;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageSetting;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.customviews.map.view.CvDialog;
import com.ralvivia.miimonitor.customviews.timer.weekly.data.ScheduleTimerData;
import com.ralvivia.miimonitor.dialog.DialogTimerCopySelect;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoFunctionCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.utility.UtilActivityTrans;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * タイマー1・タイマー2をタブで切り替えて設定するレイアウト.
 */
public class CvLayoutSettingTimerTab extends LinearLayout {


    /**
     * Request code on the too-short confirm dialog so its answer can be told apart in
     * CvDialogEvent; this class's onDialogEvent does not act on it.
     */
    public static final int DIALOG_TIME_IS_TOO_SHORT = 93281;
    /** タイマー1エリア */
    private CvLayoutSettingTimer cvTimer1;
    /** タイマー2エリア */
    private CvLayoutSettingTimer cvTimer2;

    /** タイマー1タブ */
    private RadioButton radio_timer1;
    /** タイマー2タブ */
    private RadioButton radio_timer2;

    /** Indicator */
    private View cv_dtt_sp_tab_indicator_1;
    private View cv_dtt_sp_tab_indicator_2;

    private CheckBox cv_dtt_check_timer1, cv_dtt_check_timer2;

    /**
     * その他バインド処理
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscription lasts only while attached, so the @Subscribe methods below run only then.
        CustomViewBus.get().register(this);
    }

    /**
     * その他バインド解除
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CustomViewBus.get().unregister(this);
    }

    public CvLayoutSettingTimerTab(Context context) {
        super(context);

        // Each constructor goes through init so both timer views exist whichever constructor is
        // used.
        init();
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs AttributeSet
     */
    public CvLayoutSettingTimerTab(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CvLayoutSettingTimerTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CvLayoutSettingTimerTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * 初期設定
     */
    private void init() {
        // The layout must be inflated before initView looks up the two timer views and the tabs.
        inflate(getContext(), R.layout.customview_day_timer_tab, this);
        initView();
    }

    /**
     * View初期化
     */
    private void initView() {
        cvTimer1 = (CvLayoutSettingTimer) findViewById(R.id.cvdtt_timer1);
        cvTimer2 = (CvLayoutSettingTimer) findViewById(R.id.cvdtt_timer2);

        radio_timer1 = (RadioButton) findViewById(R.id.radio_timer1);
        radio_timer2 = (RadioButton) findViewById(R.id.radio_timer2);

        cv_dtt_sp_tab_indicator_1 = findViewById(R.id.cv_dtt_sp_tab_indicator_1);
        cv_dtt_sp_tab_indicator_2 = findViewById(R.id.cv_dtt_sp_tab_indicator_2);

        cv_dtt_check_timer1 = (CheckBox) findViewById(R.id.cv_dtt_check_timer1);
        cv_dtt_check_timer2 = (CheckBox) findViewById(R.id.cv_dtt_check_timer2);

        RadioGroup radio_gr_timer = (RadioGroup) findViewById(R.id.radio_gr_timer);
        radio_gr_timer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The radio_timer1 id selects tab 1, and any other checked id selects tab 2.
                changeTab(checkedId == R.id.radio_timer1);
            }
        });

        // Sets the initial state: timer 1 visible with its indicator, timer 2 hidden.
        changeTab(true);
    }

    /**
     * Must run before request or send, since each child's getData and isChangedOnOff read the week
     * stored here.
     */
    public void setData(int week) {
        cvTimer1.setData(week, MiimoCanPageTable.Schedule.TimerSelect.TIMER1);
        cvTimer2.setData(week, MiimoCanPageTable.Schedule.TimerSelect.TIMER2);
    }


    public void request() {
        // checkInvalidSetting returns true whenever it showed a dialog, and only then is sending
        // skipped.
        if (!checkInvalidSetting()) {
            send();
        }
    }

    /**
     * 0xd2で設定内容送信
     */
    public void send() {

        MiimoCanManager.Builder builder = new MiimoCanManager.Builder();

        try {
            // Each timer passes its own switch state, so a timer that is off sends clear values
            // instead of its times and zones.
            HashMap<MiimoCanPageTable.SignalEnumInterface, Integer> timer1 = cvTimer1.getData(cvTimer1.isEnable());
            builder.putAll(timer1);
            HashMap<MiimoCanPageTable.SignalEnumInterface, Integer> timer2 = cvTimer2.getData(cvTimer2.isEnable());
            builder.putAll(timer2);
        } catch (Exception e) {
            // If a child lookup throws, the builder keeps what was added, and sending goes on with
            // it.
            e.printStackTrace();
        }

        // If either switch differs from the stored timer mode, the month timer recalculation
        // commands are added after the settings.
        boolean needRecalcTimer = (cvTimer1.isChangedOnOff() || cvTimer2.isChangedOnOff());

        builder.save();
        // The list order is fixed: the request0xd2 packets from the built data, then the optional
        // recalculation, then the end packet.
        ArrayList pairs = new ArrayList<>();
        pairs.addAll(MiimoRequest.request0xd2(builder.create()));
        // タイマー再計算
        if (needRecalcTimer) {
            pairs.addAll(MiimoFunctionCommand.createMonthTimerRecalc());
        }

        pairs.add(MiimoRequest.requestUx10EndPacket());

        MiimoBus.get().post(pairs);

    }


    public boolean checkCopy() {
        // True when either copy checkbox is ticked.
        return (cv_dtt_check_timer1.isChecked() || cv_dtt_check_timer2.isChecked());
    }

    /**
     * 設定が不正または短すぎる場合はダイアログを表示する
     *
     * @return ダイアログを表示した場合true
     */
    public boolean checkInvalidSetting() {
        // The checks run in order, and only one dialog is shown. A failed
        // TimeConflict.isValidTimePass gives an error dialog with only OK. Otherwise a timer that
        // is too short gives a confirm dialog with OK, Cancel and DIALOG_TIME_IS_TOO_SHORT.
        ScheduleTimerData timerData1 = cvTimer1.getTimerInfo();
        ScheduleTimerData timerData2 = cvTimer2.getTimerInfo();

        if (!TimeConflict.isValidTimePass(timerData1, timerData2)) {
            DialogFragment dialog = new CvDialog.Builder()
                    .setTitle(getResources().getString(R.string.label_error))
                    .setMessage(getResources().getString(R.string.msg_error_timer_setting))
                    .setPositive(getResources().getString(android.R.string.ok))
                    .create();
            UtilDialog.show(getContext(), dialog, "");
        }
        else if (TimeConflict.isTooShort(timerData1) || TimeConflict.isTooShort(timerData2)) {
            DialogFragment dialog = new CvDialog.Builder()
                    .setRequestCode(DIALOG_TIME_IS_TOO_SHORT)
                    .setTitle(getResources().getString(R.string.label_confirm))
                    .setMessage(getResources().getString(R.string.msg_error_timer_setting_too_short))
                    .setPositive(getResources().getString(android.R.string.ok))
                    .setNegative(getResources().getString(android.R.string.cancel))
                    .create();
            // The context is cast to AppCompatActivity to reach its support fragment manager, so
            // this view must sit in one.
            UtilDialog.show(
                    ((AppCompatActivity)getContext()).getSupportFragmentManager(),
                    dialog,
                    "");
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * Refreshes the start-point columns of both timers, for example after returning from the
     * settings screen opened in onDialogEvent.
     */
    public void onResume() {
        if (cvTimer1 != null) {
            cvTimer1.setStartPoint();
        }
        if (cvTimer2 != null) {
            cvTimer2.setStartPoint();
        }
    }

    private void changeTab(final boolean isTab1) {

        cvTimer1.setVisibility(isTab1 ? VISIBLE : GONE);
        cvTimer2.setVisibility(isTab1 ? GONE : VISIBLE);
        RadioButton Select = (isTab1) ? radio_timer1 : radio_timer2;
        RadioButton nonSelect = (isTab1) ? radio_timer2 : radio_timer1;
        Select.setTextColor(Color.WHITE);
        // The unselected tab's text is white with partial alpha, so it looks dimmer than the
        // selected tab.
        nonSelect.setTextColor(0xb0ffffff);
        if (isTab1) {
            cv_dtt_sp_tab_indicator_1.setVisibility(VISIBLE);
            cv_dtt_sp_tab_indicator_2.setVisibility(GONE);
        } else {
            cv_dtt_sp_tab_indicator_2.setVisibility(VISIBLE);
            cv_dtt_sp_tab_indicator_1.setVisibility(GONE);
        }
    }


    /**
     * The copy dialog cannot be cancelled, so it closes only through the listener's buttons. It
     * gets the weekday from timer 1, which is the same for both after setData, and the state of
     * both copy checkboxes.
     */
    public void showDialogCopySelect(DialogTimerCopySelect.OnClickListener onClickListener) {
        //ここにダイアログ出す処理
        DialogTimerCopySelect dialog = new DialogTimerCopySelect();
        dialog.setCancelable(false);
        dialog.setOnClickListener(onClickListener);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_TIMER_DAYOFWEEK", cvTimer1.getDayOfWeek());
        bundle.putBoolean("BUNDLE_KEY_TIMER_1", cv_dtt_check_timer1.isChecked());
        bundle.putBoolean("BUNDLE_KEY_TIMER_2", cv_dtt_check_timer2.isChecked());
        dialog.setArguments(bundle);
        UtilDialog.show(
                ((AppCompatActivity)getContext()).getSupportFragmentManager(),
                dialog,
                null);
    }

    /**
     * CvLayoutSettingTimerから時間が設定されたことが通知されるEvent
     *
     * @param timer 設定された情報
     */
    @Subscribe
    public void onSetTimer(final CvLayoutSettingTimer.OnSetTimers timer) {

        // The event's contents are never read, so onChangeSwitch can pass null. Errors are
        // cleared, then rebuilt from a fresh snapshot of both timers.
        cvTimer1.setError(null);
        cvTimer2.setError(null);

        boolean isError = false;
        ScheduleTimerData timerData1 = cvTimer1.getTimerInfo();
        ScheduleTimerData timerData2 = cvTimer2.getTimerInfo();

        if (!TimeConflict.isValidTimePass(timerData1, timerData2)) {
            isError = true;
            String message = getContext().getString(R.string.msg_error_timer_setting);
            // Marks the first cause found: timer 1 invalid marks both its buttons, otherwise timer
            // 2 invalid marks both of its buttons, otherwise a wrong order marks only timer 2's
            // start button.
            if (!TimeConflict.isValidTimeWithEnable(timerData1)) {
                cvTimer1.setError(message);
            } else if (!TimeConflict.isValidTimeWithEnable(timerData2)) {
                cvTimer2.setError(message);
            } else if (!TimeConflict.isEarlyThanWithEnable(timerData1, timerData2)) {
                cvTimer2.setError(message, MiimoCanPageTable.Schedule.StartOrStop.START);
            }
        }

        if (!isError) {
            cvTimer1.setError(null);
            cvTimer2.setError(null);
        }
    }


    /**
     * タイマーの使用・不使用が変更されたイベント
     *
     * @param event タイマーが変更されたイベント
     */
    @Subscribe
    public void onChangeSwitch(CvLayoutSettingTimer.OnChangeSwitch event) {
        // Passing null is allowed because onSetTimer never reads its argument; this re-runs the
        // conflict marking after a switch change.
        onSetTimer(null);
    }


    /**
     * CvDialogのイベントを受け取るCallBack
     *
     * @param event イベント情報
     */
    @Subscribe
    public void onDialogEvent(CvDialogEvent event) {
        int requestCode = event.requestCode;
        // 開始点の修正
        if (requestCode == CvLayoutSettingTimer.DIALOG_REQ_EDIT_SP && event.isPositiveEvent()) {
            // Only a positive answer with DIALOG_REQ_EDIT_SP opens the start point settings
            // screen; the context is cast to Activity for the transition.
            UtilActivityTrans.transActivity((Activity) getContext(), ActivityManageSetting.class, "SCREEN_ID", R.string.label_mowing_start_points);
        }
    }

}
