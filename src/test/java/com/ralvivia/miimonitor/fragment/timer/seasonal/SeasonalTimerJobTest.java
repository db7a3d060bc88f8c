/*
 * Drives the seasonal timer screen and checks pages 0x18 and 0x19 of 0x601. Page 0x18 holds the
 * mode in byte 1 and January to June in bytes 2 to 7; page 0x19 holds July to December in bytes 1
 * to 6. The EU9K flow sets the mode first and then, for manual, the percent of each month. Other
 * models show the months read-only and then apply the region's preset without touching the mode
 * byte.
 */
package com.ralvivia.miimonitor.fragment.timer.seasonal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.Spinner;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.activity.ActivityManageHome;

import org.junit.Test;

import standin.mower.Mower;

/** Schedule → Seasonal timer: the mode (EU9K), the region and the percent of each month. */
public class SeasonalTimerJobTest extends AppTestBase {

    private static final int PAGE_JAN_JUN = 0x18, PAGE_JUL_DEC = 0x19;

    /**
     * Reads month m (1 to 12) as the text of its spinner's selected item, such as "30%".
     */
    private String month(int m) {
        return String.valueOf(((Spinner) phone.find("fwtsm_spn_" + m)).getSelectedItem());
    }

    private boolean checked(String id) {
        return ((CompoundButton) phone.find(id)).isChecked();
    }

    private void openSeasonal() {
        phone.tap("radio_schedule");
        phone.tap("btn_seasonal_timer");
    }

    @Test
    public void eu9kManualMonthsReachTheMowerAndComeBackAfterReload() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        openSeasonal();
        // Manual mode, then cv_bed3_btn opens the month spinners and the second tap sends.
        phone.tap("cv_semo_radio_manual");
        phone.tap("cv_bed3_btn");
        phone.pick("fwtsm_spn_1", "30%");
        phone.pick("fwtsm_spn_7", "80%");
        phone.tap("cv_bed3_btn");

        assertTrue(phone.top() instanceof ActivityManageHome);
        // mode MANUAL (2), then the months
        assertArrayEquals(new byte[]{PAGE_JAN_JUN, 2, 30, 0, 0, 0, 0, 0}, mower.getPage(0x601, PAGE_JAN_JUN));
        // Only January and July changed; all other months, and the mode byte on the first page
        // (2), are as written.
        assertArrayEquals(new byte[]{PAGE_JUL_DEC, 80, 0, 0, 0, 0, 0, 0}, mower.getPage(0x601, PAGE_JUL_DEC));

        // December is byte 6 of the second page; changing it on the mower checks that reload reads
        // the months from the mower and not from the app's last send.
        mower.putPage(0x601, PAGE_JUL_DEC, new byte[]{PAGE_JUL_DEC, 80, 0, 0, 0, 0, 50, 0}); // set on the mower: December 50 %
        reload();
        phone.tap("btn_seasonal_timer");
        assertTrue(checked("cv_semo_radio_manual"));
        phone.tap("cv_bed3_btn");
        assertEquals("30%", month(1));
        assertEquals("80%", month(7));
        assertEquals("50%", month(12));
    }

    @Test
    public void otherModelsShowTheMonthsThenApplyTheChosenRegion() {
        // Installs a mower of another model code before login, so the screen takes the non-EU9K
        // path.
        mower = new Mower(SERIAL, "00:11:22:33:44:55", Mower.modelCode("VP9A", "EU", 3000), "1.0.0", "1.0.0");
        mower.putPage(0x601, PAGE_JAN_JUN, new byte[]{PAGE_JAN_JUN, 1, 10, 10, 10, 10, 10, 10});
        Mower.install(mower);
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        openSeasonal();
        assertEquals("10%", month(1));
        // On this path the months are shown as read from the mower but cannot be edited.
        assertFalse(phone.find("fwtsm_spn_1").isEnabled());
        phone.tap("Next");
        assertTrue(checked("radio_seasonal_custom"));
        phone.tap("radio_south");
        phone.tap("btn_next");
        // The SOUTH preset is shown before sending; January becomes 20%.
        assertEquals("20%", month(1));
        phone.tap("OK");

        // the SOUTH preset; the mode byte is left as it was
        assertArrayEquals(new byte[]{PAGE_JAN_JUN, 1, 20, 30, 60, 90, 100, 100}, mower.getPage(0x601, PAGE_JAN_JUN));
        // All of the SOUTH preset reaches the mower, and the mode byte (1) is kept from the mower.
        assertArrayEquals(new byte[]{PAGE_JUL_DEC, 100, 100, 100, 80, 40, 20, 0}, mower.getPage(0x601, PAGE_JUL_DEC));
    }

    @Test
    public void eu9kOffMowsEveryMonthFullAndAutomaticKeepsTheMonths() {
        // Mode 2 (manual) with changing months, so switching off must overwrite them.
        mower.putPage(0x601, PAGE_JAN_JUN, new byte[]{PAGE_JAN_JUN, 2, 10, 20, 30, 40, 50, 60});
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        openSeasonal();
        assertTrue(checked("cv_semo_radio_manual"));
        phone.tap("cv_semo_radio_deactive");
        phone.tap("cv_bed3_btn");
        assertTrue(phone.top() instanceof ActivityManageHome);
        // Off writes mode 0 and 100 to every month.
        assertArrayEquals(new byte[]{PAGE_JAN_JUN, 0, 100, 100, 100, 100, 100, 100}, mower.getPage(0x601, PAGE_JAN_JUN));
        assertArrayEquals(new byte[]{PAGE_JUL_DEC, 100, 100, 100, 100, 100, 100, 0}, mower.getPage(0x601, PAGE_JUL_DEC));

        phone.tap("btn_seasonal_timer");
        assertTrue(checked("cv_semo_radio_deactive"));
        phone.tap("cv_semo_radio_auto");
        phone.tap("cv_bed3_btn");
        assertTrue(phone.top() instanceof ActivityManageHome);
        // Automatic writes mode 1 and keeps the months off left at 100.
        assertArrayEquals(new byte[]{PAGE_JAN_JUN, 1, 100, 100, 100, 100, 100, 100}, mower.getPage(0x601, PAGE_JAN_JUN));
    }
}
