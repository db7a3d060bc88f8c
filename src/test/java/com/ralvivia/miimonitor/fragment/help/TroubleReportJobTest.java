/*
 * Sends a trouble report with the mower's histories attached and checks what reaches the cloud.
 * The @Before step logs in and opens the report screen. The test puts operation, fault and
 * snapshot pages on the mower, ticks the error-history box, sends a memo and waits for the
 * confirmation. It then decodes the history file of kind "1" from the cloud and checks both the
 * notice and the stored settings file.
 */
package com.ralvivia.miimonitor.fragment.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.fragment.settings2.download.UtilXorEncrypt;

import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.cloud.CloudServer;

public class TroubleReportJobTest extends AppTestBase {

    @Before
    public void ownerAtTheTroubleReport() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        phone.tap("fftb_btn_menu");
        phone.tap("Help and links");
        phone.tap("Trouble report");
    }

    @Test
    public void ownerSendsAReportWithTheMowersHistories() {
        // Operation history: 258 h 3 min in operation; fault slot 1: 3A107 on 2026/05/04 13:05; its DTC snapshot: motor at 1500.
        mower.putPage(0x604, 0x10, new byte[]{0x10, 1, 2, 3, 4, 5, 6, 7});
        // Fault slot 1 spans two pages, numbered 1 and 2. This first page holds the code and the
        // date; the next page holds the time.
        mower.putPage(0x605, 1, new byte[]{1, 1, 0x03, (byte) 0xA1, 0x07, 26, 5, 4});
        mower.putPage(0x605, 2, new byte[]{2, 13, 5, 0, 0, 0, 0, 0});
        mower.putPage(0x7B1, 0x06, new byte[]{6, 0x05, (byte) 0xDC, 0, 0, 0, 0, 0});
        // Ticking the error-history box is what makes the send step read the mower's histories and
        // upload them as a file.
        phone.tap("chk_err_history");
        phone.tap("btn_send_message");
        phone.type("f_hcd2_edt_message", "It stops at the hedge.");
        phone.tap("f_hcd2_btn_ok");
        // The loop waits at most 30 s and stops as soon as the confirmation text appears on
        // screen.
        for (int i = 0; i < 30 && !phone.screen().contains("Your message was sent."); i++) {
            phone.waitSeconds(1);                       // reload, settings save, three histories, uploads
        }

        assertEquals("Your message was sent.", text("dmn_txt_message"));
        CloudServer.StoredFile history = null;
        // The loop keeps the last stored file whose kind is "1", the history upload.
        for (CloudServer.StoredFile f : cloud.files()) {
            if (f.kind.equals("1")) history = f;
        }
        // Expected name: two six-digit groups, then TroubleReport, the serial digits, the model
        // and the fixed suffix.
        assertTrue(history.name, history.name.matches("\\d{6}_\\d{6}_TroubleReport_Serial1234567_HRM3000_MBFF\\.xml"));
        // UtilXorEncrypt.endecrypt turns the stored bytes back into readable XML before the
        // contents are matched.
        String xml = new String(UtilXorEncrypt.endecrypt(history.data), StandardCharsets.UTF_8);
        // The match includes a newline and fifteen spaces of indent, so a change to the XML layout
        // breaks this check even if the hour is right.
        assertTrue(xml.contains("<TotalOperationTime>\n               <Hour>258</Hour>"));
        assertTrue(xml.contains("<Date>2026/05/04 13:05</Date>"));
        assertTrue(xml.contains("<Code>3A107</Code>"));
        assertTrue(xml.contains("<WorkMotorSpeed>1500</WorkMotorSpeed>"));
        List<CloudServer.Notice> notices = cloud.notices();
        assertEquals(1, notices.size());
        assertEquals("It stops at the hedge.", notices.get(0).memo);
        assertEquals("Error", notices.get(0).problemType);
        // The notice names the uploaded settings file, prefixed with its file name and the serial.
        // The next line requires that file to be stored under kind "0".
        assertTrue(notices.get(0).fileName, notices.get(0).fileName.startsWith("User_001.xml_" + SERIAL + "_"));
        assertTrue(cloud.file(SERIAL, "0", "User_001.xml") != null);
    }
}
