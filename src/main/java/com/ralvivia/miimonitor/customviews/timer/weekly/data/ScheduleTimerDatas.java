package com.ralvivia.miimonitor.customviews.timer.weekly.data;

import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import java.util.HashMap;

/**
 * 曜日タイマーのリスト
 */
public class ScheduleTimerDatas extends HashMap<MiimoCanPageTable.Schedule.TimerSelect, ScheduleTimerData> {
}
