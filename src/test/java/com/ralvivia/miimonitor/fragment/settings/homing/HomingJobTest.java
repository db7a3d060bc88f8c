/*
 * Tests homing setup on page 0x601 0x10. The first test changes the return mode and passage widths
 * on a docked mower. The second starts the mower first, so saving goes through a dialog that stops
 * it, writes the value and then offers to restart it. Passage widths are list indexes at 10 cm
 * each.
 */
package com.ralvivia.miimonitor.fragment.settings.homing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.Spinner;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.mower.Mower;

/** Homing (0x601 page 0x10: return setup 0 auto / 1 manual, return %, passage min, max as list indexes). */
public class HomingJobTest extends AppTestBase {

    /**
     * Registers an owner, logs in, connects and opens the "Homing setup" entry of the settings
     * tab.
     */
    private void loginAndOpenHoming() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        phone.tap("radio_setting");
        phone.tap("Homing setup");
    }

    private String selected(String spinner) {
        return String.valueOf(((Spinner) phone.find(spinner)).getSelectedItem());
    }

    private static String message(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void ownerOfAStoppedMowerSetsAutoReturnAndPassageWidths() {
        mower.putPage(0x601, 0x10, new byte[]{0x10, 1, 35, 2, 6}); // manual 35 %, passage 30-60 cm
        loginAndOpenHoming();

        phone.tap("btn_capacity");
        assertTrue(((CompoundButton) phone.find("radio_manual")).isChecked());
        // The return percentage is shown from its raw value: byte 2 = 35 becomes "35%".
        assertEquals("35%", selected("spin_capacity"));
        phone.tap("radio_auto");
        phone.tap("cv_bed3_btn");
        // Choosing auto return writes 0 to byte 1, replacing the seeded 1.
        assertEquals(0, mower.getPage(0x601, 0x10)[1]);
        // the docked mower needed no stop, so the screen completes without asking to start it
        assertTrue(phone.screen().contains("btn_passage"));

        phone.tap("btn_passage");
        // Indexes 2 and 6 are shown as 30cm and 60cm, so 70cm is sent as 7 and 120cm as 12.
        assertEquals("30cm", selected("spin_passage_min"));
        assertEquals("60cm", selected("spin_passage_max"));
        phone.pick("spin_passage_min", "70cm");
        Spinner max = (Spinner) phone.find("spin_passage_max");
        assertEquals("70cm", max.getItemAtPosition(0)); // the maximum never goes below the minimum
        phone.pick("spin_passage_max", "120cm");
        phone.tap("cv_bed3_btn");
        assertEquals(7, mower.getPage(0x601, 0x10)[3]);
        assertEquals(12, mower.getPage(0x601, 0x10)[4]);
    }

    @Test
    public void workingMowerIsStoppedForTheSettingAndStartedAgainWhenTheOwnerAgrees() {
        // No page is seeded; the mower is started in auto mode from the home screen so its status
        // has the WORK bit set before homing is opened.
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        phone.tap("btn_start");
        phone.tap("dialog_start_rb_auto");
        phone.tap("btn_ok");
        assertTrue((mower.sts() & Mower.WORK) != 0);

        phone.tap("radio_setting");
        phone.tap("Homing setup");
        phone.tap("btn_capacity");
        phone.tap("cv_bed3_btn");
        // Saving while WORK is set first brings up the stop-check message; nothing is written yet.
        assertEquals(message(R.string.msg_stop_check), text("dmn_txt_message"));
        phone.tap("dmn_btn_positive");
        // Confirming clears WORK, and only then is the page written.
        assertEquals(0, mower.sts() & Mower.WORK);
        assertEquals(0, mower.getPage(0x601, 0x10)[1]);
        // After the write the app offers to restart the mower; agreeing sets WORK again and
        // returns to the homing screen with btn_passage.
        assertEquals(message(R.string.msg_play_check), text("dmn_txt_message"));
        phone.tap("dmn_btn_positive");
        assertTrue((mower.sts() & Mower.WORK) != 0);
        assertTrue(phone.screen().contains("btn_passage"));
    }
}
