/*
 * Checks whose mowers appear in the list after logging in. Before each test, two more mowers are
 * paired: one the owner account will hold, and one it never holds. The owner sees only the mowers
 * linked to the account, and only after a correct password; no password is left in the default
 * shared preferences. The dealer sees all three paired mowers.
 */
package com.ralvivia.miimonitor.fragment.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.entity.UserLoginInformation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.mower.Mower;

public class LoginJobTest extends AppTestBase {

    private static final String OWNED = "EFGH-7654321", FOREIGN = "IJKL-1111111";

    @Before
    public void pairTwoMoreMowers() {
        // Both mowers share one model code but have their own serials and addresses.
        Mower.install(new Mower(OWNED, "00:11:22:33:44:66", Mower.modelCode("VP9K", "EU", 3000), "1.0.0", "1.0.0"));
        Mower.install(new Mower(FOREIGN, "00:11:22:33:44:77", Mower.modelCode("VP9K", "EU", 3000), "1.0.0", "1.0.0"));
    }

    @Test
    public void ownerSeesOnlyTheMowersOfTheAccount() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        // The second addUser call with the same credentials links OWNED to the same owner account.
        cloud.addUser("owner1", "secret12", OWNED, "20260101");
        launch();
        phone.tap("btn_login");

        login("owner1", "wrong123");
        phone.find(RuntimeEnvironment.getApplication().getString(R.string.err_msg_login));
        // A failed login must not show the list, so the base serial must be absent from the
        // screen.
        assertFalse(phone.screen().contains(SERIAL));
        phone.tap("OK");

        login("owner1", "secret12");
        String list = phone.screen();
        // Serials are matched in quotes, the form in which the list entries appear in the screen
        // text.
        assertTrue(list.contains("\"" + SERIAL + "\""));
        assertTrue(list.contains("\"" + OWNED + "\""));
        assertFalse(list.contains(FOREIGN));
        // the login was not to be saved: no part of it stays on the phone
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .contains(UserLoginInformation.Type.PASSWORD.name()));
    }

    @Test
    public void dealerSeesEveryPairedMower() {
        cloud.addDealer("DE", "D100", "dealer1", "dpass1");
        dealerLogin("DE", "D100", "dealer1", "dpass1");

        String list = phone.screen();
        assertTrue(list.contains("\"" + SERIAL + "\""));
        assertTrue(list.contains("\"" + OWNED + "\""));
        assertTrue(list.contains("\"" + FOREIGN + "\""));
    }
}
