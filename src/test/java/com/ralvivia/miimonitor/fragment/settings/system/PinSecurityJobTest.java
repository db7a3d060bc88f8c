/*
 * Tests the dealer's PIN check and PIN change on page 0x600 0x18, which holds the four PIN digits
 * in bytes 1-4 with the units first. enterPin submits a PIN for checking: a wrong PIN shows a
 * message, and the right one fills the field, where a new PIN can be typed for "Set" to write. The
 * tests also confirm that the other bytes of the page and the accessory power byte of page 0x17
 * survive the change.
 */
package com.ralvivia.miimonitor.fragment.settings.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivia.miimonitor.AppTestBase;

import org.junit.Before;
import org.junit.Test;

/** Settings → System settings → Security (dealer): the PIN check, a new PIN, accessory power kept. */
public class PinSecurityJobTest extends AppTestBase {

    private static final int PAGE_PIN = 0x18; // pincode_1 (units) .. pincode_4 (thousands), language, alarm, gps

    @Before
    public void dealer() {
        cloud.addDealer("DE", "D001", "dealer1", "dpass123");
    }

    /**
     * Types a PIN into edit_pin_code and submits it for checking with f_ssc_btn_set.
     */
    private void enterPin(String pin) {
        phone.type("edit_pin_code", pin);
        phone.tap("f_ssc_btn_set");
    }

    @Test
    public void wrongPinIsRefusedAndANewPinReachesTheMower() {
        // PIN 2468 is stored units first as 8, 6, 4, 2; bytes 5-7 hold 3, 1, 0.
        mower.putPage(0x600, PAGE_PIN, new byte[]{PAGE_PIN, 8, 6, 4, 2, 3, 1, 0}); // PIN 2468
        mower.putPage(0x600, 0x17, new byte[]{0x17, 25, 6, 21, 14, 5, 0, 1}); // accessory power on
        dealerLoginAndConnect("DE", "D001", "dealer1", "dpass123");
        phone.tap("radio_setting");
        phone.pick("f_set_list", "System settings");
        phone.tap("btn_security");
        enterPin("1234");
        assertEquals("The PIN code is wrong.", text("dmn_txt_message"));
        phone.tap("OK");
        enterPin("2468");
        // Once the right PIN is entered the field shows it, ready to be overwritten with a new
        // PIN.
        assertEquals("2468", text("edit_pin_code"));
        phone.type("edit_pin_code", "1357");
        phone.tap("Set");

        // 1357 is stored as 7, 5, 3, 1, and bytes 5-7 keep 3, 1, 0.
        assertArrayEquals(new byte[]{PAGE_PIN, 7, 5, 3, 1, 3, 1, 0}, mower.getPage(0x600, PAGE_PIN));
        // Changing the PIN leaves accessory power, byte 7 of page 0x17, at 1.
        assertEquals(1, mower.getPage(0x600, 0x17)[7]);
        phone.tap("btn_security");
        enterPin("2468");
        assertEquals("The PIN code is wrong.", text("dmn_txt_message"));
        phone.tap("OK");
        enterPin("1357");
        assertEquals("1357", text("edit_pin_code"));
    }

    @Test
    public void aNewPinMustBeFourDigitsAndKeepsItsLeadingZero() {
        dealerLoginAndConnect("DE", "D001", "dealer1", "dpass123");
        phone.tap("radio_setting");
        phone.pick("f_set_list", "System settings");
        phone.tap("btn_security");
        enterPin("0000");
        phone.type("edit_pin_code", "123");
        phone.tap("Set");
        // A three-digit PIN is refused with the same message, and the page stays unchanged.
        assertEquals("The PIN code is wrong.", text("dmn_txt_message"));
        phone.tap("OK");
        assertArrayEquals(new byte[]{PAGE_PIN, 0, 0, 0, 0, 0, 0, 0}, mower.getPage(0x600, PAGE_PIN));

        phone.type("edit_pin_code", "0123");
        phone.tap("Set");
        // "0123" is stored as 3, 2, 1, 0, so the leading zero survives as the thousands digit.
        assertArrayEquals(new byte[]{PAGE_PIN, 3, 2, 1, 0, 0, 0, 0}, mower.getPage(0x600, PAGE_PIN));
        phone.tap("btn_security");
        enterPin("0123");
        assertEquals("0123", text("edit_pin_code"));
        // After the new PIN passes the check, the set button is visible.
        assertTrue(phone.find("f_sss_btn_set").isShown());
    }
}
