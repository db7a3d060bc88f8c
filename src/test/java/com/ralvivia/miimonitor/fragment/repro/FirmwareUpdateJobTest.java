/*
 * A dealer updates the mower's main program from the cloud and the result is uploaded. Four
 * firmware entries are offered, of which only one main and one display image fit this mower. The
 * display update is set to "---", so only the main unit is flashed. The test then checks the
 * versions, the flashed bytes, the reconnect count and the result file of kind "4". mot and record
 * build minimal S-record images whose data bytes can be recognised in what the mower receives.
 */
package com.ralvivia.miimonitor.fragment.repro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.fragment.settings2.download.UtilXorEncrypt;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.cloud.CloudServer;

public class FirmwareUpdateJobTest extends AppTestBase {

    @Test
    public void dealerUpdatesTheMainUnitFromTheCloudAndTheResultIsUploaded() {
        cloud.addDealer("DE", "D001", "dealer1", "dpass123");
        cloud.addFirmware("HRM3000", "1", "1", "2", "0", "HRM3000_Main_010200", "0", mot("M010200 main"), null);
        cloud.addFirmware("HRM3000", "2", "1", "3", "0", "HRM3000_Disp_010300", "0", mot("M010300 display"), null);
        // Not for this mower: another model, and a main program for serials starting with 2.
        cloud.addFirmware("HRM5000", "1", "1", "9", "0", "HRM5000_Main_010900", "0", mot("M010900 main"), null);
        cloud.addFirmware("HRM3000", "1", "2", "5", "0", "HRM3000_Main_020500", "0", mot("M020500 main"), null);
        dealerLoginAndConnect("DE", "D001", "dealer1", "dpass123");
        phone.tap("radio_setting");
        phone.pick("f_set_list", "Software update");
        phone.tap("dmn_btn_positive");                  // keep the mower in its station
        // The button is polled for up to 15 s, since it is enabled only once the versions have
        // been read.
        for (int i = 0; i < 15 && !phone.find("f_s2r_btn_update").isEnabled(); i++) {
            phone.waitSeconds(1);                       // the live-data version read ends with 5 s of quiet
        }

        assertEquals("Software update", text("cv_title_text"));
        assertEquals("1.0.0", text("f_s2r_textView_main_current_ver"));
        // Each list holds "---" plus the one version that fits; the entries for the other model
        // and for 2.5.0 are filtered out.
        assertEquals(Arrays.asList("---", "1.2.0"), items("f_s2r_textView_main_latest_ver"));
        assertEquals(Arrays.asList("---", "1.3.0"), items("f_s2r_textView_display_latest_ver"));
        phone.pick("f_s2r_textView_display_latest_ver", "---");     // the display unit stays as it is
        phone.tap("f_s2r_btn_update");
        // The loop waits up to 60 rounds of 2 s. It ends once a result file exists and the update
        // button is back on screen.
        for (int i = 0; i < 60 && (results().isEmpty() || !phone.screen().contains("f_s2r_btn_update")); i++) {
            phone.waitSeconds(2);                       // repro soft, change soft, restart, reconnect, reload
        }

        assertEquals("1.2.0", mower.mainVersion());
        assertEquals("1.0.0", mower.dispVersion());
        // Nothing was written to the display unit. The main unit's first block starts with the 12
        // data bytes from mot, which sit at address 0.
        assertTrue(mower.flashed(false).isEmpty());
        byte[] block = mower.flashed(true).firstEntry().getValue();
        assertArrayEquals("M010200 main".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(block, 12));
        // Two connections: the first one and the reconnect after the mower restarts.
        assertEquals(2, mower.connections());
        assertEquals("1.2.0", text("f_s2r_textView_main_current_ver"));
        List<CloudServer.StoredFile> results = results();
        assertEquals(1, results.size());
        assertTrue(results.get(0).name, results.get(0).name.matches("\\d{6}_\\d{6}_Repro_OK_MAIN_1234567_HRM3000_MBFF\\.xml"));
        String xml = new String(UtilXorEncrypt.endecrypt(results.get(0).data), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("1.2.0"));
        // The (?s) flag lets the dot cross newlines, so the element numbered 10 can be found
        // anywhere in the XML.
        assertTrue(xml, xml.matches("(?s).*SlNo=\"10\"[^>]*>1\\.0\\.0<.*"));    // the version before
        assertTrue(xml, xml.matches("(?s).*SlNo=\"11\"[^>]*>2\\.0\\.0<.*"));    // the loader's
    }

    /** A plain S-record file: header, one data record at address 0, end record. */
    static byte[] mot(String data) {
        // The header record uses a 2-byte address, while the data and end records use 3, matching
        // the S2 and S8 record types.
        return (record(0, "HRM3000".getBytes(StandardCharsets.US_ASCII), 2)
                + record(2, data.getBytes(StandardCharsets.US_ASCII), 3)
                + record(8, new byte[0], 3)).getBytes(StandardCharsets.US_ASCII);
    }

    private static String record(int type, byte[] data, int addressBytes) {
        // The address bytes stay zero ahead of the data, so every record in this image sits at
        // address 0.
        byte[] body = new byte[addressBytes + data.length];
        System.arraycopy(data, 0, body, addressBytes, data.length);
        // The count byte covers the address, the data and one checksum byte, and it starts the
        // sum. For record(8, empty, 3) the count is 4, the sum is 4 and the checksum is ~4 & 0xFF
        // = 0xFB, so the line is S804000000FB.
        int sum = body.length + 1;
        StringBuilder hex = new StringBuilder();
        for (byte b : body) {
            sum += b & 0xFF;
            hex.append(String.format("%02X", b & 0xFF));
        }
        // The checksum is the ones' complement of the low byte of the sum, as the S-record format
        // requires.
        return String.format("S%d%02X%s%02X\n", type, body.length + 1, hex, ~sum & 0xFF);
    }

    private List<String> items(String spinner) {
        Spinner s = (Spinner) phone.find(spinner);
        List<String> items = new ArrayList<>();
        // Items are turned into strings so the spinner contents can be compared with plain string
        // lists.
        for (int i = 0; i < s.getCount(); i++) items.add(String.valueOf(s.getItemAtPosition(i)));
        return items;
    }

    private List<CloudServer.StoredFile> results() {
        List<CloudServer.StoredFile> results = new ArrayList<>();
        for (CloudServer.StoredFile f : cloud.files()) {
            // Kind "4" picks out the update result files from everything the cloud stored.
            if (f.kind.equals("4")) results.add(f);
        }
        return results;
    }
}
