/*
 * Shows the owner's cloud record on the user-information screen and saves a change to the town.
 * addUser returns the cloud's own User object, so fields set on it appear on screen, and the saved
 * edit can be checked on the same object. After saving, the app returns to ActivityManageHome.
 */
package com.ralvivia.miimonitor.fragment.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.activity.ActivityManageHome;

import org.junit.Test;

import standin.cloud.CloudServer;

public class ChangeUserInfoJobTest extends AppTestBase {

    @Test
    public void ownerSeesAndChangesTheUserInformation() {
        CloudServer.User user = cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        user.country = "DE";
        user.town = "Berlin";
        user.generation = "2";
        loginAndConnect("owner1", "secret12");

        phone.tap("fftb_btn_menu");
        phone.tap("User information");
        assertEquals("owner1", text("f_usi_edit_id"));
        assertEquals("Berlin", text("f_usi_edit_town"));
        // Generation "2" stored in the cloud is shown as the age range [35-44].
        assertTrue(phone.screen().contains("[35-44]"));
        // The ID rules: once they are read, the ID field takes the focus.
        phone.tap("f_usi_btn_id");
        phone.tap("OK");
        // Dismissing the ID rules moves the focus to the ID field.
        assertTrue(phone.find("f_usi_edit_id").isFocused());

        phone.type("f_usi_edit_town", "Paris");
        phone.tap("btn_ok");
        assertTrue(phone.top() instanceof ActivityManageHome);
        assertEquals("Paris", user.town);
        // Only the town was edited; the country keeps the value the cloud already held.
        assertEquals("DE", user.country);
    }
}
