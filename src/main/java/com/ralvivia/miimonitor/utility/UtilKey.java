/*
 * Gives the same handling as the back key by calling the activity's onBackPressed.
 */
package com.ralvivia.miimonitor.utility;

import android.app.Activity;

public class UtilKey {
    /**
     * KEYCODE_BACK
     */
    public static void back(Activity activity) {
        activity.onBackPressed();
    }
}
