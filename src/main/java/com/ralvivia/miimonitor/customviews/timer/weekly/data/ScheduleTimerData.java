/*
 * Holds one timer slot's state: an on/off flag, start and end times, and a set of zones.
 * getTimerData(day, timer) reads the start and stop hour and minute, the mode and the zone for
 * that day and slot from MiimoCanPageTable.Schedule. Any exception makes it return null, so a
 * half-filled object never escapes. getTimerData(day) calls it for each TimerSelect constant and
 * collects the results in a ScheduleTimerDatas keyed by slot. A slot that failed is simply absent
 * from that map.
 */
package com.ralvivia.miimonitor.customviews.timer.weekly.data;

import android.support.annotation.Nullable;
import android.text.format.DateFormat;

import com.ralvivia.miimonitor.map.MapUtil;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import java.util.Calendar;
import java.util.EnumSet;

public class ScheduleTimerData {
    /**
     * Starts as an empty set until getTimerData replaces it with the decoded zone setting.
     */
    public EnumSet<MapUtil.Zone> zones;
    /**
     * False until getTimerData reads the mode, so a fresh object counts as off.
     */
    public boolean isEnable;
    public Calendar startTime;
    public Calendar endTime;

    public ScheduleTimerData() {
        zones = EnumSet.noneOf(MapUtil.Zone.class);
        // The date comes from the moment of construction, with the milliseconds cleared so that
        // equal times compare equal. getTimerData replaces hour, minute and second.
        startTime = Calendar.getInstance();
        endTime = Calendar.getInstance();
        startTime.set(Calendar.MILLISECOND, 0);
        endTime.set(Calendar.MILLISECOND, 0);
    }

    @Nullable
    public static ScheduleTimerData getTimerData(int day, MiimoCanPageTable.Schedule.TimerSelect timer) {
        ScheduleTimerData scheduleTimerData = null;
        try {
            scheduleTimerData = new ScheduleTimerData();

            MiimoCanPageTable.Schedule startHour = MiimoCanPageTable.Schedule.getTimerSet(day,
                    MiimoCanPageTable.Schedule.HourOrMin.HOUR, MiimoCanPageTable.Schedule.StartOrStop.START, timer.val());
            MiimoCanPageTable.Schedule startMin = MiimoCanPageTable.Schedule.getTimerSet(day,
                    MiimoCanPageTable.Schedule.HourOrMin.MIN, MiimoCanPageTable.Schedule.StartOrStop.START, timer.val());
            // The raw values are not range-checked here. Calendar is lenient by default, so
            // out-of-range numbers roll over into the next field.
            scheduleTimerData.startTime.set(Calendar.HOUR_OF_DAY, startHour.val);
            scheduleTimerData.startTime.set(Calendar.MINUTE, startMin.val);
            scheduleTimerData.startTime.set(Calendar.SECOND, 0);

            MiimoCanPageTable.Schedule stopHour = MiimoCanPageTable.Schedule.getTimerSet(day,
                    MiimoCanPageTable.Schedule.HourOrMin.HOUR, MiimoCanPageTable.Schedule.StartOrStop.STOP, timer.val());
            MiimoCanPageTable.Schedule stopMin = MiimoCanPageTable.Schedule.getTimerSet(day,
                    MiimoCanPageTable.Schedule.HourOrMin.MIN, MiimoCanPageTable.Schedule.StartOrStop.STOP, timer.val());
            scheduleTimerData.endTime.set(Calendar.HOUR_OF_DAY, stopHour.val);
            scheduleTimerData.endTime.set(Calendar.MINUTE, stopMin.val);
            scheduleTimerData.endTime.set(Calendar.SECOND, 0);

            // Only a mode value of exactly 0x01 means on. Any other value leaves the timer off.
            scheduleTimerData.isEnable = MiimoCanPageTable.Schedule
                    .getTimerMode(day, timer.val()).val == 0x01;

            MiimoCanPageTable.Schedule timerZone = MiimoCanPageTable.Schedule
                    .getTimerZone(day, timer.val());
            scheduleTimerData.zones = MiimoCanPageTable.Schedule.getZoneSetting(timerZone.val);
        } catch (Exception e) {
            e.printStackTrace();
            // Discards the partly built object so callers see either complete data or null.
            scheduleTimerData = null;
        }

        return scheduleTimerData;
    }

    public static ScheduleTimerDatas getTimerData(int day) {
        ScheduleTimerDatas dayTimerList = new ScheduleTimerDatas();

        // Produces at most one entry per TimerSelect constant, keyed by that constant.
        for (MiimoCanPageTable.Schedule.TimerSelect timer : MiimoCanPageTable.Schedule.TimerSelect.values()) {
            // タイマー/曜日を指定する
            ScheduleTimerData scheduleTimerData = getTimerData(day, timer);
            if (scheduleTimerData != null) dayTimerList.put(timer, scheduleTimerData);
        }
        return dayTimerList;
    }

    @Override
    public String toString() {
        // Gives output such as "on 09:00 - 10:30". HH is the 24-hour clock.
        return (isEnable ? "on" : "off") +" "+
                DateFormat.format("HH:mm", startTime) +" - "+
                DateFormat.format("HH:mm", endTime);
    }
}
