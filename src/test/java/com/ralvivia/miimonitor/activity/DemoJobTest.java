/*
 * Runs demo mode with no mower. Home shows the demo label and a battery text, each tab shows its
 * own content, and the mower is never connected.
 */
package com.ralvivia.miimonitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivia.miimonitor.AppTestBase;

import org.junit.Test;

public class DemoJobTest extends AppTestBase {

    @Test
    public void demoShowsHomeAndItsTabsWithoutAMower() {
        launch();
        phone.tap("btn_demo");

        assertTrue(phone.top() instanceof ActivityManageHome);
        assertEquals("Demo", text("fftb_txt_demo"));
        assertEquals("75%", text("text_battery"));
        phone.tap("radio_schedule");
        assertEquals("Weekly timer", text("btn_weekly_timer"));
        phone.tap("radio_setting");
        // find is the check here: the tab passes only if it can locate a view with that text.
        phone.find("Auto mode");
        phone.tap("radio_setting2");
        phone.find("Save settings");
        phone.tap("radio_cutting_or_support");
        phone.find("cv_spin_cutting_height");
        // Zero connections shows that everything above was shown without reaching the mower.
        assertEquals(0, mower.connections());
    }
}
