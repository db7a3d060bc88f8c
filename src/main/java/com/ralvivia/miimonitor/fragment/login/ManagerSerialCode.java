/*
 * Headless fragment that ManagerBluetoothList adds to its activity; its onActivityResult override
 * does nothing with the results it receives.
 */
package com.ralvivia.miimonitor.fragment.login;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class ManagerSerialCode extends Fragment {
    private static final int REQUEST_ENABLE_BLUETOOTH = 0;
    private static final int REQUEST_BLUETOOTH_SETTINGS = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
