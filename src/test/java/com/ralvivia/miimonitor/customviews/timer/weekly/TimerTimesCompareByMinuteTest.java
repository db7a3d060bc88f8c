/*
 * Checks that two timer times equal to the minute never count as earlier than one another, even
 * when their data objects are built a few milliseconds apart. The @Before step resets the shared
 * static MiimoCanPageTable and writes two timers into it. The test then reads those timers twice,
 * first straight from ScheduleTimerData and then through two CvLayoutSettingTimer views. Each pair
 * is read 5 ms apart inside one clock second, and each pair is compared with
 * TimeConflict.isEarlyThan. The @After step resets the table again, so no other test sees these
 * timers.
 */
package com.ralvivia.miimonitor.customviews.timer.weekly;

import static com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.Schedule.HourOrMin.HOUR;
import static com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.Schedule.StartOrStop.START;
import static com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.Schedule.StartOrStop.STOP;
import static com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.Schedule.TimerSelect.TIMER1;
import static com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.Schedule.TimerSelect.TIMER2;
import static org.junit.Assert.assertFalse;

import android.view.ContextThemeWrapper;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.timer.weekly.data.ScheduleTimerData;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.Schedule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The conflict rules compare timer times; a time read a few milliseconds after an equal one must
 * still be equal to it (Monday's timer 1 stops at 12:00, Tuesday's timer 2 starts at 12:00).
 */
@RunWith(RobolectricTestRunner.class)
public class TimerTimesCompareByMinuteTest {

    @Before
    public void timers() {
        MiimoCanPageTable.init();
        // Each timer gets its mode set before its hours; the minute pages are left at whatever
        // init() gives, so both times share the same minutes.
        Schedule.getTimerMode(Calendar.MONDAY, 1).val = 1;
        Schedule.getTimerSet(Calendar.MONDAY, HOUR, START, 1).val = 9;
        // Monday's stop hour of 12 equals Tuesday's start hour on the line two below, which is the
        // pair of equal times the assertions compare.
        Schedule.getTimerSet(Calendar.MONDAY, HOUR, STOP, 1).val = 12;
        Schedule.getTimerMode(Calendar.TUESDAY, 2).val = 1;
        Schedule.getTimerSet(Calendar.TUESDAY, HOUR, START, 2).val = 12;
        Schedule.getTimerSet(Calendar.TUESDAY, HOUR, STOP, 2).val = 14;
    }

    @After
    public void clear() {
        // The page table is static and shared by every test in the run, so it is reset here as
        // well as in @Before.
        MiimoCanPageTable.init();
    }

    /** Leaves room in the current second of Calendar's clock, so a few ms later is still in it. */
    private static void earlyInASecond() throws InterruptedException {
        // The loop sleeps 1 ms at a time until the clock is at most 900 ms into a second. The 5 ms
        // pause and the two reads then fit before the second ticks, so the only clock difference
        // between the two objects is milliseconds.
        while (Calendar.getInstance().get(Calendar.MILLISECOND) > 900) {
            Thread.sleep(1);
        }
    }

    @Test
    public void equalTimesReadAtDifferentMomentsAreNotEarlierThanEachOther() throws InterruptedException {
        earlyInASecond();
        ScheduleTimerData stored = ScheduleTimerData.getTimerData(Calendar.MONDAY, TIMER1);
        // Without this pause both objects could carry the same millisecond and the test would pass
        // even if milliseconds were compared.
        Thread.sleep(5);
        ScheduleTimerData storedLater = ScheduleTimerData.getTimerData(Calendar.TUESDAY, TIMER2);
        // If the comparison looked below the minute, the later read would make the first time
        // earlier and this assertion would fail.
        assertFalse(TimeConflict.isEarlyThan(stored, storedLater));

        // Wrapping the Robolectric application in the app theme lets the custom views inflate
        // their themed layouts.
        ContextThemeWrapper context =
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        CvLayoutSettingTimer monday = new CvLayoutSettingTimer(context);
        monday.setData(Calendar.MONDAY, TIMER1);
        CvLayoutSettingTimer tuesday = new CvLayoutSettingTimer(context);
        tuesday.setData(Calendar.TUESDAY, TIMER2);
        // Building the two views takes time, so the clock is checked again just before the second
        // pair of reads.
        earlyInASecond();
        ScheduleTimerData shown = monday.getTimerInfo();
        Thread.sleep(5);
        ScheduleTimerData shownLater = tuesday.getTimerInfo();
        assertFalse(TimeConflict.isEarlyThan(shown, shownLater));
    }
}
