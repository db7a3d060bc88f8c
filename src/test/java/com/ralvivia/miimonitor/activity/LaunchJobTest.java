/*
 * Covers the two start paths. A first start shows the first-run screen, runs the cloud service and
 * schedules a repeating alarm. Logging in with save checked keeps the login. A new Phone then
 * launches straight to the login screen with the id filled in and the mower's serial listed,
 * without typing anything.
 */
package com.ralvivia.miimonitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.cloud.MyCloudService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.TimeUnit;

import standin.phone.Phone;

public class LaunchJobTest extends AppTestBase {

    @Test
    public void firstRunScreenWithoutSavedLoginAndLoginScreenWithOne() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");

        launch();
        assertTrue(phone.top() instanceof ActivitySplash2);
        assertTrue(phone.isRunning(MyCloudService.class));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // interval is the repeat period of the next scheduled alarm: 2 hours is 7,200,000 ms.
        assertEquals(TimeUnit.HOURS.toMillis(2), alarms.peekNextScheduledAlarm().interval);

        phone.tap("btn_login");
        phone.tap("chk_save");
        login("owner1", "secret12");
        // The phone is closed before a new one is created, so the second launch is a fresh start
        // that has only what the first run saved.
        phone.close();

        // The next start goes to the login screen, which logs in with the saved login by itself.
        phone = new Phone();
        launch();
        assertTrue(phone.top() instanceof ActivityManageLogin);
        assertEquals("owner1", text("edit_id"));
        assertTrue(phone.screen().contains("\"" + SERIAL + "\""));
    }
}
