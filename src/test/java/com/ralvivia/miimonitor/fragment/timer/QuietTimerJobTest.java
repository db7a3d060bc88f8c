/*
 * Drives the quiet timer screen and checks the 0x601 page it writes: page number, switch, blade
 * mode, wheel speed, start hour and minute, stop hour and minute. One test sets every field and
 * reopens the screen to see them again. The other loads values from the mower, tries equal start
 * and stop times, and switches the timer off.
 */
package com.ralvivia.miimonitor.fragment.timer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.Spinner;

import com.ralvivia.miimonitor.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Schedule → Quiet timer: on/off, blade and wheel speed, start and stop time. */
public class QuietTimerJobTest extends AppTestBase {

    /**
     * Page 0x17 of 0x601 holds the quiet timer.
     */
    private static final int PAGE = 0x17;

    private boolean checked(String id) {
        return ((CompoundButton) phone.find(id)).isChecked();
    }

    private void setTime(String button, String hour, String minute) {
        phone.tap(button);
        phone.pick("numpick_h", hour);
        phone.pick("numpick_m", minute);
        phone.tap("btn_positive");
    }

    /**
     * Assumes the owner is already logged in and connected.
     */
    private void openQuiet() {
        phone.tap("radio_schedule");
        phone.tap("btn_quiet_timer");
    }

    @Test
    public void quietTimeReachesTheMowerAndIsShownAgain() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        openQuiet();
        phone.tap("check_switch");
        phone.tap("radio_row");
        phone.pick("spin_wheel_speed", "2");
        setTime("fsq_btn_start_timer", "22", "30");
        setTime("fsq_btn_stop_timer", "06", "15");
        // The page below is on, blade 1 (radio_row), wheel byte 3 from spinner item "2" at
        // position 1 (4 - 1), and 22:30 to 06:15.
        phone.tap("OK");

        // on, blade low (1), wheel speed 4 - position 1, 22:30 to 06:15
        assertArrayEquals(new byte[]{PAGE, 1, 1, 3, 22, 30, 6, 15}, mower.getPage(0x601, PAGE));

        // Reopening reads the page back into every control.
        phone.tap("btn_quiet_timer");
        assertTrue(checked("check_switch"));
        assertTrue(checked("radio_row"));
        assertFalse(checked("radio_normal"));
        assertEquals("2", ((Spinner) phone.find("spin_wheel_speed")).getSelectedItem());
        assertEquals("22:30", text("fsq_btn_start_timer"));
        assertEquals("06:15", text("fsq_btn_stop_timer"));
    }

    @Test
    public void mowerValuesAreShownEqualStartAndStopIsRefusedAndSwitchingOffKeepsTheTimes() {
        // Wheel byte 4 is shown as spinner item "1" (position 0), the inverse of the mapping
        // above.
        mower.putPage(0x601, PAGE, new byte[]{PAGE, 1, 0, 4, 21, 0, 7, 0});
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        openQuiet();
        assertEquals("21:00", text("fsq_btn_start_timer"));
        assertEquals("1", ((Spinner) phone.find("spin_wheel_speed")).getSelectedItem());

        // Equal start and stop are refused with a toast, and the stop time keeps its 07:00.
        setTime("fsq_btn_stop_timer", "21", "00");
        assertEquals(phone.top().getString(com.ralvivia.miimonitor.R.string.msg_error_invalid_timer), ShadowToast.getTextOfLatestToast());
        assertEquals("07:00", text("fsq_btn_stop_timer"));

        phone.tap("check_switch");
        assertFalse(phone.find("fsq_btn_start_timer").isEnabled());
        phone.tap("OK");
        // Only the switch byte turns to 0; blade, wheel and times stay as they were.
        assertArrayEquals(new byte[]{PAGE, 0, 0, 4, 21, 0, 7, 0}, mower.getPage(0x601, PAGE));
    }
}
