/*
 * Drives the monthly timer screen and checks the bits it writes to 0x601 pages 1 to 3. cell turns
 * a day of a month into its page, byte and bit using the real current date, so the tests hold in
 * any month. timersOn first sets weekly timer 1 on given weekdays, because a day without one
 * cannot be picked. mark and marked read and write a single day's bit.
 */
package com.ralvivia.miimonitor.fragment.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Monthly timer: 0x601 pages 1-3 are this month and the next two, in rows of Monday-first weeks
 * (byte 1..6, the row holding the 1st is row 1) with bit 0 Monday .. bit 6 Sunday.
 */
public class MonthlyTimerJobTest extends AppTestBase {

    /** [page, byte, bit] of a day in the month {@code monthsAhead} after this one. */
    private static int[] cell(int monthsAhead, int day) {
        // Setting the 1st before adding months keeps a date such as the 31st from being clamped
        // into the wrong month.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthsAhead);
        // Maps Calendar's Sunday = 1 .. Saturday = 7 to Monday = 0 .. Sunday = 6: Monday gives (2
        // + 5) % 7 = 0 and Sunday (1 + 5) % 7 = 6.
        int firstColumn = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.set(Calendar.DAY_OF_MONTH, day);
        int column = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // The row counts from the column of the 1st; for a month starting on a Wednesday (column
        // 2), day 12 is a Sunday in row (2 + 11) / 7 + 1 = 2, so byte 2, bit 6, page 1 for this
        // month.
        return new int[]{monthsAhead + 1, (firstColumn + day - 1) / 7 + 1, column};
    }

    private boolean marked(int monthsAhead, int day) {
        int[] at = cell(monthsAhead, day);
        return (mower.getPage(0x601, at[0])[at[1]] & (1 << at[2])) != 0;
    }

    /**
     * Reads the current month's page, sets the day's bit and writes the page back with putPage.
     */
    private void mark(int day) {
        int[] at = cell(0, day);
        byte[] page = mower.getPage(0x601, at[0]);
        page[at[1]] |= 1 << at[2];
        mower.putPage(0x601, at[0], page);
    }

    /** Weekly timer 1 switched on for the given Calendar days of week. */
    private void timersOn(int... daysOfWeek) {
        for (int dow : daysOfWeek) {
            // Timer 1 of Calendar day dow sits at 0x10 + (dow - 1) * 2 (Sunday 0x10, Saturday
            // 0x1C), here on with zone 1 from 9:00 to 11:00.
            int page = 0x10 + (dow - 1) * 2;
            mower.putPage(0x602, page, new byte[]{(byte) page, 1, 1, 9, 0, 11, 0});
        }
    }

    private void openMonthly() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        phone.tap("radio_schedule");
        phone.tap("btn_monthly_timer");
    }

    /**
     * Identifies a day's checked state by the drawable resource its background was made from.
     */
    private int background(String day) {
        View cell = phone.find(day);
        return shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    @Test
    public void ownerPicksDaysInThisMonthAndTheNext() {
        // Timers on every weekday, so any day can be picked and only the marks decide the result.
        timersOn(Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY);
        mark(5);
        openMonthly();
        assertEquals(R.drawable.img_bg_chk_on, background("5"));
        assertEquals(R.drawable.img_bg_chk_off, background("12"));

        // Tapping 12 sets it and tapping the preloaded 5 clears it.
        phone.tap("12");
        phone.tap("5");
        assertEquals(R.drawable.img_bg_chk_on, background("12"));
        // btn_next moves to the next month, so the following "20" belongs to that month.
        phone.tap("btn_next");
        phone.tap("20");
        phone.tap("cv_bed3_btn");

        assertTrue(marked(0, 12));
        assertFalse(marked(0, 5));
        assertTrue(marked(1, 20));
        // Day 20 is set in the next month only, and its neighbour 19 stays clear.
        assertFalse(marked(1, 19) || marked(0, 20));
    }

    @Test
    public void dayWithoutAWeeklyTimerCannotBePicked() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        int dayWithTimer = 1;
        int dayWithout = 2;
        // Only the weekday of the 1st gets a timer, so day 2, the following weekday, has none.
        timersOn(c.get(Calendar.DAY_OF_WEEK));
        openMonthly();

        phone.tap(String.valueOf(dayWithout));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_monthlyTimer_disable_by_timer),
                text("dmn_txt_message"));
        // After the refusal is dismissed, day 2 stays unmarked and a day with a timer can still be
        // picked and sent.
        phone.tap("dmn_btn_positive");
        assertEquals(R.drawable.img_bg_chk_off, background(String.valueOf(dayWithout)));
        phone.tap(String.valueOf(dayWithTimer));
        phone.tap("cv_bed3_btn");

        assertTrue(marked(0, dayWithTimer));
        assertFalse(marked(0, dayWithout));
    }
}
