/*
 * Adds a frame number to a signed-in account through the menu, and shows that the mower then
 * appears in the connect list. In demo mode, confirming with no frame number is refused and the
 * serial activity stays on top.
 */
package com.ralvivia.miimonitor.fragment.menu;

import static org.junit.Assert.assertTrue;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.activity.ActivitySerialCode;

import org.junit.Test;

import standin.mower.Mower;

public class AddFrameNumberJobTest extends AppTestBase {

    private static final String ADDED = "IJKL-1111111";

    @Test
    public void addedMowerJoinsTheAccountsMowerList() {
        // The added mower is paired first, so the app can find it when the frame number is
        // entered.
        Mower.install(new Mower(ADDED, "00:11:22:33:44:77", Mower.modelCode("VP9K", "EU", 3000), "1.0.0", "1.0.0"));
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");

        phone.tap("fftb_btn_menu");
        phone.tap("Add frame number");
        phone.tap("f_uaf_btn_serial");
        phone.tap("f_sea_radio_input");
        phone.type("f_snq_edt_serial", ADDED);
        // Two btn_next taps: one accepts the typed number, the other confirms the page that shows
        // it.
        phone.tap("btn_next");
        phone.tap("btn_next");
        phone.tap("f_uaf_btn_ok");
        phone.tap("OK");
        // The cloud record of owner1 now links the added serial, and the connect list below is
        // built from it.
        assertTrue(cloud.user("owner1").robos.containsKey(ADDED));

        phone.tap("fftb_btn_menu");
        phone.tap("Connect to mower");
        assertTrue(phone.screen().contains("\"" + ADDED + "\""));
    }

    @Test
    public void emptyFrameNumberIsRefused() {
        launch();
        phone.tap("btn_demo");
        phone.tap("fftb_btn_menu");
        phone.tap("Add frame number");
        phone.tap("f_uaf_btn_ok");
        phone.find("The frame number is not valid.");
        phone.tap("OK");
        assertTrue(phone.top() instanceof ActivitySerialCode);
    }
}
