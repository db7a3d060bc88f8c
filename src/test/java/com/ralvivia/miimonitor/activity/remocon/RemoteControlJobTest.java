/*
 * pausedOnTheLawn connects, starts an auto run and pauses it. The first test needs that state
 * before remote control is offered. It enters the password and drives the wheels and blade, then
 * returns to STOP on back. The second test first gets the refusal for a docked mower and then for
 * a wrong password. It then forces the idle timeout, which returns home with the mower stopped.
 */
package com.ralvivia.miimonitor.activity.remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageHome;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.mower.Mower;

public class RemoteControlJobTest extends AppTestBase {

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Connected, the mower started and paused on the lawn: remote control may start. */
    private void pausedOnTheLawn() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        phone.tap("btn_start");
        phone.tap("dialog_start_rb_auto");
        phone.tap("btn_ok");
        phone.tap("btn_pause");
    }

    @Test
    public void passwordNoticeThenPadAndBladeDriveTheMower() {
        pausedOnTheLawn();
        phone.tap("btn_remote_controller");
        phone.type("f_rep_edit_password", "secret12");
        phone.tap("btn_positive");
        // The mower's status gains the REMOCON bit as soon as the password is accepted, before the
        // notice is closed.
        assertTrue((mower.sts() & Mower.REMOCON) != 0);
        assertFalse(text("f_ren_txt_msg").isEmpty());
        phone.tap("btn_positive");
        assertTrue(phone.top() instanceof ActivityRemocon);

        // Touch points are fractions of the view's size; 0.48 across and 0.1 down is near the top
        // centre and makes both wheel values positive, and releasing there brings them back to 0.
        phone.touch("image_control_area", "down", 0.48f, 0.1f);
        assertTrue(mower.leftWheel() > 0 && mower.rightWheel() > 0);
        phone.touch("image_control_area", "up", 0.48f, 0.1f);
        assertEquals(0, mower.leftWheel());
        phone.touch("image_key", "down", 0.5f, 0.5f);
        // The key image stays pressed while the blade is pressed and released.
        phone.touch("image_blade", "down", 0.5f, 0.5f);
        assertTrue(mower.blade());
        phone.touch("image_blade", "up", 0.5f, 0.5f);
        assertFalse(mower.blade());

        phone.back();
        assertTrue(phone.top() instanceof ActivityManageHome);
        assertEquals(Mower.STOP, mower.sts());
    }

    @Test
    public void wrongPasswordAndDockedMowerAreRefusedAndIdlingEndsRemoteControl() throws Exception {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        phone.tap("btn_remote_controller");
        // Without a start and pause the mower is still docked, so the app answers with the in-dock
        // message.
        assertEquals(string(R.string.msg_remocon_in_dock), text("dmn_txt_message"));
        phone.tap("dmn_btn_positive");

        phone.tap("btn_start");
        phone.tap("dialog_start_rb_auto");
        phone.tap("btn_ok");
        phone.tap("btn_pause");
        phone.tap("btn_remote_controller");
        phone.type("f_rep_edit_password", "wrong");
        phone.tap("btn_positive");
        assertEquals(string(R.string.label_remocon_incorrect_password), text("dmn_txt_message"));
        // A refused password leaves the mower's status at STOP.
        assertEquals(Mower.STOP, mower.sts());
        phone.tap("dmn_btn_positive");

        phone.type("f_rep_edit_password", "secret12");
        phone.tap("btn_positive");
        // The first positive sends the password, the second closes the notice and opens the remote
        // control screen.
        phone.tap("btn_positive");
        // 58 s without a touch have passed (the idle count is in seconds of the screen's own timer).
        Field idle = ActivityRemocon.class.getDeclaredField("mNoTouchTimeSec");
        idle.setAccessible(true);
        // mNoTouchTimeSec is private, so reflection sets it on the top activity; starting at 58
        // lets the three waited seconds reach the idle end without a minute of real waiting.
        idle.setInt(phone.top(), 58);
        phone.waitSeconds(3);
        assertEquals(string(R.string.msg_remocon_error_2), text("text_msg"));
        phone.tap("btn_positive");
        assertTrue(phone.top() instanceof ActivityManageHome);
        assertEquals(Mower.STOP, mower.sts());
    }
}
