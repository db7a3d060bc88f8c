/*
 * Shows and edits one timer of one weekday: an on/off switch, start and stop time buttons, five
 * zone checkboxes, a start-point table and a button for editing start points. setData reads the
 * stored ScheduleTimerData into the widgets. getData turns the widgets back into a map of schedule
 * signals to integers for sending, and getTimerInfo gives a ScheduleTimerData snapshot for
 * validation. While attached to a window the view is registered on CustomViewBus. It re-posts time
 * picks from its own two buttons as OnSetTimers, and posts OnChangeSwitch when the switch flips.
 * mWeek and mTimerSelect start as 0 and TIMER1 and change only in setData, so setData should come
 * before getData, isChangedOnOff or getDayOfWeek.
 */
package com.ralvivia.miimonitor.customviews.timer.weekly;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvSwitch;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.timer.CvBtnTimer;
import com.ralvivia.miimonitor.customviews.timer.weekly.data.ScheduleTimerData;
import com.ralvivia.miimonitor.map.MapUtil;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * タイマー設定について、それぞれのタイマーについてレイアウト
 */
public class CvLayoutSettingTimer extends LinearLayout {

    /**
     * Request code given to the confirm dialog from the edit button;
     * CvLayoutSettingTimerTab.onDialogEvent matches it to open the start point settings screen.
     */
    public static final int DIALOG_REQ_EDIT_SP = 378216222;
    /** ゾーンごとのチェックボックス */
    private HashMap<MapUtil.Zone, CheckBox> hashChkZonesTimer1 = new HashMap<>();
    /** 開始時間 */
    private CvBtnTimer startTimer;
    /** 停止時間 */
    private CvBtnTimer endTimer;
    /** スイッチ */
    private CvSwitch chk_timer1;
    /** スタートポイントテーブル */
    private TableLayout tableLayPoint;
    /** スタートポイント修正ボタン */
    private Button cv_dtt2_btn_edit_to_point;

    /** タイマー番号 */
    private MiimoCanPageTable.Schedule.TimerSelect mTimerSelect = MiimoCanPageTable.Schedule.TimerSelect.TIMER1;
    /** 設定している曜日 */
    private int mWeek;
    /**
     * その他バインド処理
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscription lasts only while attached, so onSetTimer gets events only then; the
        // unregister in onDetachedFromWindow keeps the bus from holding a detached view.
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

    public CvLayoutSettingTimer(Context context) {
        super(context);

        // Every constructor ends in init, so the child views exist whichever constructor the
        // layout inflater uses.
        init();
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs   AttributeSet
     */
    public CvLayoutSettingTimer(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CvLayoutSettingTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CvLayoutSettingTimer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * 初期設定
     */
    private void init() {
        // inflate adds the children to this view, and initView's findViewById lookups depend on
        // that having happened first.
        inflate(getContext(), R.layout.customview_day_timer_tab_inner, this);
        initView();
    }

    /**
     * View初期化
     */
    private void initView() {
        chk_timer1 = (CvSwitch) findViewById(R.id.cv_dtt2_switch);
        startTimer = (CvBtnTimer) findViewById(R.id.cv_dtt2_btnTimerStart);
        endTimer = (CvBtnTimer) findViewById(R.id.cv_dtt2_btnTimerEnd);
        tableLayPoint = (TableLayout) findViewById(R.id.cv_dtt2_tableLayout_startPoint);
        // Only ZONE1 to ZONE5 get checkboxes; getCheckZones and getCheckZonesAsEnumSet skip any
        // Zone value that has no entry here.
        hashChkZonesTimer1.put(MapUtil.Zone.ZONE1, (CheckBox) findViewById(R.id.cv_dtt2_check1));
        hashChkZonesTimer1.put(MapUtil.Zone.ZONE2, (CheckBox) findViewById(R.id.cv_dtt2_check2));
        hashChkZonesTimer1.put(MapUtil.Zone.ZONE3, (CheckBox) findViewById(R.id.cv_dtt2_check3));
        hashChkZonesTimer1.put(MapUtil.Zone.ZONE4, (CheckBox) findViewById(R.id.cv_dtt2_check4));
        hashChkZonesTimer1.put(MapUtil.Zone.ZONE5, (CheckBox) findViewById(R.id.cv_dtt2_check5));

        cv_dtt2_btn_edit_to_point = (Button) findViewById(R.id.cv_dtt2_btn_edit_to_point);

        chk_timer1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flipping the switch greys or enables the time and zone controls at once, and the
                // posted OnChangeSwitch makes the tab layout re-run its time validation.
                setEnableView(isChecked);
                CustomViewBus.get().post(new OnChangeSwitch());
            }
        });

        cv_dtt2_btn_edit_to_point.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // The context is cast to Activity, so this view must sit in an Activity; the
                // answer arrives as a CvDialogEvent carrying DIALOG_REQ_EDIT_SP.
                UtilDialog.showConfirmDialog((Activity) context, context.getString(R.string.msg_edit_start_point), DIALOG_REQ_EDIT_SP);
            }
        });

        startTimer.setDialogTitle(getContext().getString(R.string.label_start_timer));
        endTimer.setDialogTitle(getContext().getString(R.string.label_stop_timer));
    }


    /**
     * 外部からのデータセット
     *
     * @param week 曜日
     * @param timerSelect    対象タイマ1 or 2
     */
    public void setData(int week,
                        MiimoCanPageTable.Schedule.TimerSelect timerSelect) {
        this.mWeek = week;
        this.mTimerSelect = timerSelect;
        // Takes the stored timers for the given weekday, then picks this view's entry by
        // timerSelect.
        ScheduleTimerData data = ScheduleTimerData.getTimerData(week).get(timerSelect);
        chk_timer1.setChecked(data.isEnable);

        int startHour = data.startTime.get(Calendar.HOUR_OF_DAY);
        int startMin = data.startTime.get(Calendar.MINUTE);
        int endHour = data.endTime.get(Calendar.HOUR_OF_DAY);
        int endMin = data.endTime.get(Calendar.MINUTE);
        startTimer.setTime(startHour, startMin);
        endTimer.setTime(endHour, endMin);

        // Boxes are only ever checked here, so a zone missing from data.zones keeps whatever state
        // its box already had.
        for (MapUtil.Zone zone : data.zones) {
            hashChkZonesTimer1.get(zone).setChecked(true);
        }

        // Called directly so the enabled state matches data.isEnable whether or not the switch
        // listener fired on setChecked.
        setEnableView(data.isEnable);
        setStartPoint();
    }


    /**
     * Hides the table column of each RATIO start point whose val is 0; for example, values 30, 0,
     * 70 collapse column 1 and show columns 0 and 2.
     */
    public void setStartPoint() {

        ArrayList<MiimoCanPageTable.StartPoint> spStatusArray = MiimoCanPageTable.StartPoint.getSpStatusArray(MiimoCanPageTable.StartPoint.SP_KIND.RATIO);
        for (MiimoCanPageTable.StartPoint pointStatus : spStatusArray) {
            // indexOf gives the list position, which is used as the column index, so the list
            // order has to follow the table's column order.
            int position = spStatusArray.indexOf(pointStatus);
            boolean collapse = pointStatus.val == 0;
            tableLayPoint.setColumnCollapsed(position, collapse);
        }
    }


    /**
     * スイッチ変更イベントからView有効無効設定
     *
     * @param isChecked スイッチON/OFF
     */
    private void setEnableView(boolean isChecked) {
        startTimer.setEnabled(isChecked);
        endTimer.setEnabled(isChecked);
        // Starts with the valid color and switches to the invalid color only when the timer is
        // off.
        int color = ContextCompat.getColor(getContext(), R.color.common_valid);
        if (!isChecked) {
            color = ContextCompat.getColor(getContext(), R.color.common_invalid);
        }
        startTimer.setTextColor(color);
        endTimer.setTextColor(color);
        // The zone boxes follow the switch as well; the switch and the edit button stay enabled.
        for (MapUtil.Zone zone : hashChkZonesTimer1.keySet()) {
            hashChkZonesTimer1.get(zone).setEnabled(isChecked);
        }
    }


    /**
     * The no-argument form passes false, so it always takes the clear-values branch of
     * getData(boolean).
     */
    public HashMap<MiimoCanPageTable.SignalEnumInterface, Integer> getData() {
        return getData(false);
    }


    /**
     * 選択状況のデータを取得
     *
     * @return Map&lt;SignalEnumInterface, Integer&gt;
     */
    public HashMap<MiimoCanPageTable.SignalEnumInterface, Integer> getData(boolean isEnable) {

        // The timer mode key always gets the switch state. When isEnable is true, the map also
        // gets the start and stop hour and minute and the zone value. When it is false, it gets
        // the clear values for this day and timer. If any lookup throws, the error is printed and
        // the entries put so far are returned.
        HashMap<MiimoCanPageTable.SignalEnumInterface, Integer> data = new HashMap<>();
        try {
            int dayOfWeek = mWeek;
            int timerNum = mTimerSelect.val();

            // オンオフ
            MiimoCanPageTable.Schedule timerMode = MiimoCanPageTable.Schedule.getTimerMode(dayOfWeek, timerNum);
            // 1 when the switch is on and 0 when it is off, whatever isEnable says.
            data.put(timerMode, chk_timer1.isChecked() ? 1 : 0);
            if (isEnable) {
                // 開始
                MiimoCanPageTable.Schedule timerSetH_Start = MiimoCanPageTable.Schedule.getTimerSet(dayOfWeek, MiimoCanPageTable.Schedule.HourOrMin.HOUR,
                        MiimoCanPageTable.Schedule.StartOrStop.START, timerNum);
                data.put(timerSetH_Start, startTimer.getHour());
                MiimoCanPageTable.Schedule timerSetM_Start = MiimoCanPageTable.Schedule.getTimerSet(dayOfWeek, MiimoCanPageTable.Schedule.HourOrMin.MIN,
                        MiimoCanPageTable.Schedule.StartOrStop.START, timerNum);
                data.put(timerSetM_Start, startTimer.getMinute());

                // 停止
                MiimoCanPageTable.Schedule timerSetH_End = MiimoCanPageTable.Schedule.getTimerSet(dayOfWeek, MiimoCanPageTable.Schedule.HourOrMin.HOUR,
                        MiimoCanPageTable.Schedule.StartOrStop.STOP, timerNum);
                data.put(timerSetH_End, endTimer.getHour());
                MiimoCanPageTable.Schedule timerSetM_End = MiimoCanPageTable.Schedule.getTimerSet(dayOfWeek, MiimoCanPageTable.Schedule.HourOrMin.MIN,
                        MiimoCanPageTable.Schedule.StartOrStop.STOP, timerNum);
                data.put(timerSetM_End, endTimer.getMinute());
                // ゾーン
                MiimoCanPageTable.Schedule timerZone = MiimoCanPageTable.Schedule.getTimerZone(mWeek, timerNum);
                // The zone signal gets the sum built by getCheckZones, not the set of checkboxes.
                data.put(timerZone, getCheckZones());
            } else {
                HashMap<MiimoCanPageTable.Schedule, Integer> hash = MiimoCanPageTable.Schedule.getTimerClearHash(dayOfWeek, mTimerSelect);
                for (MiimoCanPageTable.Schedule key : hash.keySet()) {
                    // The timer mode key is skipped so the clear values do not overwrite the
                    // switch state put above.
                    if (!key.isTimerMode()) {
                        data.put(key, hash.get(key));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }


    /**
     * Calendarに変換
     * @param startOrStop 開始or停止
     * @return Calendar
     */
    public Calendar getAsCalendar(MiimoCanPageTable.Schedule.StartOrStop startOrStop) {
        // Any value other than START, null included, selects the stop button.
        CvBtnTimer targetTimer = null;
        if (startOrStop == MiimoCanPageTable.Schedule.StartOrStop.START) {
            targetTimer = startTimer;
        } else {
            targetTimer = endTimer;
        }
        // Hour, minute, second and millisecond are set. The date keeps the value of the current
        // time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, targetTimer.getHour());
        calendar.set(Calendar.MINUTE, targetTimer.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Snapshot of the current widgets, not of stored data; both times carry today's date with the
     * button's hour and minute, as getAsCalendar builds them.
     */
    public ScheduleTimerData getTimerInfo() {
        ScheduleTimerData data = new ScheduleTimerData();
        data.isEnable = chk_timer1.isChecked();
        data.startTime = getAsCalendar(MiimoCanPageTable.Schedule.StartOrStop.START);
        data.endTime = getAsCalendar(MiimoCanPageTable.Schedule.StartOrStop.STOP);
        data.zones = getCheckZonesAsEnumSet();
        return data;
    }

    /**
     * 選択状況のゾーンcheckをintにする
     *
     * @return
     */
    public int getCheckZones() {

        // Adds getVal() of each zone whose box is checked; if the checked zones had values 1 and
        // 4, the result would be 5, and with no box checked it is 0.
        int checkZones = 0;

        MapUtil.Zone[] allZone = MapUtil.Zone.values();

        for (MapUtil.Zone zone : allZone) {
            CheckBox checkBox = hashChkZonesTimer1.get(zone);
            if (checkBox != null) {
                checkZones += (checkBox.isChecked()) ? zone.getVal() : 0;
            }
        }
        return checkZones;
    }

    /**
     * 選択状況のゾーンcheckをEnumSetにする
     *
     * @return
     */
    public EnumSet<MapUtil.Zone> getCheckZonesAsEnumSet() {

        // Gives the same selection as getCheckZones, as an EnumSet that is empty when no box is
        // checked.
        EnumSet<MapUtil.Zone> zoneList = EnumSet.noneOf(MapUtil.Zone.class);

        MapUtil.Zone[] allZone = MapUtil.Zone.values();

        for (MapUtil.Zone zone : allZone) {

            CheckBox checkBox = hashChkZonesTimer1.get(zone);

            if (checkBox != null && checkBox.isChecked()) {
                zoneList.add(zone);
            }
        }

        return zoneList;
    }

    public int getSetTimeMinute(MiimoCanPageTable.Schedule.StartOrStop time) {
        CvBtnTimer targetTimer;
        if (time == MiimoCanPageTable.Schedule.StartOrStop.START) {
            targetTimer = startTimer;
        } else {
            targetTimer = endTimer;
        }
        // Minutes since midnight; for example, 7:30 gives 7 * 60 + 30 = 450.
        return targetTimer.getHour() * 60 + targetTimer.getMinute();
    }

    /**
     * Sets both buttons to 00:00 and leaves the switch and zone boxes unchanged.
     */
    public void clearTimer() {
        startTimer.setTime(0, 0);
        endTimer.setTime(0, 0);
    }


    public void setTimeMinute(MiimoCanPageTable.Schedule.StartOrStop time, int min) {
        CvBtnTimer targetTimer;
        targetTimer = (time == MiimoCanPageTable.Schedule.StartOrStop.START) ? startTimer : endTimer;

        // Splits minutes back into hour and minute; 450 becomes 7 and 30, and 1500 becomes 25 and
        // 0, which is passed on unchanged.
        int hour = min / 60;
        min = min % 60;
        targetTimer.setTime(hour, min);
    }

    public void setError(String message) {
        // The same message goes to both buttons, so null or empty clears both error markers.
        setError(message, MiimoCanPageTable.Schedule.StartOrStop.START);
        setError(message, MiimoCanPageTable.Schedule.StartOrStop.STOP);
    }

    public void setError(String message, MiimoCanPageTable.Schedule.StartOrStop time) {
        CvBtnTimer targetTimer;
        if (time == MiimoCanPageTable.Schedule.StartOrStop.START) {
            targetTimer = startTimer;
        } else {
            targetTimer = endTimer;
        }

        // A null or empty message removes the error; otherwise the message is shown with the error
        // indicator, its bounds set to its own size so the icon has an area to draw in.
        if (TextUtils.isEmpty(message)) {
            targetTimer.setError(null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.indicator_input_error);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            targetTimer.setError(message, drawable);
        }
    }

    public boolean isEnable() {
        return chk_timer1.isChecked();
    }


    /**
     * 初期値からタイマ設定の有効状態が変更されているかどうか
     *
     * @return true - 有効状態が変更されている / false -  有効状態は変更されていない
     */
    public boolean isChangedOnOff() {
        // Compares the timer mode currently in the page table for this day and timer with the
        // switch; send uses the result to decide on a month timer recalculation.
        int dayOfWeek = mWeek;
        int timerNo = mTimerSelect.val();
        boolean isEnableInitial = MiimoCanPageTable.Schedule.isTimerMode(dayOfWeek, timerNo);
        boolean isEnableCurrent = isEnable();
        return (isEnableInitial != isEnableCurrent);
    }


    public int getDayOfWeek() {
        return mWeek;
    }


    /**
     * 時間設定をタップで開かれたOnSetTimerのイベントをキャッチし、OnSetTimersとして通知する
     *
     * @param timer
     */
    @Subscribe
    public void onSetTimer(CvBtnTimer.OnSetTimer timer) {
        // Every attached CvLayoutSettingTimer gets each OnSetTimer from the shared bus, so only
        // the instance that owns the picked button goes on.
        if (timer.view != startTimer && timer.view != endTimer) {
            return;
        }
        // getId() is added so subscribers can tell which of several timer layouts the time came
        // from.
        OnSetTimers event = new OnSetTimers.Builder()
                .setHour(timer.hour)
                .setMin(timer.min)
                .setView(timer.view)
                .setId(getId())
                .create();
        CustomViewBus.get().post(event);
    }


    /**
     * OnClickされた対象の情報
     */
    public static class OnSetTimers {

        /** View */
        public CvBtnTimer view;
        /** 時 */
        public int hour;
        /** 分 */
        public int min;
        /** 自身のID */
        public int id;

        /**
         * create returns the one instance made with the Builder, so setters called after create
         * still change the returned event.
         */
        public static class Builder {
            private OnSetTimers event = new OnSetTimers();

            public OnSetTimers create() {
                return event;
            }

            public Builder setView(CvBtnTimer view) {
                event.view = view;
                return this;
            }

            public Builder setHour(int hour) {
                event.hour = hour;
                return this;
            }

            public Builder setMin(int min) {
                event.min = min;
                return this;
            }


            public Builder setId(int id) {
                event.id = id;
                return this;
            }
        }
    }

    /**
     * タイマーのON/OFFが変更された時のイベント
     */
    public static class OnChangeSwitch {
    }

}
