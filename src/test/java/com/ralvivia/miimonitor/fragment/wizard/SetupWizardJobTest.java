package com.ralvivia.miimonitor.fragment.wizard;

import static com.ralvivia.miimonitor.MowerSignals.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.activity.ActivityManageHome;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.CuttingHeight;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.Garden;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.Schedule;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.Seasonal;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.SetupWizard;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.StartPoint;

import org.junit.Before;
import org.junit.Test;

public class SetupWizardJobTest extends AppTestBase {

    @Before
    public void ownerAtTheWizard() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        // What the mower works out for the garden (page 0x1A: 12 h a week over at least 3 days);
        // set after the connect, so the wizard shows it only if it reads it after the calculation.
        mower.putPage(0x600, 0x1A, new byte[]{0x1A, 0, 0, 12, 0, 3, 0, 0});
        phone.tap("radio_setting");
        phone.pick("f_set_list", "Setup wizard");
        phone.tap("cv_bed3_btn");                       // pet name
    }

    @Test
    public void ownerRunsTheWizardWithAnAutomaticTimerAndTheMowerHoldsTheAnswers() {
        phone.pick("cv_spin_cutting_height", "35mm");
        phone.tap("btn_next");
        phone.tap("Clockwise");
        phone.tap("btn_next");
        phone.tap("btn_next");                          // garden status: the mower recalculates
        phone.tap("dmn_btn_positive");                  // a narrow passage
        phone.pick("f_wgp_spinner_passage", "1.5m");
        phone.tap("btn_ok");
        phone.tap("dmn_btn_positive");                  // start points (the first takes 100 %)
        phone.tap("btn_next");
        assertEquals("12", text("text_work_time"));     // the mower's recommendation
        phone.tap("btn_next");                          // automatic
        phone.tap("check_switch");                      // night
        phone.tap("btn_next");
        assertEquals("3", text("text_days"));
        phone.tap("btn_next");                          // weekly mow: the mower plans the week
        phone.tap("btn_next");                          // the week
        assertEquals("12", text("text_recommended"));
        phone.tap("btn_next");                          // the results
        phone.tap("cv_semo_radio_auto");
        phone.tap("cv_bed3_btn");
        assertTrue(phone.top() instanceof ActivityManageWizard);
        phone.tap("btn_ok");

        assertTrue(phone.top() instanceof ActivityManageHome);
        assertEquals(3, value(mower, CuttingHeight.target_height_position));
        assertEquals(2, value(mower, Garden.station_direction));
        assertEquals(100, value(mower, Garden.work_area));
        assertEquals(15, value(mower, Garden.setup_wizard_passage_width));
        assertEquals(100, value(mower, StartPoint.sp1_ratio));
        assertEquals(1, value(mower, SetupWizard.day_or_night));
        assertEquals(0x7F, value(mower, SetupWizard.recommend_days));
        assertEquals(Seasonal.SeasonMode.AUTO.val, value(mower, Seasonal.seasonal_timer_set));
        assertEquals(6, value(mower, SetupWizard.setup_wizard_page_num));
    }

    @Test
    public void manualTimerWithoutPassageOrStartPointsGoesStraightToTheDays() {
        phone.tap("btn_next");                          // cutting height
        phone.tap("btn_next");                          // docking
        phone.tap("btn_next");                          // garden status
        phone.tap("dmn_btn_negative");                  // no narrow passage
        phone.tap("dmn_btn_negative");                  // no start points
        phone.tap("f_wt_radio_manual");
        phone.tap("btn_next");
        phone.tap("btn_week_mon");                      // the week, no which-time or weekly mow
        phone.tap("check_switch");
        phone.tap("cv_dtt2_btnTimerEnd");
        phone.pick("numpick_h", "12");
        phone.tap("btn_positive");
        phone.tap("cv_bed3_btn");
        phone.tap("btn_next");                          // the week
        phone.tap("btn_next");                          // the results
        phone.tap("cv_bed3_btn");                       // seasonal timer off
        phone.tap("btn_ok");

        assertTrue(phone.top() instanceof ActivityManageHome);
        assertEquals(12, value(mower, Schedule.mon1_end_h));
        assertEquals(0, value(mower, Garden.setup_wizard_passage_width));
        assertEquals(0, value(mower, StartPoint.sp1_ratio));
        assertEquals(0, value(mower, SetupWizard.recommend_days));
    }
}
