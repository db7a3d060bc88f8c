/*
 * Runs the exit and logout paths for an owner logged in with the save-login box checked, then
 * checks what reaches the cloud and where a relaunch lands. Exiting with the final save goes
 * through ActivityManageSetting2 and stores one file for the serial. Declining the save stores
 * nothing, and a relaunch then shows the login screen. Logging out empties the id field, and a
 * relaunch then shows the splash screen.
 */
package com.ralvivia.miimonitor.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.activity.ActivityManageLogin;
import com.ralvivia.miimonitor.activity.ActivityManageSetting2;
import com.ralvivia.miimonitor.activity.ActivitySplash2;

import org.junit.Before;
import org.junit.Test;

import standin.cloud.CloudServer;
import standin.phone.Phone;

public class ExitJobTest extends AppTestBase {

    @Before
    public void ownerAtHomeWithSavedLogin() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        launch();
        phone.tap("btn_login");
        phone.tap("chk_save");
        login("owner1", "secret12");
        phone.tap("btn_positive");
    }

    @Test
    public void backKeyExitsWithTheFinalSave() {
        phone.back();
        phone.find("Do you want to exit?");
        phone.tap("OK");
        phone.find("Save the settings before you exit?");
        phone.tap("OK");
        assertTrue(phone.top() instanceof ActivityManageSetting2);
        phone.tap("btn_next");
        phone.find("Settings saved.");
        phone.tap("OK");

        // A null top means no activity is left once the save is confirmed.
        assertNull(phone.top());
        CloudServer.StoredFile saved = cloud.files().get(0);
        assertEquals(SERIAL, saved.serial);
        assertEquals("0", saved.kind);
    }

    @Test
    public void backKeyExitWithoutSavingKeepsTheLogin() {
        phone.back();
        phone.tap("OK");
        phone.tap("Cancel");
        assertNull(phone.top());
        assertTrue(cloud.files().isEmpty());

        relaunch();
        assertTrue(phone.top() instanceof ActivityManageLogin);
    }

    @Test
    public void logoutForgetsTheLogin() {
        phone.tap("fftb_btn_menu");
        phone.tap("Log out");
        phone.tap("Log out");
        assertTrue(phone.top() instanceof ActivityManageLogin);
        assertEquals("", text("edit_id"));

        relaunch();
        assertTrue(phone.top() instanceof ActivitySplash2);
    }

    /**
     * The phone field is reassigned, so later taps and checks go to the new phone.
     */
    private void relaunch() {
        phone.close();
        phone = new Phone();
        launch();
    }
}
