/*
 * After connecting, the mower's work-area page changes and its link drops. Once the phone settles,
 * the reconnect dialog has been shown and closed again. A second connection is up, home is on top
 * and the changed value has been read anew.
 */
package com.ralvivia.miimonitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ReconnectJobTest extends AppTestBase {

    /** The reconnect dialog, shown now or before. */
    private Dialog reconnectDialog() {
        String message = RuntimeEnvironment.getApplication().getString(R.string.msg_bluetooth_reconnect);
        // Robolectric's getShownDialogs keeps dialogs that were already dismissed, so a dialog
        // closed by the reconnect is still found by its R.id.text1 message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.text1);
            if (text != null && message.contentEquals(text.getText())) {
                return dialog;
            }
        }
        // null means no shown dialog carried the reconnect message, which the caller's
        // assertNotNull turns into a failure.
        return null;
    }

    @Test
    public void aDroppedLinkShowsTheReconnectDialogComesBackAndHomeReloads() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        // The value is 0 before the change, so 1234 below can only come from a read after
        // reconnecting.
        assertEquals(0, MiimoCanPageTable.Garden.work_area.val);
        // Garden.work_area (0x600 page 0x14, bytes 3-4) changes while the link is down.
        mower.putPage(0x600, 0x14, new byte[]{0x14, 0, 0, 0x04, (byte) 0xD2, 0, 0, 0});

        mower.dropLink();
        phone.settle();

        Dialog dialog = reconnectDialog();
        assertNotNull(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(2, mower.connections());
        assertTrue(mower.isLinked());
        assertTrue(phone.top() instanceof ActivityManageHome);
        assertEquals(1234, MiimoCanPageTable.Garden.work_area.val);
    }
}
