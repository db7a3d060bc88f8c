/*
 * Tests the dealer's showroom and demo modes. MowerSignals.value reads named signals of the
 * MiimoCanPageTable from the mower. Before each test the dealer opens the showroom mode and taps
 * its switch on, without saving. Saving a mode sets demo_timer_set, turning demo mode on turns
 * showroom off, and turning the only active mode off clears the timer.
 */
package com.ralvivia.miimonitor.fragment.settings2.dealersetting;

import static com.ralvivia.miimonitor.MowerSignals.value;
import static org.junit.Assert.assertEquals;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.DealerSetting;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.Miimo;

import org.junit.Before;
import org.junit.Test;

public class DealerModesJobTest extends AppTestBase {

    @Before
    public void dealerAtTheDealerSettings() {
        cloud.addDealer("DE", "D001", "dealer1", "dpass123");
        dealerLoginAndConnect("DE", "D001", "dealer1", "dpass123");
        phone.tap("radio_setting");
        phone.pick("f_set_list", "Dealer settings");
        phone.tap("btn_show_room");
        phone.tap("check_switch");
    }

    @Test
    public void dealerSetsTheShowroomModeThenTheDemoModeWhichTurnsTheShowroomOff() {
        // The hour picked here, 16, is saved as demo_end_hour.
        phone.tap("f_s2ds_btn_stop_timer");
        phone.pick("numpick_h", "16");
        phone.tap("btn_positive");
        phone.tap("fsme_checkbox_1");                   // Monday
        phone.tap("fsme_checkbox_3");                   // Wednesday
        // radio_speed2 is stored as demo_speed 1.
        phone.tap("radio_speed2");
        phone.tap("cv_bed3_btn");

        assertEquals(1, value(mower, Miimo.demo_mode_showroom));
        assertEquals(1, value(mower, DealerSetting.demo_timer_set));
        assertEquals(16, value(mower, DealerSetting.demo_end_hour));
        assertEquals(1, value(mower, DealerSetting.demo_week_mon));
        // Tuesday was not checked, so its flag is 0; each weekday has its own signal.
        assertEquals(0, value(mower, DealerSetting.demo_week_tue));
        assertEquals(1, value(mower, DealerSetting.demo_week_wed));
        assertEquals(1, value(mower, DealerSetting.demo_speed));

        phone.tap("btn_demo");
        phone.tap("check_switch");
        phone.tap("cv_bed3_btn");
        // Turning demo mode on sets demo_mode_without_bound and clears demo_mode_showroom, while
        // the timer stays set.
        assertEquals(1, value(mower, Miimo.demo_mode_without_bound));
        assertEquals(0, value(mower, Miimo.demo_mode_showroom));
        assertEquals(1, value(mower, DealerSetting.demo_timer_set));
    }

    @Test
    public void turningTheOnlyModeOffClearsTheDemoTimer() {
        // Saving the state left by setup turns showroom on and sets the timer.
        phone.tap("cv_bed3_btn");
        assertEquals(1, value(mower, DealerSetting.demo_timer_set));

        phone.tap("btn_show_room");
        phone.tap("check_switch");
        phone.tap("cv_bed3_btn");
        assertEquals(0, value(mower, Miimo.demo_mode_showroom));
        // Turning showroom off again, with no other mode on, clears both the mode and the timer.
        assertEquals(0, value(mower, DealerSetting.demo_timer_set));
    }
}
