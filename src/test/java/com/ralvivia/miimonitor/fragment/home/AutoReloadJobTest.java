/*
 * Checks how the app reacts to state held on the mower. A settings-changed flag makes the next tab
 * switch reload the garden data. An open cover turns a setting screen or a write into the
 * close-cover dialog, and that dialog goes away once the cover closes. After the remote-control
 * sequence, the first tab switch following a change only re-enables reloading, and the switch
 * after it reloads.
 */
package com.ralvivia.miimonitor.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AutoReloadJobTest extends AppTestBase {

    private static final byte[] SETTINGS_CHANGED = {0x16, 1, 0, 0, 0, 0, 0, 0};   // flg_change_setting (0x601 page 0x16) = 1
    private static final byte[] SETTINGS_READ = {0x16, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Messages are compared through the app's own string resources, so the checks follow whatever
     * text the build provides.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void changedSettingsOnTheMowerReloadAndAnOpenCoverRefusesAWrite() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");

        // On the mower: the garden size becomes 1234 m² and the mower reports its settings changed.
        mower.putPage(0x600, 0x14, new byte[]{0x14, 0, 0, 0x04, (byte) 0xD2, 0, 0, 0});
        // With the flag raised, switching to the schedule tab reloads the garden page, which is
        // why work_area reads 1234 right after.
        mower.putPage(0x601, 0x16, SETTINGS_CHANGED);
        phone.tap("radio_schedule");
        assertEquals(1234, MiimoCanPageTable.Garden.work_area.val);
        // The flag is lowered again so that later tab switches do not trigger another reload.
        mower.putPage(0x601, 0x16, SETTINGS_READ);

        mower.setCoverOpen(true);
        // Opening the cutting tab with the cover open shows the close-cover message. Tapping the
        // setting button afterwards is refused with an error title and the same message.
        phone.tap("radio_cutting_or_support");
        assertEquals(string(R.string.msg_plz_close_cover), text("dmn_txt_message"));
        phone.tap("dmn_btn_negative");
        phone.tap("cv_bed3_btn");
        assertEquals(string(R.string.label_error), text("dmn_txt_title"));
        assertEquals(string(R.string.msg_plz_close_cover), text("dmn_txt_message"));
    }

    @Test
    public void theCoverDialogGoesWhenTheCoverClosesAndTheFirstChangeAfterRemoteControlOnlyReenablesReload() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        mower.setCoverOpen(true);
        phone.tap("radio_schedule");
        assertEquals(string(R.string.msg_plz_close_cover), text("dmn_txt_message"));
        mower.setCoverOpen(false);
        // settle lets the pending UI work run, so the dialog's removal after the cover closes is
        // applied before the screen is read.
        phone.settle();
        assertTrue(!phone.screen().contains(string(R.string.msg_plz_close_cover)));

        // Remote control turns automatic reload off; the mower's next report only turns it on again.
        phone.tap("radio_home");
        // Start, pause, the remote controller and its negative answer make up the sequence that
        // switches automatic reload off.
        phone.tap("btn_start");
        phone.tap("dialog_start_rb_auto");
        phone.tap("btn_ok");
        phone.tap("btn_pause");
        phone.tap("btn_remote_controller");
        phone.tap("btn_negative");
        mower.putPage(0x600, 0x14, new byte[]{0x14, 0, 0, 0x04, (byte) 0xD2, 0, 0, 0});
        mower.putPage(0x601, 0x16, SETTINGS_CHANGED);
        phone.tap("radio_schedule");
        // The first switch after the change leaves work_area at 0, because that report only turns
        // reload back on.
        assertEquals(0, MiimoCanPageTable.Garden.work_area.val);
        phone.tap("radio_setting");
        // The next switch does reload and picks up the 1234 m² written on the mower.
        assertEquals(1234, MiimoCanPageTable.Garden.work_area.val);
    }
}
