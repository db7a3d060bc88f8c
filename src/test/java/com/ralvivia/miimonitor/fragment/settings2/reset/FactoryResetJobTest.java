/*
 * Checks the full factory reset path through the UI: an owner logs in with the mower's cutting
 * height at 7, picks factory reset under settings and confirms. The mower then restarts, the app
 * reconnects, and both the mower page and the app's cached value read 0.
 */
package com.ralvivia.miimonitor.fragment.settings2.reset;

import static com.ralvivia.miimonitor.MowerSignals.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.activity.ActivityManageHome;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.CuttingHeight;

import org.junit.Test;

public class FactoryResetJobTest extends AppTestBase {

    @Test
    public void ownerResetsTheMowerWhichRestartsAndTheAppReloadsTheFactoryValues() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        // Page 0x13 of 0x600 with these bytes reads back as target height position 7, which the
        // next assert confirms.
        mower.putPage(0x600, 0x13, new byte[]{0x13, 7, 7, 0, 0, 0, 0, 0});
        loginAndConnect("owner1", "secret12");
        assertEquals(7, CuttingHeight.target_height_position.val);

        phone.tap("radio_setting2");
        phone.tap("Reset settings");
        phone.tap("radio_factory_reset");
        phone.tap("cv_bed3_btn");
        phone.tap("dmn_btn_positive");                  // all settings back to the factory values

        assertEquals("The reset is finished.", text("dmn_txt_message"));
        // One connection at login and one more after the restart.
        assertEquals(2, mower.connections());           // the mower restarted and the app reconnected
        assertEquals(0, value(mower, CuttingHeight.target_height_position));
        // The app's cached field is refreshed too, not only the mower page.
        assertEquals(0, CuttingHeight.target_height_position.val);
        phone.tap("dmn_btn_positive");
        assertTrue(phone.top() instanceof ActivityManageHome);
    }
}
