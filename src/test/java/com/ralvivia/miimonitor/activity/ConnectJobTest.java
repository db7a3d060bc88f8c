/*
 * Follows an owner from login to home. The cloud holds a user tied to SERIAL, and the mower holds
 * a battery level and a work-area page. After login the app lists the mower by its quoted serial,
 * and connecting lands on home with the page decoded into the static signal table.
 */
package com.ralvivia.miimonitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import org.junit.Test;

public class ConnectJobTest extends AppTestBase {

    @Test
    public void registeredOwnerLogsInConnectsAndHomeShowsTheMower() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        mower.setBattery(40);
        // Garden.work_area lives on 0x600 page 0x14, bytes 3-4.
        mower.putPage(0x600, 0x14, new byte[]{0x14, 0, 0, 0x04, (byte) 0xD2, 0, 0, 0});
        mower.failNextRead();                           // the reload sends that read again

        launch();
        phone.tap("btn_login");
        login("owner1", "secret12");
        assertTrue(phone.screen().contains("\"" + SERIAL + "\""));
        phone.tap("btn_positive");

        assertTrue(phone.top() instanceof ActivityManageHome);
        // Bytes 0x04 and 0xD2 read as one big-endian value give 4 × 256 + 210 = 1234, which is
        // only reached if the retried read succeeded.
        assertEquals(1234, MiimoCanPageTable.Garden.work_area.val);
        assertEquals(mower.battery() + "%", text("text_battery"));
    }
}
