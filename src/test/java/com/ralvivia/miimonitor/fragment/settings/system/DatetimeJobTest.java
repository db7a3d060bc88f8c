/*
 * Tests the owner's date and time setting on page 0x600 0x17, which holds year minus 2000, month,
 * day, hour and minute, followed by summer time and accessory power bytes that the save writes
 * back as the mower held them. One test enters the time by hand; the other keeps the default, the
 * phone's own clock.
 */
package com.ralvivia.miimonitor.fragment.settings.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.activity.ActivityManageHome;

import org.junit.Test;

import java.util.Calendar;

/** Settings → System settings (owner): the mower's date and time; summer time goes back as the mower holds it. */
public class DatetimeJobTest extends AppTestBase {

    private static final int PAGE = 0x17; // year-2000, month, day, hour, minute, summer time, accessory power

    /**
     * Opens System settings from the settings list; the caller must already be logged in and
     * connected.
     */
    private void openDatetime() {
        phone.tap("radio_setting");
        phone.pick("f_set_list", "System settings");
    }

    @Test
    public void enteredDateAndTimeReachTheMowerWithItsSummerTime() {
        // Summer time and accessory power are both seeded as 1 so the test can see them carried
        // through the save.
        mower.putPage(0x600, PAGE, new byte[]{PAGE, 20, 1, 1, 0, 0, 1, 1});
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        openDatetime();
        phone.tap("radio_input_time");
        phone.pick("cv_spd_spn_year", "2025");
        phone.pick("cv_spd_spn_month", "6");
        phone.pick("cv_spd_spn_day", "21");
        phone.pick("spin_hour", "14");
        phone.pick("spin_minute", "5");
        phone.tap("OK");

        assertTrue(phone.top() instanceof ActivityManageHome);
        // 2025 is stored as 25 (2025 − 2000), and bytes 6 and 7 keep the seeded 1s.
        assertArrayEquals(new byte[]{PAGE, 25, 6, 21, 14, 5, 1, 1}, mower.getPage(0x600, PAGE));
        phone.pick("f_set_list", "System settings");
        // When System settings is opened again, manual time entry is still the selected choice.
        assertTrue(((CompoundButton) phone.find("radio_input_time")).isChecked());
    }

    @Test
    public void theSmartphoneTimeIsTheDefault() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        openDatetime();
        assertTrue(((CompoundButton) phone.find("radio_smartphone")).isChecked());
        phone.tap("OK");

        // Calendar months count from zero, so one is added; only year to hour are compared, and
        // the minute is not.
        Calendar now = Calendar.getInstance();
        byte[] page = mower.getPage(0x600, PAGE);
        assertEquals(now.get(Calendar.YEAR) - 2000, page[1]);
        assertEquals(now.get(Calendar.MONTH) + 1, page[2]);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), page[3]);
        assertEquals(now.get(Calendar.HOUR_OF_DAY), page[4]);
    }
}
