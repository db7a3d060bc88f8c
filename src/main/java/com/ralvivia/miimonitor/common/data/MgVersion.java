/*
 * Holds two version strings on one shared instance reached through GlobalContainer, so the static
 * setters and getters read and write that instance's fields, not any object a caller creates. The
 * "Alter" getters return the same strings in the flat, dot-free form built by convVerDot2Flat.
 */
package com.ralvivia.miimonitor.common.data;

import android.support.annotation.NonNull;

import com.ralvivia.miimonitor.common.GlobalContainer;

import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class MgVersion {
    @NonNull
    private String mainVersion = "";
    @NonNull
    private String dispVersion = "";

    /**
     * A null value is ignored, which keeps the field non-null as its annotation requires.
     */
    public static void setMainVersion(String val) {
        if (val != null)
            GlobalContainer.getInstance().myGlobal.mgVersion.mainVersion = val;
    }

    public static void setDispVersion(String val) {
        if (val != null)
            GlobalContainer.getInstance().myGlobal.mgVersion.dispVersion = val;
    }

    @NonNull
    public static String getMainVersion() {
        return GlobalContainer.getInstance().myGlobal.mgVersion.mainVersion;
    }

    @NonNull
    public static String getDispVersion() {
        return GlobalContainer.getInstance().myGlobal.mgVersion.dispVersion;
    }

    @NonNull
    public static String getMainVersionAlter() {
        return convVerDot2Flat(getMainVersion());
    }

    @NonNull
    public static String getDispVersionAlter() {
        return convVerDot2Flat(getDispVersion());
    }

    /**
     * Splits on dots, parses each part as an integer and pads it to two digits, so "1.2.10"
     * becomes "010210"; a part of three or more digits keeps its full width.
     */
    @NonNull
    public static String convVerDot2Flat(String ver) {
        String retVal = "";
        if (ver == null)
            return retVal;
        try {
            ArrayList<Integer> myVerList = new ArrayList<>();
            String[] strArray = ver.split("\\.");
            for (String s : strArray) {
                myVerList.add(Integer.valueOf(s));
            }
            StringBuilder builder = new StringBuilder();
            for (Integer val : myVerList) {
                builder.append(String.format(Locale.US, "%02d", val));
            }
            retVal = builder.toString();
        } catch (Exception e) {
            Timber.w(e.getMessage());
        }
        return retVal;
    }
}
