/*
 * Runs the save and load flows of the settings screen against a FakeMower and a local cloud.
 * Saving writes a User_NNN.xml or DealerSetting.xml, and cloudXml reads it back from the cloud
 * decrypted. Loading a slot lists the cloud's files, so a file uploaded by another phone replaces
 * the phone's own copy. The flows also cover saving with the cloud stopped, loading with no saved
 * slot, and a dealer saving and restoring the master file. The helpers at the end log in over HTTP
 * and upload as a second phone would.
 */
package com.ralvivia.miimonitor.fragment.settings2.v2;

import static com.ralvivia.miimonitor.MowerSignals.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.activity.ActivityManageHome;
import com.ralvivia.miimonitor.cloud.gson.MyGson;
import com.ralvivia.miimonitor.fragment.settings2.download.UtilXorEncrypt;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.CuttingHeight;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Save settings (user slots, dealer master) to the phone and the cloud, and load a slot into the mower. */
public class SettingsFilesJobTest extends AppTestBase {

    /**
     * A cutting-height page that reads back as target height position 7, the value each saved file
     * is checked for.
     */
    private static final byte[] HEIGHT_7 = {0x13, 7, 7, 0, 0, 0, 0, 0};

    @Test
    public void ownerSavesTheSettingsToASlotAndTheCloud() {
        mower.putPage(0x600, 0x13, HEIGHT_7);
        ownerAtMaintenance();
        phone.tap("Save settings");
        phone.tap("btn_next");

        assertEquals("Settings saved.", text("dmn_txt_message"));
        String xml = cloudXml("User_001.xml");
        // The setting name of a fresh save starts with the mower serial and an underscore.
        assertTrue(xml, xml.contains("<SettingName>" + SERIAL + "_"));
        assertTrue(xml, xml.contains("<TargetHeightPosition>7</TargetHeightPosition>"));
        phone.tap("dmn_btn_positive");
        assertTrue(phone.top() instanceof ActivityManageHome);
    }

    @Test
    public void ownerLoadsTheChosenSlotWithWhatAnotherPhoneUploadedLater() throws Exception {
        mower.putPage(0x600, 0x13, HEIGHT_7);
        ownerAtMaintenance();
        phone.tap("Save settings");
        phone.tap("btn_next");
        phone.tap("dmn_btn_positive");
        // A second later another phone of the owner saves slot 1 again and fills slot 2.
        phone.waitSeconds(1.1);
        // The phone's own save serves as the template for the other phone's two files.
        String saved = cloudXml("User_001.xml");
        uploadFromAnotherPhone("User_001.xml", renamed(saved, "Spring", 2));
        uploadFromAnotherPhone("User_002.xml", renamed(saved, "Summer", 4));

        phone.tap("Reset settings");
        phone.tap("radio_user_setting");
        phone.tap("cv_bed3_btn");
        phone.tap("dmn_btn_positive");                  // overwrite the mower's settings
        // No quoted name starting with the serial is listed, so slot 1 shows "Spring" from the
        // newer upload and not the phone's own save.
        assertFalse(phone.screen().contains("\"" + SERIAL + "_"));   // slot 1 is the newer upload
        // "Summer" is slot 2, uploaded with height 4, which then must reach both the mower and the
        // app's cached field.
        phone.tap("Summer");
        phone.tap("dmn_btn_positive");

        assertEquals("Settings loaded.", text("dmn_txt_message"));
        assertEquals(4, value(mower, CuttingHeight.target_height_position));
        assertEquals(4, CuttingHeight.target_height_position.val);
    }

    @Test
    public void loadingWithNoSavedSlotSaysSoAndLeavesTheMower() {
        mower.putPage(0x600, 0x13, HEIGHT_7);
        ownerAtMaintenance();
        phone.tap("Reset settings");
        phone.tap("radio_user_setting");
        phone.tap("cv_bed3_btn");
        phone.tap("dmn_btn_positive");

        assertEquals("The file does not exist.", text("dmn_txt_message"));
        // The mower's height stays at 7, so nothing was written when no file was found.
        assertEquals(7, value(mower, CuttingHeight.target_height_position));
    }

    @Test
    public void withoutTheCloudTheSlotIsStillSavedOnThePhone() {
        mower.putPage(0x600, 0x13, HEIGHT_7);
        ownerAtMaintenance();
        // Saving must still write the phone's copy when the upload cannot happen.
        cloud.stop();
        phone.tap("Save settings");
        phone.tap("btn_next");

        // The sync error comes first, and only after it is dismissed does the saved message show.
        assertEquals("Could not sync with the server.", text("dmn_txt_message"));
        phone.tap("dmn_btn_positive");
        assertEquals("Settings saved.", text("dmn_txt_message"));
        assertTrue(new java.io.File(UtilSaveV2.getSaveFolder(phone.top()), "User_001.xml").isFile());
    }

    @Test
    public void dealerSavesTheMasterFileAndRestoresItIntoTheMower() {
        cloud.addDealer("DE", "D001", "dealer1", "dpass123");
        mower.putPage(0x600, 0x13, HEIGHT_7);
        dealerLoginAndConnect("DE", "D001", "dealer1", "dpass123");
        phone.tap("radio_setting2");
        phone.tap("Save settings");
        // This checkbox makes the save write the dealer master file.
        phone.tap("f_svs_chk_dealer");
        phone.tap("btn_next");
        phone.tap("dmn_btn_positive");
        assertTrue(cloudXml("DealerSetting.xml").contains("<TargetHeightPosition>7</TargetHeightPosition>"));
        // Saving the master does not also create a numbered dealer slot.
        assertNull(cloud.file(SERIAL, "0", "Dealer_001.xml"));

        // The mower's height is changed to 1 so that restoring the master visibly brings it back
        // to 7.
        mower.putPage(0x600, 0x13, new byte[]{0x13, 1, 1, 0, 0, 0, 0, 0});
        phone.tap("Reset settings");
        phone.tap("radio_rebuild_dealer");
        phone.tap("cv_bed3_btn");
        phone.tap("dmn_btn_positive");

        assertEquals("Settings loaded.", text("dmn_txt_message"));
        assertEquals(7, value(mower, CuttingHeight.target_height_position));
    }

    private void ownerAtMaintenance() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        phone.tap("radio_setting2");
    }

    /**
     * Changes the height only where it is exactly 7, which HEIGHT_7 ensures in every saved file,
     * and replaces the whole SettingName element with the new name.
     */
    private static String renamed(String xml, String name, int height) {
        return xml.replace("<TargetHeightPosition>7<", "<TargetHeightPosition>" + height + "<")
                .replaceAll("<SettingName>.*</SettingName>", "<SettingName>" + name + "</SettingName>");
    }

    private String cloudXml(String name) {
        // endecrypt serves both directions (uploadFromAnotherPhone encrypts with it), so applying
        // it to the stored bytes yields the XML text; kind "0" matches FileKind=0 of the uploads.
        return new String(UtilXorEncrypt.endecrypt(cloud.file(SERIAL, "0", name).data), StandardCharsets.UTF_8);
    }

    /** The owner's app on another phone: logs in and uploads a settings file of the mower. */
    private void uploadFromAnotherPhone(String name, String xml) throws IOException {
        // Logs in with a form post; the JSON reply carries the token the upload URL needs.
        HttpURLConnection login = post("/api/login", "LoginId=owner1&Password=secret12".getBytes(StandardCharsets.UTF_8),
                "application/x-www-form-urlencoded");
        String token = new Gson().fromJson(new InputStreamReader(login.getInputStream(), StandardCharsets.UTF_8),
                MyGson.UserToken.class).Token;
        // The file name, kind and serial go in the query, and the body is the XML encrypted the
        // same way the app stores it.
        HttpURLConnection upload = post("/api/robofile?Token=" + token + "&FileName=" + name + "&FileKind=0&DeviceSerial=" + SERIAL,
                UtilXorEncrypt.endecrypt(xml.getBytes(StandardCharsets.UTF_8)), "application/octet-stream");
        assertEquals(200, upload.getResponseCode());
    }

    /**
     * setDoOutput is needed before a body can be written; the stream is closed after writing, and
     * the caller reads the response with getInputStream or getResponseCode.
     */
    private HttpURLConnection post(String path, byte[] body, String type) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        return c;
    }
}
