/*
 * Static rules for checking schedule timers. isValidTimePass passes only if each enabled timer
 * starts before it ends and, when both timers are enabled, the first ends strictly before the
 * later one starts. Disabled timers always pass. isTooShort flags enabled timers that last 18
 * minutes or less.
 */
package com.ralvivia.miimonitor.customviews.timer.weekly;

import com.ralvivia.miimonitor.customviews.timer.weekly.data.ScheduleTimerData;

public class TimeConflict {

    private static final int TOO_SHORT_MIN = 18;

    /**
     * 2つのスケジュールタイマーを渡し、時間の前後と重複を確認

     * @return true 順番が正しい
     */
    public static boolean isValidTimePass(ScheduleTimerData first, ScheduleTimerData later) {
        return isValidTimeWithEnable(first) && isValidTimeWithEnable(later) &&
                isEarlyThanWithEnable(first, later);
    }

    /**
     * オフのタイマーは無視
     */
    public static boolean isValidTimeWithEnable(ScheduleTimerData timerData){
        return !timerData.isEnable || isValidTime(timerData);
    }

    /**
     * 単体の時間の前後をチェックする
     */
    public static boolean isValidTime(ScheduleTimerData timerData){
        return timerData.startTime.before(timerData.endTime);
    }

    public static boolean isEarlyThanWithEnable(ScheduleTimerData first, ScheduleTimerData later) {
        return !first.isEnable || !later.isEnable || isEarlyThan(first, later);
    }

    /**
     * aの終了時間がbの開始時間より前かを判定する
     */
    public static boolean isEarlyThan(ScheduleTimerData a, ScheduleTimerData b) {
        // The test is strict, so a first timer ending at 10:00 and a second starting at 10:00
        // gives false.
        return a.endTime.before(b.startTime);
    }

    /**
     * @return 有効なタイマーで、時間の長さが短い場合はtrue
     */
    public static boolean isTooShort(ScheduleTimerData timerData) {
        if (!timerData.isEnable) return false;

        long start = timerData.startTime.getTimeInMillis();
        long end = timerData.endTime.getTimeInMillis();

        // Example: 09:00 to 09:18 is 1,080,000 ms, which is 1080 s and 18 min, so the result is
        // true. Ending at 09:19 gives 19 min, so false. Integer division drops partial minutes. An
        // end before the start gives a negative range, which also counts as too short.
        long rangeSec = (end - start) / 1000;
        long rangeMin = rangeSec / 60;

        return rangeMin <= TOO_SHORT_MIN;
    }
}
