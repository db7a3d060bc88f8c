/*
 * A first run connects to a mower whose page sets wire edge cut, then closes. A second run logs in
 * and declines to connect. Home still shows the saved serial and both wire-edge values, and the
 * schedule tab is disabled.
 */
package com.ralvivia.miimonitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.mower.Mower;
import standin.phone.Phone;

public class OfflineJobTest extends AppTestBase {

    @Test
    public void offlineStartUsesTheDataOfTheLastConnection() {
        mower = new Mower(SERIAL, "00:11:22:33:44:55", Mower.modelCode("VP9A", "EU", 1000), "1.0.0", "1.0.0");
        Mower.install(mower);
        // Wire edge cut on, direction 2 (0x601 page 0x12, bytes 1-2).
        mower.putPage(0x601, 0x12, new byte[]{0x12, 1, 2, 0, 0, 0, 0, 0});
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        assertTrue(phone.top() instanceof ActivityManageHome);
        phone.close();

        phone = new Phone();
        launch();
        phone.tap("btn_login");
        login("owner1", "secret12");
        // The negative button declines connecting, so what follows runs on data kept from the
        // first run.
        phone.tap("btn_negative");

        assertTrue(phone.top() instanceof ActivityManageHome);
        assertFalse(phone.find("radio_schedule").isEnabled());
        assertEquals(SERIAL, MiimoCanPageTable.Miimo.getMiimoSerialFull(RuntimeEnvironment.getApplication()));
        assertEquals(1, MiimoCanPageTable.AutoMode.automode_wire_edge_cut_setup.val);
        assertEquals(2, MiimoCanPageTable.AutoMode.automode_wire_edge_cut_direction.val);
        // Still one connection: the second run never reached the mower, so the values above came
        // from what was saved.
        assertEquals(1, mower.connections());
    }
}
