/*
 * A notice for every owner ("*") and one for owner1 are both unread at the first alarm. That alarm
 * posts a two-notice summary and the badge shows two. Opening one leaves a single "New" mark, and
 * the next alarm posts just the remaining notice's title with the badge at one.
 */
package com.ralvivia.miimonitor.cloud.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NotificationJobTest extends AppTestBase {

    @Test
    public void alarmPostsTheNewNoticesAndReadOnesStayRead() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        cloud.addNotification("*", "2026/01/02 10:00:00", "Welcome", "Hello all owners");
        cloud.addNotification("owner1", "2026/01/03 11:00:00", "Service due", "Your mower needs a service");
        loginAndConnect("owner1", "secret12");

        phone.fireAlarm();
        assertEquals("2 new notifications", postedText());
        assertBadge(R.drawable.img_ico_mail_cnt_2);

        phone.tap("fftb_btn_info");
        phone.tap("Welcome");
        assertEquals("Hello all owners", text("text_det_info"));
        phone.back();
        String list = phone.screen();
        // Splitting on the quoted "New" with limit -1 keeps trailing empty pieces, so pieces minus
        // one counts each occurrence: here exactly one.
        assertEquals(1, list.split("\"New\"", -1).length - 1);
        // The unread notice's title comes before the only "New" mark in the screen text.
        assertTrue(list.indexOf("Service due") < list.indexOf("\"New\""));
        phone.back();
        assertBadge(R.drawable.img_ico_mail_cnt_1);

        phone.fireAlarm();
        assertEquals("Service due", postedText());
        assertBadge(R.drawable.img_ico_mail_cnt_1);
    }

    private String postedText() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the text extra of the notification posted with id 0.
        return shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void assertBadge(int drawable) {
        View badge = phone.find("fftb_img_notification_count");
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge count is told apart by the drawable resource its background was created from.
        assertEquals(drawable, shadowOf(badge.getBackground()).getCreatedFromResId());
    }
}
