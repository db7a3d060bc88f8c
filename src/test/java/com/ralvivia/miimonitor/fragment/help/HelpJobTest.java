/*
 * Covers two help screens reached through the menu. The useful-links list comes from the cloud,
 * and tapping an entry hands a view intent to the browser. The trouble report refuses an empty
 * message and stores a filled one in the cloud as a notice. The openHelp helper holds the three
 * taps through the menu that both tests share.
 */
package com.ralvivia.miimonitor.fragment.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralvivia.miimonitor.AppTestBase;

import org.junit.Test;

import java.util.List;

import standin.cloud.CloudServer;

public class HelpJobTest extends AppTestBase {

    @Test
    public void usefulLinkOpensTheBrowserOnItsUrl() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        cloud.addLink("Manual", "https://example.org/manual");
        cloud.addLink("Videos", "https://example.org/videos");
        loginAndConnect("owner1", "secret12");

        openHelp("Useful links");
        // The Manual entry is looked up only to require that both links from the cloud are listed.
        phone.find("Manual");
        phone.tap("Videos");
        // Only intents that leave the app are collected here; the first one is the browser intent
        // for the tapped link.
        List<Intent> outside = phone.outsideIntents();
        assertEquals(Intent.ACTION_VIEW, outside.get(0).getAction());
        assertEquals("https://example.org/videos", outside.get(0).getDataString());

        // Without the cloud the list last received is shown.
        phone.back();
        // Stopping the cloud makes a fresh fetch impossible, so the Videos entry found next must
        // come from the earlier reply.
        cloud.stop();
        openHelp("Useful links");
        phone.find("Videos");
    }

    @Test
    public void troubleReportStoresTheMemoInTheCloud() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");

        openHelp("Trouble report");
        phone.tap("btn_send_message");
        // Confirming with an empty message field brings up a prompt instead of sending anything.
        phone.tap("f_hcd2_btn_ok");
        phone.find("Please enter a message.");
        phone.tap("OK");
        // After the prompt is dismissed, the cloud still holds no notice, so an empty memo never
        // reaches it.
        assertTrue(cloud.notices().isEmpty());
        phone.type("f_hcd2_edt_message", "The blade makes a noise");
        phone.tap("f_hcd2_btn_ok");
        phone.find("Your message was sent.");

        CloudServer.Notice notice = cloud.notices().get(0);
        assertEquals("Error", notice.problemType);
        assertEquals("The blade makes a noise", notice.memo);
        assertEquals(SERIAL, notice.deviceSerial);
        assertEquals("owner1", notice.username);
        // No history box was ticked here, so the notice carries an empty file kind.
        assertEquals("", notice.fileKind);
    }

    private void openHelp(String item) {
        phone.tap("fftb_btn_menu");
        phone.tap("Help and links");
        phone.tap(item);
    }
}
