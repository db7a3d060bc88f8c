/*
 * Logs in, connects, and then drives the mower through the start dialog: auto mowing, then pause,
 * then return home. After each step it checks the mower's status bits and the home status text.
 * The start helper opens the dialog, picks a radio choice and confirms it, and taps an extra tile
 * and OK only when a tile is given.
 */
package com.ralvivia.miimonitor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralvivia.miimonitor.AppTestBase;

import org.junit.Test;

import standin.mower.Mower;

public class StartDialogJobTest extends AppTestBase {

    private void start(String choice, String tile) {
        phone.tap("btn_start");
        phone.tap(choice);
        phone.tap("btn_ok");
        // Passing null skips the second screen. The auto choice needs no tile, while returning
        // home is given one.
        if (tile != null) {
            phone.tap(tile);
            phone.tap("btn_ok");
        }
    }

    @Test
    public void startPauseAndReturnHomeDriveTheMowerAndHomeShowsIt() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");

        start("dialog_start_rb_auto", null);
        assertEquals(Mower.WORK | Mower.RUN, mower.sts());
        assertEquals("Mowing / Moving", text("f_hom_status"));
        // The detail view shows the mowing state, and back returns to home for the next step.
        phone.tap("view");
        assertEquals("mowing", text("dhms_textview_mst"));
        phone.back();

        phone.tap("btn_pause");
        assertEquals(Mower.STOP, mower.sts());
        assertEquals("Stopped", text("f_hom_status"));


        // Returning home runs with the run bit set together with the return bit, and the second
        // start button stays disabled while it does.
        start("dialog_start_rb_home", "layout_act6");
        assertEquals(Mower.RETURN | Mower.RUN, mower.sts());
        assertEquals("Moving / Returning home", text("f_hom_status"));
        assertFalse(phone.find("btn_start2").isEnabled());
    }
}
