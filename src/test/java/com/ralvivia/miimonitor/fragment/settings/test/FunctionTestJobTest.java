/*
 * Tests the dealer's function tests. The start point test reads a start point's setup from pages
 * 0x602 0x21 and 0x25 and moves through its steps as the mower's cover is opened, closed and
 * opened again. The return home test ends when the mower raises a warning. phone.settle lets the
 * app react to a cover change without any tap.
 */
package com.ralvivia.miimonitor.fragment.settings.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.activity.ActivityManageHome;

import org.junit.Before;
import org.junit.Test;

/** Settings → Test (dealer): the start point and return home tests, driven by the mower's cover and status. */
public class FunctionTestJobTest extends AppTestBase {

    @Before
    public void dealer() {
        cloud.addDealer("DE", "D001", "dealer1", "dpass123");
    }

    /**
     * Opens the Test entry of the settings list and taps the button of one test.
     */
    private void openTest(String test) {
        phone.tap("radio_setting");
        phone.pick("f_set_list", "Test");
        phone.tap(test);
    }

    @Test
    public void startPointTestRunsAsTheCoverIsOpenedClosedAndOpened() {
        // start point 2: anticlockwise, 80 m, passage 7-10; angles 40-130 degrees
        mower.putPage(0x602, 0x21, new byte[]{0x21, 1, 0, 80, 50, 7, 10, 0});
        // Bytes 3 and 4 hold the angles in tens of degrees, 4 and 13, shown as 40' and 130'.
        mower.putPage(0x602, 0x25, new byte[]{0x25, 0, 0, 4, 13, 0, 0, 0});
        dealerLoginAndConnect("DE", "D001", "dealer1", "dpass123");
        openTest("btn_start_point");
        phone.pick("spin_start_point", "Start point 2");
        phone.tap("btn_ok");
        // Byte 1 = 1 is shown as "Anticlockwise", and bytes 2-3 (0, 80) give 80 m.
        assertEquals("Anticlockwise 80m", text("text_location"));
        // Bytes 5 and 6, 7 and 10, are shown as the passage width "7-10".
        assertEquals("7-10", text("text_passage_width"));
        assertEquals("40'-130'", text("text_angle"));

        phone.tap("btn_start");
        // With the cover closed, the test will not start.
        assertEquals("Open the cover to start the test.", text("dmn_txt_message"));
        phone.tap("OK");
        mower.setCoverOpen(true);
        phone.tap("btn_start");
        // With the cover open, starting asks for the cover to be closed.
        assertEquals("Close the cover.", text("dmn_txt_message"));
        mower.setCoverOpen(false);
        phone.settle();
        // Closing the cover runs the test; opening it again ends the test.
        assertEquals("Testing…", text("dmn_txt_message"));
        mower.setCoverOpen(true);
        phone.settle();
        assertEquals("The test is finished.", text("dmn_txt_message"));
        phone.tap("OK");
        // Dismissing the finished message returns to ActivityManageHome.
        assertTrue(phone.top() instanceof ActivityManageHome);
    }

    @Test
    public void returnHomeTestStopsOnANoLoopSignalWarning() {
        dealerLoginAndConnect("DE", "D001", "dealer1", "dpass123");
        openTest("btn_home");
        phone.pick("spin_wire_trace", "1");
        phone.tap("btn_ok");
        assertTrue(text("cv_sin_txt").startsWith("Open the cover"));
        mower.setCoverOpen(true);
        // The warning is raised before start is tapped, and its value appears in hex digits as
        // "3A136".
        mower.setWarning(0x3A136);
        phone.tap("btn_start");
        assertTrue(text("dmn_txt_message").startsWith("Error code: 3A136"));
        phone.tap("OK");
        phone.waitSeconds(2);
        // Two seconds after the warning is dismissed, no message dialog is on screen.
        assertFalse(phone.screen().contains("dmn_txt_message"));
    }
}
