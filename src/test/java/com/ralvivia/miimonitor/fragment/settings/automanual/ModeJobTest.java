/*
 * Drives the auto and manual mode screens through phone against mower: each test seeds pages with
 * putPage, changes values on screen, saves with cv_bed3_btn and reads the written pages back with
 * getPage. Pages are seeded before loginAndOpen, so the opened screen shows them, as the asserts
 * right after opening expect. The selected and checked helpers read a spinner's current item and a
 * toggle's state by view id. Byte 0 of every seeded page repeats its page number.
 */
package com.ralvivia.miimonitor.fragment.settings.automanual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.activity.ActivityManageHome;

import org.junit.Test;

/**
 * Auto and manual mode settings: AutoMode on 0x601 pages 0x11-0x12, ManualMode on 0x600 page 0x12
 * and 0x601 page 0x13, start points and narrow passages on 0x602 pages 0x20-0x2C.
 */
public class ModeJobTest extends AppTestBase {

    /**
     * Registers an owner account bound to SERIAL, logs in and connects. It then taps the settings
     * tab and the list entry whose text is mode, "Auto mode" or "Manual mode".
     */
    private void loginAndOpen(String mode) {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        phone.tap("radio_setting");
        phone.tap(mode);
    }

    private String selected(String spinner) {
        // String.valueOf turns the selected item into its text so it can be compared with display
        // labels such as "Mixed" or "30cm".
        return String.valueOf(((Spinner) phone.find(spinner)).getSelectedItem());
    }

    private boolean checked(String id) {
        return ((CompoundButton) phone.find(id)).isChecked();
    }

    @Test
    public void autoModeOwnerSetsPatternsWireOverlapAndSpiral() {
        mower.putPage(0x601, 0x11, new byte[]{0x11, 1, 2, 3, 1, 1, 30});
        mower.putPage(0x601, 0x12, new byte[]{0x12, 0, 0, 0, 1});
        loginAndOpen("Auto mode");

        phone.tap("btn_mowing_pattern");
        // Byte 2 = 2 shows as "Directional" and byte 3 = 3 as "Mixed", so pattern spinner n shows
        // byte n of page 0x11 by value.
        assertEquals("Directional", selected("spin_pattern2"));
        assertEquals("Mixed", selected("spin_pattern3"));
        phone.pick("spin_pattern1", "Mixed");
        phone.tap("cv_bed3_btn");
        // Picking "Mixed" for pattern 1 writes its value 3 into byte 1, while byte 2 keeps its
        // seeded 2.
        assertEquals(3, mower.getPage(0x601, 0x11)[1]);
        assertEquals(2, mower.getPage(0x601, 0x11)[2]);

        phone.tap("btn_wire_overrap");
        // Byte 6 = 30 is shown as "30cm"; the label is the raw centimetre value.
        assertEquals("30cm", selected("spin_wire_overrap"));
        phone.pick("spin_wire_overrap", "25cm");
        phone.tap("cv_bed3_btn");
        // "25cm" is written as 25 into byte 6 of the same page 0x11 that holds the patterns.
        assertEquals(25, mower.getPage(0x601, 0x11)[6]);

        phone.tap("btn_spiral_cutting");
        assertTrue(checked("check_spiral"));
        // Seeded byte 4 of page 0x12 = 1 shows the box checked; one tap clears it, and saving
        // writes 0.
        phone.tap("check_spiral");
        phone.tap("cv_bed3_btn");
        assertEquals(0, mower.getPage(0x601, 0x12)[4]);
    }

    @Test
    public void autoEdgeCutRunsOnAtMostTwoWeekdays() {
        // edge cut on, both directions, Monday and Wednesday (bit 0 Monday)
        mower.putPage(0x601, 0x12, new byte[]{0x12, 1, 2, 0b0000101});
        loginAndOpen("Auto mode");
        phone.tap("btn_edge_cutting");
        assertTrue(checked("check_switch"));
        assertEquals("Both directions", selected("spin_cw_acw"));
        // Checkbox n stands for weekday bit n-1, so fsme_checkbox_1 is bit 0 (Monday) and
        // fsme_checkbox_3 is bit 2 (Wednesday), matching the seeded 0b101.
        assertTrue(checked("fsme_checkbox_1") && checked("fsme_checkbox_3"));

        // Unchecking Wednesday first leaves one day, so Friday (bit 4) can be added; the next tap
        // would make a third day.
        phone.tap("fsme_checkbox_3");
        phone.tap("fsme_checkbox_5");
        phone.tap("fsme_checkbox_7"); // a third day is refused
        assertFalse(checked("fsme_checkbox_7"));
        phone.pick("spin_cw_acw", "Anticlockwise");
        phone.tap("cv_bed3_btn");
        byte[] page = mower.getPage(0x601, 0x12);
        assertEquals(1, page[1]);
        // "Anticlockwise" is written as 1, whereas the seeded 2 was shown as "Both directions".
        assertEquals(1, page[2]);
        assertEquals(0b0010001, page[3]); // Monday and Friday
    }

    @Test
    public void manualModeKeepsItsOwnPatternAndEdgeCutWithoutWeekdays() {
        // Auto mode's edge cut is seeded off with two weekdays, so the end of the test can show
        // that manual settings leave this page alone.
        mower.putPage(0x601, 0x12, new byte[]{0x12, 0, 0, 0b0000101});
        loginAndOpen("Manual mode");
        phone.tap("btn_mowing_pattern");
        phone.tap("radio_directional");
        phone.tap("cv_bed3_btn");
        // Manual mode's pattern goes to page 0x600 0x12, not to auto mode's page 0x11, and
        // "Directional" is again 2.
        assertEquals(2, mower.getPage(0x600, 0x12)[1]);

        phone.tap("btn_edge_cutting");
        // Manual edge cutting has no weekday checkboxes.
        assertFalse(phone.screen().contains("fsme_checkbox_1"));
        phone.tap("check_switch");
        phone.pick("spin_cw_acw", "Anticlockwise");
        phone.tap("cv_bed3_btn");
        // Manual edge cut on/off and direction are stored in bytes 1 and 2 of page 0x601 0x13,
        // with anticlockwise again 1.
        assertEquals(1, mower.getPage(0x601, 0x13)[1]);
        assertEquals(1, mower.getPage(0x601, 0x13)[2]);
        assertEquals(0, mower.getPage(0x601, 0x12)[1]); // auto mode's edge cut stays off
        assertEquals(0b0000101, mower.getPage(0x601, 0x12)[3]);
    }

    @Test
    public void narrowPassageRangeStaysWithinTheBoundaryWireAndStartsAtItsBeginning() {
        // Bytes 1 and 2 hold the wire length big-endian: 0x01 << 8 | 0x2C = 256 + 44 = 300.
        mower.putPage(0x600, 0x14, new byte[]{0x14, 0x01, 0x2C}); // boundary wire 300 m
        // Passage 2 is stored on page 0x29 (passage 3 on 0x2A): byte 1 = 1 for anticlockwise,
        // bytes 2-3 hold start 40 and bytes 4-5 hold end 90, shown as "40－90m".
        mower.putPage(0x602, 0x29, new byte[]{0x29, 1, 0, 40, 0, 90});
        loginAndOpen("Auto mode");
        phone.tap("btn_narrow_passage");
        assertEquals("Anticlockwise", selected("spin_cw_acw2"));
        assertEquals("40－90m", text("btn_narrow2"));

        phone.pick("spin_cw_acw3", "Anticlockwise");
        phone.tap("btn_narrow3");
        String[] from = ((NumberPicker) phone.find("numpick1")).getDisplayedValues();
        // The last value of the start picker is the 300 m wire length, so a passage cannot reach
        // past the wire.
        assertEquals("300", from[from.length - 1]);
        phone.pick("numpick1", "50");
        // After 50 is picked as the start, the end picker begins at 50, so the end cannot come
        // before the start.
        assertEquals("50", ((NumberPicker) phone.find("numpick2")).getDisplayedValues()[0]);
        phone.pick("numpick2", "120");
        phone.tap("btn_positive");
        assertEquals("50－120m", text("btn_narrow3"));
        phone.tap("cv_bed3_btn");
        byte[] page = mower.getPage(0x602, 0x2A);
        assertEquals(1, page[1]);
        // Both ends are two-byte big-endian values; 120 is stored as 0x00, 0x78.
        assertEquals(50, (page[2] & 0xFF) << 8 | (page[3] & 0xFF));
        assertEquals(120, (page[4] & 0xFF) << 8 | (page[5] & 0xFF));
        // Saving passage 3 leaves passage 2's start of 40 unchanged.
        assertEquals(40, mower.getPage(0x602, 0x29)[3]);
    }

    @Test
    public void startPointSharesMustMakeHundredBeforeWidthsAndAnglesAreSent() {
        mower.putPage(0x600, 0x14, new byte[]{0x14, 0x01, 0x2C}); // boundary wire 300 m
        loginAndOpen("Auto mode");
        phone.tap("btn_mowing_start_points");
        // With only one start point in use, its share defaults to "100%".
        assertEquals("100%", selected("spin_propotion1"));
        phone.pick("spin_cw_acw2", "Anticlockwise");
        phone.type("edit_distance2", "120");
        phone.pick("spin_propotion1", "60%");
        // The shares add up to 60 here, so the save button stays disabled until a 40% share makes
        // the sum 100.
        assertFalse(phone.find("cv_bed3_btn").isEnabled());
        phone.pick("spin_propotion2", "40%");
        phone.tap("cv_bed3_btn");

        phone.tap("btn_width2");
        phone.pick("numpick1", "2");
        phone.pick("numpick2", "5");
        phone.tap("btn_positive");
        phone.tap("btn_angle2");
        phone.pick("numpick1", "30");
        phone.pick("numpick2", "150");
        phone.tap("btn_positive");
        // The angle range is shown as "30-150°" and stored in tens of degrees, 3 and 15, in bytes
        // 3 and 4 of page 0x25.
        assertEquals("30-150°", text("btn_angle2"));
        phone.tap("cv_bed3_btn");
        // Polls up to 40 times at half a second, 20 seconds in all, for the final save to return
        // to ActivityManageHome.
        for (int i = 0; i < 40 && !(phone.top() instanceof ActivityManageHome); i++) {
            phone.waitSeconds(0.5);
        }

        assertTrue(phone.top() instanceof ActivityManageHome);
        // Start point 1's share of 60 is byte 4 of page 0x20.
        assertEquals(60, mower.getPage(0x602, 0x20)[4]);
        byte[] second = mower.getPage(0x602, 0x21);
        assertEquals(1, second[1]);
        // On page 0x21, start point 2 holds distance 120 big-endian in bytes 2-3, share 40 in byte
        // 4 and widths 2 and 5 in bytes 5 and 6.
        assertEquals(120, (second[2] & 0xFF) << 8 | (second[3] & 0xFF));
        assertEquals(40, second[4]);
        assertEquals(2, second[5]);
        assertEquals(5, second[6]);
        assertEquals(3, mower.getPage(0x602, 0x25)[3]);
        assertEquals(15, mower.getPage(0x602, 0x25)[4]);
        assertEquals(0b11, mower.getPage(0x602, 0x12)[2]); // Monday's timer 1 mows from points 1 and 2
    }
}
