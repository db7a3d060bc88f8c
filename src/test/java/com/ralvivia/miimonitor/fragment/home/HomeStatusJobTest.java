/*
 * Drives the home screen from mower data. The first test pins the local time to 2 a.m. so the
 * status is drawn white, then checks that text against its background's contrast. It also follows
 * the battery while mowing, answers a warning dialog, and reads the detail view's garden values.
 * The second test raises a cutting-height warning before login and checks that the calibration
 * write succeeds. The luminance and contrast check follows the WCAG relative-luminance rule. The
 * battery helper accepts either of two readings, because the screen may trail the mower by one
 * poll.
 */
package com.ralvivia.miimonitor.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

public class HomeStatusJobTest extends AppTestBase {

    /** The battery home shows: the mower's now, or as of one poll before (mowing: -1 a poll). */
    private String assertBatteryFollowsTheMower() {
        int now = mower.battery();
        String shown = text("text_battery");
        // Both readings are accepted: for example, with the mower at 87 the screen may show 87%
        // or, one poll behind, 88%.
        assertTrue(shown, shown.equals(now + "%") || shown.equals((now + 1) + "%"));
        return shown;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static double luminance(int color) {
        // The 0.05 start value is the flare term of the contrast ratio. Adding it here lets a
        // plain division of two results give the ratio; for white against black that is 1.05 /
        // 0.05 = 21.
        double l = 0.05;
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] parts = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            double c = parts[i] / 255.0;
            // Each channel is linearised from sRGB before weighting: values up to 0.03928 are
            // divided by 12.92, higher ones use the 2.4 power curve. White gives 1 for all three,
            // so luminance(WHITE) = 1.05.
            l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    @Test
    public void homeFollowsTheMowerAndShowsItsWarningAndItsStatus() {
        // 2 o'clock at night here: the status is drawn white
        int offset = Math.floorMod(2 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        // Garden (0x600 page 0x14): boundary wire 250 m, garden 1234 m²; cutting height position 4 = 40 mm.
        mower.putPage(0x600, 0x14, new byte[]{0x14, 0, (byte) 250, 0x04, (byte) 0xD2, 0, 0, 0});
        mower.putPage(0x600, 0x13, new byte[]{0x13, 4, 4, 0, 0, 0, 0, 0});
        loginAndConnect("owner1", "secret12");
        assertEquals("Docked / Stopped", text("f_hom_status"));
        TextView status = (TextView) phone.find("f_hom_status");
        assertEquals(Color.WHITE, status.getCurrentTextColor());
        // With no background the text counts as white on white, so the ratio is 1 and the contrast
        // check fails. A dark enough background colour is required.
        int back = status.getBackground() == null ? Color.WHITE : ((ColorDrawable) status.getBackground()).getColor();
        double contrast = luminance(Color.WHITE) / luminance(back);
        // White text needs a ratio of at least 3 against its background.
        assertTrue("contrast " + contrast, contrast >= 3);
        assertEquals("100%", text("text_battery"));
        phone.tap("btn_start");
        phone.tap("dialog_start_rb_auto");
        phone.tap("btn_ok");
        // The battery is sampled right after the start, so the reading after the 5 s wait below
        // must differ once mowing has drained it.
        String before = assertBatteryFollowsTheMower();

        mower.setWarning(0x3A136);
        phone.waitSeconds(5);
        assertEquals("Mowing / Moving", text("f_hom_status"));
        assertNotEquals(before, assertBatteryFollowsTheMower());
        assertEquals(string(R.string.label_warning), text("dmn_txt_title"));
        assertTrue(text("dmn_txt_message").contains("3A136"));
        phone.tap("dmn_btn_positive");

        phone.tap("view");
        // These three values come from the garden and cutting pages written before login.
        assertEquals("250m", text("dhms_textview_area_length"));
        assertEquals("1234m²", text("dhms_textview_area_size"));
        assertEquals("40mm", text("dhms_txt_cut_height"));
        assertEquals("Auto mode", text("dhms_txt_auto_man"));
        assertNotEquals("0h0m", text("dhms_textview_mct"));
        // The two time fields must match, and they must differ from 0h0m since the mower has been
        // mowing.
        assertEquals(text("dhms_textview_mct"), text("dhms_textview_mrt"));
    }

    @Test
    public void aCuttingHeightWarningOffersToCalibrateAndDoesIt() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        mower.setWarning(0x3A107);
        loginAndConnect("owner1", "secret12");

        assertTrue(text("dmn_txt_message").contains("3A107"));
        // The warning dialog comes up with its checkbox already ticked, and confirming it leads to
        // the write-ok toast.
        assertTrue(((android.widget.CheckBox) phone.find("dmn_checkBox")).isChecked());
        phone.tap("dmn_btn_positive");
        assertEquals(string(R.string.msg_write_check_ok), ShadowToast.getTextOfLatestToast());
    }
}
