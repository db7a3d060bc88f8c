/*
 * Tests the garden layout screen on page 0x600 0x14: docking direction in byte 5, boundary wire
 * length in bytes 1-2 and garden size in bytes 3-4, each saved with cv_bed3_btn. The second test
 * shows that a save is refused while the mower's cover is open. The word helper reads a big-endian
 * 16-bit value from two bytes, and dockingImage reports which drawable resource shows the docking
 * direction.
 */
package com.ralvivia.miimonitor.fragment.settings.garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Garden (0x600 page 0x14: area_length m and work_area m² as 16 bits, station_direction bit). */
public class GardenJobTest extends AppTestBase {

    /**
     * Registers an owner, logs in, connects and opens the "Garden layout" entry of the settings
     * tab.
     */
    private void openGarden() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        phone.tap("radio_setting");
        phone.tap("Garden layout");
    }

    private int dockingImage() {
        // shadowOf exposes the resource id the drawable was created from, so it can be compared
        // with R.drawable constants.
        return shadowOf(((ImageView) phone.find("cvgd_img_docking")).getDrawable()).getCreatedFromResId();
    }

    private int word(byte[] page, int byteIdx) {
        // Masking each byte with 0xFF prevents sign extension: 0x05, 0xDC give 5 << 8 | 220 =
        // 1500, whereas an unmasked 0xDC would count as −36.
        return (page[byteIdx] & 0xFF) << 8 | (page[byteIdx + 1] & 0xFF);
    }

    private static String message(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void ownerSetsDockingDirectionWireLengthAndGardenSize() {
        // wire 200 m, garden 1500 m², docking clockwise
        mower.putPage(0x600, 0x14, new byte[]{0x14, 0, (byte) 200, 0x05, (byte) 0xDC, 2});
        openGarden();

        phone.tap("btn_docking_direction");
        assertEquals(R.drawable.img_station_direction_cw, dockingImage());
        phone.tap("Anticlockwise");
        assertEquals(R.drawable.img_station_direction_acw, dockingImage());
        phone.tap("cv_bed3_btn");
        // Anticlockwise is written as 4 in byte 5, where the seeded 2 had shown the clockwise
        // image.
        assertEquals(4, mower.getPage(0x600, 0x14)[5]);

        phone.tap("btn_boundary_wire_length");
        // The screen dump quotes each text, so "\"200m\"" matches exactly the label 200m.
        assertTrue(phone.screen().contains("\"200m\""));
        phone.pick("spin_boundary_wire", "350m");
        phone.tap("cv_bed3_btn");
        // 350 takes both bytes: 0x01, 0x5E.
        assertEquals(350, word(mower.getPage(0x600, 0x14), 1));

        phone.tap("btn_garden_size");
        assertTrue(phone.screen().contains("\"1500㎡\""));
        phone.pick("spin_garden_size", "1200㎡");
        phone.tap("cv_bed3_btn");
        assertEquals(1200, word(mower.getPage(0x600, 0x14), 3));
        // Saving the garden size into bytes 3-4 leaves the wire length in bytes 1-2 unchanged.
        assertEquals(350, word(mower.getPage(0x600, 0x14), 1));
    }

    @Test
    public void mowerWithItsCoverOpenRefusesTheSettingAndTheOwnerIsToldToCloseIt() {
        mower.putPage(0x600, 0x14, new byte[]{0x14, 0, (byte) 200});
        openGarden();
        phone.tap("btn_boundary_wire_length");
        phone.pick("spin_boundary_wire", "400m");
        // The cover opens after the value is picked but before saving, so the refusal comes from
        // the save step itself.
        mower.setCoverOpen(true);
        phone.tap("cv_bed3_btn");

        assertEquals(message(R.string.msg_plz_close_cover), text("dmn_txt_message"));
        // Nothing is written, so the wire length is still the seeded 200.
        assertEquals(200, word(mower.getPage(0x600, 0x14), 1));
        phone.tap("dmn_btn_positive");
        // After the message is dismissed, the picked 400m is still on screen to save again.
        assertTrue(phone.screen().contains("\"400m\""));
    }
}
