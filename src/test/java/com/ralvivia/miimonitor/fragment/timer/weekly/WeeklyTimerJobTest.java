/*
 * Drives the weekly timer screen for Monday and checks the 0x602 pages it writes. timer fills a
 * page, and times reads back mode, start and stop while leaving out the page number and zone.
 * Sending closes the day screen, so waitForWeek polls for the week view before the pages are read.
 * The tests cover editing and switching off, copying to other days, and the checks on overlapping
 * and short timers.
 */
package com.ralvivia.miimonitor.fragment.timer.weekly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Weekly timer: 0x602 page 0x10 + (day - 1) * 2 + (timer - 1) holds mode, zone, start h:m, stop h:m
 * (day = Calendar.DAY_OF_WEEK, so Sunday is 0x10, Monday timer 1 0x12, timer 2 0x13).
 */
public class WeeklyTimerJobTest extends AppTestBase {

    /**
     * Calendar Monday is 2, so timer 1 is at 0x10 + 2 = 0x12 and timer 2 at 0x13; Tuesday and
     * Wednesday follow the same way.
     */
    private static final int MON1 = 0x12, MON2 = 0x13, TUE1 = 0x14, TUE2 = 0x15, WED1 = 0x16, WED2 = 0x17;

    /**
     * Page bytes: page number, mode, zone 1, start hour and minute, stop hour and minute.
     */
    private void timer(int page, int mode, int startH, int startM, int stopH, int stopM) {
        mower.putPage(0x602, page, new byte[]{(byte) page, (byte) mode, 1, (byte) startH, (byte) startM,
                (byte) stopH, (byte) stopM});
    }

    private byte[] times(int page) {
        byte[] p = mower.getPage(0x602, page);
        return new byte[]{p[1], p[3], p[4], p[5], p[6]};
    }

    private void openMonday() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        phone.tap("radio_schedule");
        phone.tap("btn_weekly_timer");
        phone.tap("btn_week_mon");
    }

    private void setTime(String button, String hour, String minute) {
        phone.tap(button);
        phone.pick("numpick_h", hour);
        phone.pick("numpick_m", minute);
        phone.tap("btn_positive");
    }

    /** Sending ends with the day screen closing back to the week. */
    private void waitForWeek() {
        // Up to 40 waits of half a second, 20 seconds in all, before the assert fails.
        for (int i = 0; i < 40 && !phone.screen().contains("btn_week_mon"); i++) {
            phone.waitSeconds(0.5);
        }
        assertTrue(phone.screen().contains("btn_week_mon"));
    }

    private String message(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void ownerChangesOneTimerAndSwitchesTheOtherOffForADay() {
        timer(MON1, 1, 9, 0, 12, 0);
        timer(MON2, 1, 13, 0, 16, 0);
        openMonday();
        assertTrue(((CompoundButton) phone.find("check_switch")).isChecked());
        assertEquals("09:00", text("cv_dtt2_btnTimerStart"));
        assertEquals("12:00", text("cv_dtt2_btnTimerEnd"));

        // Timer 1 now ends at 11:45; the edit must survive switching to timer 2 before sending.
        setTime("cv_dtt2_btnTimerEnd", "11", "45");
        phone.tap("radio_timer2");
        assertEquals("13:00", text("cv_dtt2_btnTimerStart"));
        phone.tap("check_switch");
        phone.tap("cv_bed3_btn");
        waitForWeek();

        assertArrayEquals(new byte[]{1, 9, 0, 11, 45}, times(MON1));
        // Switching timer 2 off clears its times as well as its mode.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0}, times(MON2));
    }

    @Test
    public void copyingATimerLeavesOutDaysWhereItWouldMeetTheOtherTimer() {
        timer(MON1, 1, 9, 0, 11, 45);
        timer(TUE2, 1, 13, 0, 15, 0);
        timer(WED2, 1, 11, 45, 14, 0); // starts when Monday's timer 1 stops: no room for it
        openMonday();
        // Timer 1 is chosen as the source, and cv_bed3_btn opens the day list for the copy.
        phone.tap("cv_dtt_check_timer1");
        phone.tap("cv_bed3_btn");

        assertTrue(phone.find("check_tue").isEnabled());
        // Wednesday's timer 2 starts at 11:45, the moment Monday's timer 1 stops, so that day is
        // disabled.
        assertFalse(phone.find("check_wed").isEnabled());
        phone.tap("check_all");
        // Select-all leaves the disabled day unchecked.
        assertFalse(((CompoundButton) phone.find("check_wed")).isChecked());
        phone.tap("btn_positive");
        waitForWeek();

        // The copy fills timer 1 of each chosen day, and the day's timer 2 is left as it was.
        assertArrayEquals(new byte[]{1, 9, 0, 11, 45}, times(TUE1));
        assertArrayEquals(new byte[]{1, 13, 0, 15, 0}, times(TUE2));
        assertArrayEquals(new byte[]{1, 9, 0, 11, 45}, times(0x10)); // Sunday
        // Wednesday gets nothing: timer 1 stays empty and timer 2 keeps 11:45 to 14:00.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0}, times(WED1));
        assertArrayEquals(new byte[]{1, 11, 45, 14, 0}, times(WED2));
    }

    @Test
    public void overlappingTimersAreRefusedAndAShortOneIsSentOnlyWhenConfirmed() {
        timer(MON1, 1, 9, 0, 12, 0);
        // Timer 2 starts at 11:00, before timer 1 stops at 12:00, so the first send is refused.
        timer(MON2, 1, 11, 0, 16, 0);
        openMonday();
        phone.tap("cv_bed3_btn");
        assertEquals(message(R.string.msg_error_timer_setting), text("dmn_txt_message"));
        phone.tap("dmn_btn_positive");

        phone.tap("radio_timer2");
        // 15:45 to 16:00 no longer overlaps but lasts only 15 minutes, so a confirmation is asked
        // first.
        setTime("cv_dtt2_btnTimerStart", "15", "45"); // 15 minutes
        phone.tap("cv_bed3_btn");
        assertEquals(message(R.string.msg_error_timer_setting_too_short), text("dmn_txt_message"));
        // Declining sends nothing, so timer 2 keeps its old 11:00 start.
        phone.tap("dmn_btn_negative");
        assertArrayEquals(new byte[]{1, 11, 0, 16, 0}, times(MON2));

        phone.tap("cv_bed3_btn");
        // Confirming sends the short timer as set.
        phone.tap("dmn_btn_positive");
        waitForWeek();
        assertArrayEquals(new byte[]{1, 15, 45, 16, 0}, times(MON2));
    }
}
