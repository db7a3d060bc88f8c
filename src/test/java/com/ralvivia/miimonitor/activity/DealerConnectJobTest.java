/*
 * The first test logs a dealer in with country and dealer codes and lands on the dealer hideout
 * instead of home. From there it reads both firmware versions on the update screen, goes back, and
 * reaches home over the same single link. The second test bonds only a device with nothing at its
 * address, so connecting ends on the login screen with the connect-failure toast.
 */
package com.ralvivia.miimonitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.mower.Mower;

public class DealerConnectJobTest extends AppTestBase {

    @Test
    public void dealerGoesThroughTheHideoutToFirmwareUpdateAndHome() {
        // Different main and display versions let the two assertions below tell the text views
        // apart.
        mower = new Mower(SERIAL, "00:11:22:33:44:55", Mower.modelCode("VP9K", "EU", 3000), "2.3.4", "5.6.7");
        Mower.install(mower);
        cloud.addDealer("DE", "D100", "dealer1", "pass1234");
        dealerLogin("DE", "D100", "dealer1", "pass1234");
        phone.tap("btn_positive");

        assertTrue(phone.top() instanceof ActivityDealerHideout);
        assertEquals(SERIAL, text("f_dho_txt_serial"));

        phone.tap("f_dho_btn_hus");
        assertTrue(phone.top() instanceof ActivityRepro);
        phone.tap("dmn_btn_positive");
        // The display version appears after the screen opens, so this polls at most ten one-second
        // waits while it still reads "---".
        for (int i = 0; i < 10 && text("f_s2r_textView_display_current_ver").equals("---"); i++) {
            phone.waitSeconds(1);
        }
        assertEquals("2.3.4", text("f_s2r_textView_main_current_ver"));
        assertEquals("5.6.7", text("f_s2r_textView_display_current_ver"));

        phone.back();
        assertTrue(phone.top() instanceof ActivityDealerHideout);
        phone.tap("f_dho_btn_home");
        assertTrue(phone.top() instanceof ActivityManageHome);
        assertTrue(MiimoCanPageTable.DataCluster.isEU9K());
        // One connection shows that going home reused the hideout's link instead of connecting
        // again.
        assertEquals(1, mower.connections());
    }

    @Test
    public void aMowerThatDoesNotAnswerEndsTheConnectWithAMessage() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        // The paired mower is out of reach: nothing answers at its address.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice away = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(away).setName(SERIAL);
        shadowOf(away).setBondState(BluetoothDevice.BOND_BONDED);
        // Only this device is bonded, so the mower picked in loginAndConnect is the unreachable
        // address.
        shadowOf(adapter).setBondedDevices(Collections.singleton(away));

        loginAndConnect("owner1", "secret12");

        assertTrue(phone.top() instanceof ActivityManageLogin);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_bluetooth_error_fail_connect2),
                ShadowToast.getTextOfLatestToast());
    }
}
