/*
 * Lets the user pick the days of the week that receive a copy of one source day's timer schedule,
 * then sends that copy to the device. The source day and which of the two timers to copy come from
 * the fragment arguments. onCreateDialog gives each Calendar day a checkbox and, through
 * checkTimerConflict, disables days where the copy would clash with the other timer already set
 * there. On the positive button, copyAndSend reads the source entries with getCopyTimer and
 * re-targets them to each checked day. It adds clear entries for days that getTimerCopyable marks
 * as not fitting, and posts the packet list on MiimoBus before the dialog closes and the listener
 * is told.
 */
package com.ralvivia.miimonitor.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.timer.weekly.TimeConflict;
import com.ralvivia.miimonitor.customviews.timer.weekly.data.ScheduleTimerData;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoFunctionCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public class DialogTimerCopySelect extends DialogFragment implements View.OnClickListener{
    /**
     * Argument keys read from getArguments(). The day is used as a Calendar DAY_OF_WEEK value
     * (1..7), matching the day loops below.
     */
    public static final String BUNDLE_KEY_TIMER_SETTING = "BUNDLE_KEY_TIMER_SETTING";
    public static final String BUNDLE_KEY_TIMER_DAYOFWEEK = "BUNDLE_KEY_TIMER_DAYOFWEEK";
    /**
     * The two copy flags are read with a default of false, so if neither key is present no timer
     * is selected and nothing is copied.
     */
    public static final String BUNDLE_KEY_IS_COPY_TIMER_1 = "BUNDLE_KEY_TIMER_1";
    public static final String BUNDLE_KEY_IS_COPY_TIMER_2 = "BUNDLE_KEY_TIMER_2";


    private CheckBox chkAll;
    private CheckBox chkSun;
    private CheckBox chkMon;
    private CheckBox chkTue;
    private CheckBox chkWed;
    private CheckBox chkThu;
    private CheckBox chkFri;
    private CheckBox chkSat;
    /**
     * Maps Calendar.SUNDAY (1) through SATURDAY (7) to the matching checkbox. It is filled in
     * onCreateDialog, and checkTimerConflict and setCheckAllDays only work after it is built.
     */
    private HashMap<Integer,CheckBox> chkDays;

    /**
     * May stay null; both button branches check it before calling.
     */
    private OnClickListener clickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        Window wind = dialog.getWindow();
        if(wind != null) {
            wind.requestFeature(Window.FEATURE_NO_TITLE);
            wind.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            wind.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 外部の色を編集可能
        }
        dialog.setContentView(R.layout.dialog_timer_copy_select);
        chkAll = (CheckBox) dialog.findViewById(R.id.check_all);
        chkMon = (CheckBox) dialog.findViewById(R.id.check_mon);
        chkTue = (CheckBox) dialog.findViewById(R.id.check_tue);
        chkWed = (CheckBox) dialog.findViewById(R.id.check_wed);
        chkThu = (CheckBox) dialog.findViewById(R.id.check_thu);
        chkFri = (CheckBox) dialog.findViewById(R.id.check_fri);
        chkSat = (CheckBox) dialog.findViewById(R.id.check_sat);
        chkSun = (CheckBox) dialog.findViewById(R.id.check_sun);

        Button btnPositive = (Button) dialog.findViewById(R.id.btn_positive);
        Button btnNegative = (Button) dialog.findViewById(R.id.btn_negative);
        chkDays = new HashMap<>();
        // Ordered Sunday first so that index day - 1 lines up with the Calendar constants, e.g.
        // Calendar.MONDAY (2) maps to index 1, chkMon.
        CheckBox[] arrayCheckBox = new CheckBox[]{
                chkSun, chkMon, chkTue, chkWed, chkThu, chkFri, chkSat
        };
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            chkDays.put(day, arrayCheckBox[day - 1]);
        }

        // Setting DAY_OF_WEEK on today's calendar moves it to that weekday, and the "EEEE" pattern
        // formats its full weekday name in the device locale.
        Calendar calendar = Calendar.getInstance();
        Iterator<Integer> iterator = chkDays.keySet().iterator();
        while (iterator.hasNext()) {
            int dayOfWeek = iterator.next();
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);

            CheckBox checkBox = chkDays.get(dayOfWeek);
            if(checkBox != null) {
                checkBox.setText(DateFormat.format("EEEE", calendar));
            }
        }

        // Runs before the all-days listener is attached and before the dialog is shown, so
        // conflicting days are already disabled when setCheckAllDays first walks the boxes.
        checkTimerConflict();

        chkAll.setOnCheckedChangeListener(mOnCheckedChange);
        btnNegative.setOnClickListener(this);
        btnPositive.setOnClickListener(this);

        return dialog;
    }

    /**
     * Returns, for every Calendar day 1..7, whether the single selected timer of the source day
     * fits beside the other timer on that day. Every day starts as false and stays false when both
     * or neither timer is selected, when arguments are missing, or when that day's other-timer
     * data is null; copyAndSend clears each such checked day before writing.
     */
    private HashMap<Integer, Boolean> getTimerCopyable(){
        HashMap<Integer, Boolean> canCopyDayMap = new HashMap<>();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            canCopyDayMap.put(i, false);
        }

        EnumSet<MiimoCanPageTable.Schedule.TimerSelect> enable = getEnableTimerSelect();
        if(enable.size() != 1) return canCopyDayMap;
        MiimoCanPageTable.Schedule.TimerSelect srcTimerSelect = enable.toArray(new MiimoCanPageTable.Schedule.TimerSelect[1])[0];

        Bundle bundle = getArguments();
        if(bundle == null) return canCopyDayMap;
        int dayOfWeek = bundle.getInt(BUNDLE_KEY_TIMER_DAYOFWEEK);
        ScheduleTimerData srcTimer = ScheduleTimerData.getTimerData(dayOfWeek, srcTimerSelect);
        // The destination is the opposite timer: copying TIMER1 tests against each day's TIMER2,
        // and copying TIMER2 tests against each day's TIMER1.
        MiimoCanPageTable.Schedule.TimerSelect dstTimerSelect =
                (srcTimerSelect == MiimoCanPageTable.Schedule.TimerSelect.TIMER1)
                        ?MiimoCanPageTable.Schedule.TimerSelect.TIMER2: MiimoCanPageTable.Schedule.TimerSelect.TIMER1;

        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day ++){
            ScheduleTimerData dstTimer = ScheduleTimerData.getTimerData(day, dstTimerSelect);
            if(dstTimer == null) continue;

            // isValidTimePass always receives timer 1 data first and timer 2 data second,
            // whichever one is the source. For example, source TIMER2 on Monday tested against
            // Wednesday gives isValidTimePass(Wednesday TIMER1, Monday TIMER2).
            boolean fits;
            if (srcTimerSelect == MiimoCanPageTable.Schedule.TimerSelect.TIMER1) {
                fits = TimeConflict.isValidTimePass(srcTimer, dstTimer);
            } else {
                fits = TimeConflict.isValidTimePass(dstTimer, srcTimer);
            }

            canCopyDayMap.put(day, fits);
        }
        return canCopyDayMap;
    }


    /**
     * Applies the same fit test as getTimerCopyable, but to the checkboxes: a day that fails is
     * disabled so it cannot be checked. Days with null other-timer data are skipped and keep their
     * enabled state, and when both timers are selected no box is disabled.
     */
    private void checkTimerConflict() {
        EnumSet<MiimoCanPageTable.Schedule.TimerSelect> enable = getEnableTimerSelect();
        if(enable.size() != 1) return;
        MiimoCanPageTable.Schedule.TimerSelect srcTimerSelect = enable.toArray(new MiimoCanPageTable.Schedule.TimerSelect[1])[0];

        Bundle bundle = getArguments();
        if(bundle == null) return;
        int dayOfWeek = bundle.getInt(BUNDLE_KEY_TIMER_DAYOFWEEK);

        ScheduleTimerData srcTimer = ScheduleTimerData.getTimerData(dayOfWeek, srcTimerSelect);

        MiimoCanPageTable.Schedule.TimerSelect dstTimerSelect =
                (srcTimerSelect == MiimoCanPageTable.Schedule.TimerSelect.TIMER1)
                        ?MiimoCanPageTable.Schedule.TimerSelect.TIMER2: MiimoCanPageTable.Schedule.TimerSelect.TIMER1;

        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day ++){
            ScheduleTimerData dstTimer = ScheduleTimerData.getTimerData(day, dstTimerSelect);
            if(dstTimer == null) continue;

            boolean fits;
            if (srcTimerSelect == MiimoCanPageTable.Schedule.TimerSelect.TIMER1) {
                fits = TimeConflict.isValidTimePass(srcTimer, dstTimer);
            } else {
                fits = TimeConflict.isValidTimePass(dstTimer, srcTimer);
            }
            CheckBox checkbox = chkDays.get(day);
            if (checkbox != null) {
                checkbox.setEnabled(fits);
            }
        }
    }

    /**
     * Attached only to chkAll, so the switch handles just check_all.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChange =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switch (buttonView.getId()) {
                        case R.id.check_all:
                            setCheckAllDays(isChecked);
                            break;
                    }
                }
            };

    @Override
    public void onClick(View v) {
        // Both buttons dismiss and then notify. On the positive button the packets are posted
        // first, and onClickPositive is still called when copyAndSend returned early without
        // sending.
        switch (v.getId()) {
            case R.id.btn_negative:
                dismiss();
                // ボタンが押された処理
                if(clickListener != null) clickListener.onClickNegative();
                break;
            case R.id.btn_positive:
                copyAndSend();
                dismiss();
                if(clickListener != null) clickListener.onClickPositive();
                break;
            default:
                // 処理なし
        }
    }

    /**
     * Builds one MiimoCanManager batch covering all checked days and posts it as a single packet
     * list. An empty source map, caused by missing arguments or no selected timer, returns before
     * anything is built or sent.
     */
    private void copyAndSend(){
        HashMap<MiimoCanPageTable.Schedule, Integer> src = getCopyTimer();
        if(src.isEmpty()) return;

        MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
        // dayOfWeekに合わせる（日曜開始Javaバージョン）
        CheckBox[] arrayCheckBox = new CheckBox[]{
                null, chkSun, chkMon, chkTue, chkWed, chkThu, chkFri, chkSat
        };

        HashMap<Integer, Boolean> dayCanCopy = getTimerCopyable();

        int dayOfWeek = 0;
        boolean needRecalcTimer = false;
        // パケット作成
        for (dayOfWeek = Calendar.SUNDAY; dayOfWeek <= Calendar.SATURDAY; dayOfWeek ++) {
            // arrayCheckBox has null at index 0, so Calendar constants 1..7 index it directly;
            // e.g. Calendar.SATURDAY (7) reads chkSat.
            if (!arrayCheckBox[dayOfWeek].isChecked()) {
                // 非選択の場合
                continue;
            }
            // dayCanCopy holds a value for every day 1..7, so this unboxing never meets a missing
            // key. The day's clear entries are put into the builder before its copied entries.
            if (!dayCanCopy.get(dayOfWeek)) {
                // 時間重複エラーが発生する場合

                // 既存タイマーをクリア
                HashMap<MiimoCanPageTable.Schedule, Integer> clear = MiimoCanPageTable.Schedule.getTimerClearHash(dayOfWeek);
                Iterator<MiimoCanPageTable.Schedule> iterator = clear.keySet().iterator();
                while (iterator.hasNext()) {
                    MiimoCanPageTable.Schedule type = iterator.next();
                    builder.put(type, clear.get(type));
                }
            }

            // 選択している曜日にコピーする
            Iterator<MiimoCanPageTable.Schedule> iterator = src.keySet().iterator();
            while (iterator.hasNext()) {
                try {
                    MiimoCanPageTable.Schedule type = iterator.next();
                    // convertAnotherDay maps the source Schedule key to its counterpart for
                    // dayOfWeek, and the source value is put unchanged. If any step throws for one
                    // entry, the exception is printed and the loop moves on to the next entry.
                    MiimoCanPageTable.Schedule convertType = MiimoCanPageTable.Schedule.convertAnotherDay(type, dayOfWeek);
                    Integer src_val = src.get(type);
                    builder.put(convertType, src_val);
                    // Once set to true it stays true for the rest of the loop, because this check
                    // only runs while needRecalcTimer is false.
                    if (needRecalcTimer == false
                            && convertType.isTimerMode()) {
                        // Compares the destination key's val with the value being copied. A
                        // difference on a timer-mode entry sets needRecalcTimer, which appends the
                        // month timer recalculation command.
                        if (convertType.val != src_val) {
                            // タイマーモードが元のデータと異なる場合
                            needRecalcTimer = true;
                        } else if (convertType.val == src_val) {
                            needRecalcTimer = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        builder.save();

        // Packet order is the 0xd2 request packets, then the optional month timer recalculation,
        // then the 0x10 end packet last. The whole list goes to MiimoBus in one post.
        ArrayList packets = new ArrayList<>();
        packets.addAll(MiimoRequest.request0xd2(builder.create()));
        if (needRecalcTimer) {
            packets.addAll(MiimoFunctionCommand.createMonthTimerRecalc());
        }
        // 通信完了の0x10を作成
        packets.add(MiimoRequest.requestUx10EndPacket());
        MiimoBus.get().post(packets);
    }

    /**
     * 中身はDayOfWeekの指定部分のみコピーするデータ
     *
     */
    private HashMap<MiimoCanPageTable.Schedule, Integer> getCopyTimer(){
        // Collects each raw Schedule entry of the selected timers for the source day, keyed by
        // entry with its current val. With both timers selected the two sets are merged into one
        // map; missing arguments give an empty map.
        HashMap<MiimoCanPageTable.Schedule, Integer> timerSetting = new HashMap<>();

        Bundle bundle = getArguments();
        if(bundle == null) return timerSetting;
        int dayOfWeek = bundle.getInt(BUNDLE_KEY_TIMER_DAYOFWEEK);

        EnumSet<MiimoCanPageTable.Schedule.TimerSelect> timerSelect = getEnableTimerSelect();
        for (MiimoCanPageTable.Schedule.TimerSelect select : timerSelect){
            for(MiimoCanPageTable.Schedule schedule : MiimoCanPageTable.Schedule.getTimerDataRaw(
                    select,  dayOfWeek)){
                timerSetting.put(schedule, schedule.val);
            }
        }
        return timerSetting;
    }

    /**
     * Missing arguments give an empty set. Callers treat an empty set as nothing to check or copy,
     * and getTimerCopyable and checkTimerConflict also bail out when both timers are set.
     */
    private EnumSet<MiimoCanPageTable.Schedule.TimerSelect> getEnableTimerSelect(){
        Bundle bundle = getArguments();
        if(bundle == null) return EnumSet.noneOf(MiimoCanPageTable.Schedule.TimerSelect.class);

        boolean isCopyTimer1Setting = bundle.getBoolean(BUNDLE_KEY_IS_COPY_TIMER_1, false);
        boolean isCopyTimer2Setting = bundle.getBoolean(BUNDLE_KEY_IS_COPY_TIMER_2, false);

        EnumSet<MiimoCanPageTable.Schedule.TimerSelect> timerSelect = EnumSet.noneOf(MiimoCanPageTable.Schedule.TimerSelect.class);
        if(isCopyTimer1Setting) {
            timerSelect.add(MiimoCanPageTable.Schedule.TimerSelect.TIMER1);
        }
        if(isCopyTimer2Setting){
            timerSelect.add(MiimoCanPageTable.Schedule.TimerSelect.TIMER2);
        }

        return timerSelect;
    }

    /**
     * 全てのコピー選択をON/OFFする
     *
     * @param isCheck
     */
    private void setCheckAllDays(boolean isCheck) {
        // Disabled days are left untouched, so checking "all" skips the days that
        // checkTimerConflict disabled.
        Iterator<Integer> iterator = chkDays.keySet().iterator();
        while (iterator.hasNext()) {
            int dayOfWeek = iterator.next();

            CheckBox checkBox = chkDays.get(dayOfWeek);
            if(checkBox != null && checkBox.isEnabled()) {
                checkBox.setChecked(isCheck);
            }
        }
    }
    public void setOnClickListener(OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface OnClickListener{
        void onClickPositive();
        void onClickNegative();
    }
}
