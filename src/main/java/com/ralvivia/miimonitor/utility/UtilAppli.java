/*
 * Static accessors over app-wide state held in the GlobalContainer application object: the
 * application state, the user kind, the auto-reload flag and a stored string. A network check and
 * a daytime test sit alongside them. Each state accessor casts the application context to
 * GlobalContainer, so the app's Application must be that class. Values live only in memory and are
 * shared by all callers in the process.
 */
package com.ralvivia.miimonitor.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvivia.miimonitor.common.GlobalContainer;

import java.util.Calendar;
import java.util.Locale;

public class UtilAppli {

    public static boolean isDemo(Context context) {
        // Each test compares against one AppliState value, so at most one of isDemo, isOffline and
        // isOnline is true at a time.
        return (((GlobalContainer) context.getApplicationContext()).appliState == GlobalContainer.AppliState.DEMO);
    }

    public static boolean isOffline(Context context) {
        return (((GlobalContainer) context.getApplicationContext()).appliState == GlobalContainer.AppliState.OFFLINE);
    }

    public static boolean isOnline(Context context) {
        return (((GlobalContainer) context.getApplicationContext()).appliState == GlobalContainer.AppliState.ONLINE);
    }

    /**
     * Reads the same field as the Context overload below, reaching the application through
     * getApplication.
     */
    public static boolean isDealer(Activity context) {
        return (((GlobalContainer) context.getApplication()).userKind == GlobalContainer.UserKind.DEALER);
    }

    public static boolean isDealer(Context context) {
        return (((GlobalContainer) context.getApplicationContext()).userKind == GlobalContainer.UserKind.DEALER);
    }

    /**
     * false always sets GENERAL, overwriting whatever kind was stored before.
     */
    public static void setIsDealer(Context context, boolean value) {
        ((GlobalContainer) context.getApplicationContext()).userKind =
                (value) ? GlobalContainer.UserKind.DEALER : GlobalContainer.UserKind.GENERAL;
    }

    public static void setAppliState(GlobalContainer.AppliState state, Context context) {
        GlobalContainer glob = (GlobalContainer) context.getApplicationContext();
        glob.appliState = state;
    }

    public static boolean isEnabledNetwork(Context context) {
        // Stays false when there is no connectivity service or no active network; otherwise it
        // reports whether the active network is connected.
        boolean isEnable = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null)
                isEnable = info.isConnected();
        }
        return isEnable;
    }

    public static void setPassword(Context context, String pw) {
        GlobalContainer globalContainer = (GlobalContainer) context.getApplicationContext();
        if (globalContainer != null) {
            // Kept only in the in-memory exp field; nothing here persists it.
            globalContainer.exp = pw;
        }
    }

    public static boolean isDayTime() {
        // Uses the device's default time zone: hour 5 gives false, 6 and 17 give true, 18 gives
        // false.
        int hour = Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY);
        return (6 <= hour && hour < 18);
    }

    public static boolean isAutoReload(Context context) {
        return (((GlobalContainer) context.getApplicationContext()).isAutoReload);
    }

    public static void setIsAutoReload(Context context, boolean value) {
        ((GlobalContainer) context.getApplicationContext()).isAutoReload = value;
    }
}
