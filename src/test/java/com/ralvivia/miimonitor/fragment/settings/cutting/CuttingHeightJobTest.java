/*
 * Tests the cutting height screen on page 0x600 0x13: target in byte 1, start or current height in
 * byte 2 and the height control flag in byte 3 (1 auto, 0 manual). The seeded values show that
 * heights are sent as indexes into a list that starts at 20 mm and rises in 5 mm steps: index 2 is
 * 30 mm, 4 is 40 mm and 6 is 50 mm. The first two tests use the default mower, and the third
 * installs another model that has no automatic height.
 */
package com.ralvivia.miimonitor.fragment.settings.cutting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.Spinner;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.mower.Mower;

/** Cutting height (CuttingHeight on 0x600 page 0x13: target, current/start, height_control). */
public class CuttingHeightJobTest extends AppTestBase {

    /**
     * Registers an owner for SERIAL, logs in, connects and opens the "Cutting height" entry of the
     * settings tab.
     */
    private void openCuttingHeight() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        phone.tap("radio_setting");
        phone.tap("Cutting height");
    }

    private byte[] heightPage() {
        return mower.getPage(0x600, 0x13);
    }

    private String selected(String spinner) {
        return String.valueOf(((Spinner) phone.find(spinner)).getSelectedItem());
    }

    @Test
    public void eu9kOwnerSwitchesFromAutoToManualHeightAndCalibrates() {
        mower.putPage(0x600, 0x13, new byte[]{0x13, 2, 6, 1}); // auto, target 30 mm, start 50 mm
        openCuttingHeight();
        assertTrue(((CompoundButton) phone.find("cvchm_radio_autoMode")).isChecked());
        assertEquals("30mm", selected("cvchm_spin_targetHeight"));
        assertEquals("50mm", selected("cvchm_spin_startHeight"));

        phone.tap("cvchm_radio_manualMode");
        phone.pick("cv_spin_cutting_height", "40mm");
        phone.tap("cv_bed3_btn");
        // Manual mode writes the chosen "40mm" (20 + 4×5) as index 4 to both target and current,
        // and writes 0 to byte 3 where the seeded 1 had shown auto.
        assertEquals(4, heightPage()[1]);
        assertEquals(4, heightPage()[2]);
        assertEquals(0, heightPage()[3]);

        // the Height tab shows the same screen; its calibrate button asks the mower to calibrate
        phone.tap("radio_cutting_or_support");
        assertEquals("40mm", selected("cv_spin_cutting_height"));
        // The toast shadow is reset so the assertion sees only the toast raised by the calibrate
        // tap.
        ShadowToast.reset();
        phone.tap("f_sch_cv_calibrate");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_write_check_ok),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eu9kAutoOffersStartHeightsFromTheTargetUpAndSendsTheirFullListIndex() {
        openCuttingHeight();
        phone.tap("cvchm_radio_autoMode");
        phone.pick("cvchm_spin_targetHeight", "35mm");
        Spinner start = (Spinner) phone.find("cvchm_spin_startHeight");
        // The start list begins at the chosen target, 35mm, and ends at 60mm, so no start below
        // the target can be picked.
        assertEquals("35mm", start.getItemAtPosition(0));
        assertEquals("60mm", start.getItemAtPosition(start.getCount() - 1));

        phone.pick("cvchm_spin_startHeight", "50mm");
        phone.tap("cv_bed3_btn");
        // "50mm" sits at position 3 of the shortened start list, but 6 is sent, its index in the
        // full list: (50 − 20) / 5 = 6. The 35mm target is sent as 3.
        assertEquals(3, heightPage()[1]);
        assertEquals(6, heightPage()[2]);
        assertEquals(1, heightPage()[3]);
    }

    @Test
    public void modelWithoutAutoHeightOffersOneHeightAndSetsTargetAndCurrentToIt() {
        // Replaces the default mower with one built from another model code and installs it, so
        // the app connects to a model without automatic height.
        mower = new Mower(SERIAL, "00:11:22:33:44:55", Mower.modelCode("VP9A", "EU", 1000), "1.0.0", "1.0.0");
        Mower.install(mower);
        mower.putPage(0x600, 0x13, new byte[]{0x13, 5, 5, 7});
        openCuttingHeight();
        // Without automatic height there is no mode radio group, only the single height spinner.
        assertFalse(phone.screen().contains("cvchm_radioGroup_mode"));
        // Seeded index 5 is shown as 20 + 5×5 = 45mm.
        assertEquals("45mm", selected("cv_spin_cutting_height"));

        phone.pick("cv_spin_cutting_height", "25mm");
        phone.tap("cv_bed3_btn");
        // "25mm" is index 1 and is written to both target and current.
        assertEquals(1, heightPage()[1]);
        assertEquals(1, heightPage()[2]);
        assertEquals(7, heightPage()[3]); // height_control is not written
    }
}
