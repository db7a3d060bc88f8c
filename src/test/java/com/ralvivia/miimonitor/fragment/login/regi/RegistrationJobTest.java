/*
 * Drives new-user registration through its screens: frame number, user information, terms, and
 * password. It checks what the cloud stores, and that a bad frame number or a missing agreement is
 * refused. Helpers group the repeated form steps. scanQr feeds a decode result straight into the
 * barcode view's private callback, since no camera frames exist under Robolectric.
 */
package com.ralvivia.miimonitor.fragment.login.regi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.R;

import org.junit.Test;

import java.lang.reflect.Field;

import standin.cloud.CloudServer;

public class RegistrationJobTest extends AppTestBase {

    @Test
    public void ownerRegistersWithTheQrCodeAndLogsIn() throws Exception {
        launch();
        phone.tap("btn_login");
        phone.tap("text_new_regist");
        // The app derives the frame number from the scanned text, and the assertion fixes that
        // result to SERIAL.
        scanQr("ABCD/X/1234567");
        assertEquals(SERIAL, text("cv_ursc_txt_serialNumber"));
        phone.tap("btn_next");
        assertEquals(SERIAL, text("text_frame_number"));
        userInfo("owner1");
        // Reading the terms and agreeing on that page ticks the agreement for the registration
        // form.
        phone.tap("f_urg_txt_terms");
        phone.tap("f_tw_btn_agree");
        password("secret12");
        phone.tap("f_urg_btn_regist");
        phone.find("Registration complete. Please log in.");
        phone.tap("OK");

        // The cloud record holds the password and the town typed in, and it links the scanned
        // serial to the new user.
        CloudServer.User user = cloud.user("owner1");
        assertEquals("secret12", user.password);
        assertEquals("Berlin", user.town);
        assertTrue(user.robos.containsKey(SERIAL));
        login("owner1", "secret12");
        assertTrue(phone.screen().contains("\"" + SERIAL + "\""));
    }

    @Test
    public void malformedSerialAndMissingAgreementAreRefused() {
        launch();
        phone.tap("btn_login");
        phone.tap("text_new_regist");
        phone.tap("f_sea_radio_input");
        // A frame number too short and in the wrong shape is refused with a message, and the
        // serial page stays open.
        phone.type("f_snq_edt_serial", "AB-12");
        phone.tap("btn_next");
        phone.find("The frame number is not valid.");
        phone.tap("OK");
        // Lowercase letters with a space are accepted and normalised: "efgh 7654321" is shown as
        // "EFGH-7654321".
        phone.type("f_snq_edt_serial", "efgh 7654321");
        phone.tap("btn_next");
        assertEquals("EFGH-7654321", text("cv_ursc_txt_serialNumber"));
        phone.tap("btn_next");
        userInfo("owner1");
        password("secret12");
        // The agreement box was never ticked, so registration is refused before anything reaches
        // the cloud.
        phone.tap("f_urg_btn_regist");
        phone.find("Please read and agree to the terms and conditions.");
        phone.tap("OK");
        phone.tap("f_urg_txt_terms");
        // Declining on the terms page leaves the agreement box unticked, so a second attempt is
        // refused too.
        phone.tap("f_tw_btn_no");
        assertFalse(((CheckBox) phone.find("f_urg_chk_agree")).isChecked());
        phone.tap("f_urg_btn_regist");
        phone.find("Please read and agree to the terms and conditions.");
        assertNull(cloud.user("owner1"));
    }

    /** A refused registration asks what to correct; the frame number entered again is registered. */
    @Test
    public void refusedRegistrationTakesAnotherFrameNumber() {
        // owner2 already exists in the cloud with no mower, so the registration below that reuses
        // this ID is refused.
        cloud.addUser("owner2", "other123", "", "");
        launch();
        phone.tap("btn_login");
        phone.tap("text_new_regist");
        typeSerial("EFGH-7654321");
        userInfo("owner2");
        phone.tap("f_urg_txt_terms");
        phone.tap("f_tw_btn_agree");
        password("secret12");
        phone.tap("f_urg_btn_regist");
        // The positive answer to the refusal returns to frame-number entry, where the next number
        // and ID are typed.
        phone.tap("dmn_btn_positive");
        typeSerial(SERIAL);
        assertEquals(SERIAL, text("text_frame_number"));
        userInfo("owner3");
        password("secret12");
        phone.tap("f_urg_btn_regist");
        phone.find("Registration complete. Please log in.");

        assertTrue(cloud.user("owner3").robos.containsKey(SERIAL));
        // The refused attempt linked nothing to the existing owner2.
        assertTrue(cloud.user("owner2").robos.isEmpty());
    }

    /**
     * The first btn_next checks the typed number; the second confirms the number shown on the
     * following page.
     */
    private void typeSerial(String serial) {
        phone.tap("f_sea_radio_input");
        phone.type("f_snq_edt_serial", serial);
        phone.tap("btn_next");
        phone.tap("btn_next");
    }

    private void userInfo(String id) {
        phone.type("f_usi_edit_id", id);
        phone.type("f_usi_edit_country", "DE");
        phone.type("f_usi_edit_town", "Berlin");
        phone.tap("btn_ok");
    }

    private void password(String password) {
        phone.type("f_urg_edt_password", password);
        phone.type("f_urg_edt_password2", password);
    }

    /** The camera of the barcode view reads a QR code holding the text. */
    private void scanQr(String text) throws Exception {
        BarcodeView view = ((DecoratedBarcodeView) phone.find("camera_view")).getBarcodeView();
        // The callback field is private, so reflection opens it. The message posted to it carries
        // the decode-succeeded id, just as a real scan would.
        Field field = BarcodeView.class.getDeclaredField("resultCallback");
        field.setAccessible(true);
        BarcodeResult result = new BarcodeResult(new com.google.zxing.Result(text, null, null, BarcodeFormat.QR_CODE), null);
        ((Handler.Callback) field.get(view)).handleMessage(Message.obtain(null, R.id.zxing_decode_succeeded, result));
        // settle runs the screen change the decode triggers before the test reads the next page.
        phone.settle();
    }
}
