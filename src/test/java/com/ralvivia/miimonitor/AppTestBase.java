package com.ralvivia.miimonitor;

import com.ralvivia.miimonitor.activity.ActivitySplash;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import standin.cloud.CloudServer;
import standin.mower.Mower;
import standin.mower.ShadowMowerDevice;
import standin.phone.Phone;
import standin.phone.ShadowBackKey;

/** The app on a phone, with the cloud and the mower stand-ins running and the mower paired. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMowerDevice.class, ShadowBackKey.class})
public abstract class AppTestBase {

    protected static final String SERIAL = "ABCD-1234567";
    protected CloudServer cloud;
    protected Mower mower;
    protected Phone phone;

    @Before
    public void startStandIns() throws IOException {
        cloud = CloudServer.start(null);
        System.setProperty("miimonitor.cloud", cloud.url());
        mower = new Mower(SERIAL, "00:11:22:33:44:55", Mower.modelCode("VP9K", "EU", 3000), "1.0.0", "1.0.0");
        Mower.install(mower);
        phone = new Phone();
    }

    @After
    public void stopStandIns() {
        phone.close();
        cloud.stop();
        System.clearProperty("miimonitor.cloud");
    }

    protected void launch() {
        phone.launch(ActivitySplash.class);
    }

    /** From the first-run screen: logs in and picks the paired mower in the Bluetooth list. */
    protected void loginAndConnect(String id, String password) {
        launch();
        phone.tap("btn_login");
        login(id, password);
        phone.tap("btn_positive");
    }

    /** From the first-run screen: logs in as a dealer, picks the paired mower and goes on to its home screen. */
    protected void dealerLoginAndConnect(String country, String dealer, String id, String password) {
        dealerLogin(country, dealer, id, password);
        phone.tap("btn_positive");
        phone.tap("f_dho_btn_home");
    }

    /** Launches the app and logs in as a dealer, up to the Bluetooth list. */
    protected void dealerLogin(String country, String dealer, String id, String password) {
        launch();
        phone.tap("btn_login");
        phone.tap("fftb_btn_menu");
        phone.tap("Log in as dealer");
        phone.type("f_login_country", country);
        phone.type("f_login_dealer", dealer);
        login(id, password);
    }

    /** Menu → Reload data: the app reads the mower's settings again. */
    protected void reload() {
        phone.tap("fftb_btn_menu");
        phone.tap("Reload data");
    }

    protected void login(String id, String password) {
        phone.type("edit_id", id);
        phone.type("edit_password", password);
        phone.tap("btn_login");
    }

    protected String text(String id) {
        return ((android.widget.TextView) phone.find(id)).getText().toString();
    }
}
