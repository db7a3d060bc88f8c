/*
 * Inflates the first-run layout from the app's resources and checks that its login button shows
 * the login label string. It also checks that the measure-system test returns false for the test
 * context, so metric units apply; no mower or cloud takes part.
 */
package com.ralvivia.miimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ralvivia.miimonitor.common.MyLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own resources, read through R under the app's AppCompat theme. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void firstRunLayoutInflatesUnderAppThemeAndEuropaUsesMetricUnits() {
        // The layout's views resolve theme attributes, so the inflater gets a context wrapped in
        // R.style.AppTheme rather than the bare application.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
        Button login = root.findViewById(R.id.btn_login);
        assertNotNull(login);
        assertEquals(context.getString(R.string.txt_btn_login), login.getText().toString());
        assertFalse(MyLanguage.isUsaMeasureSystem(context));
    }
}
