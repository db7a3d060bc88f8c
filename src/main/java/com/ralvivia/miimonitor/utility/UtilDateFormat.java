/*
 * Pattern constants for android.text.format.DateFormat, plus one helper that formats the current
 * moment with a given pattern in the device's default time zone and locale.
 */
package com.ralvivia.miimonitor.utility;

import android.text.format.DateFormat;

import java.util.Calendar;

public class UtilDateFormat {

    public static final String YEAR_TO_SEC_WITH_SEPARATE = "yyyy/MM/dd HH:mm:ss";
    public static final String YEAR_TO_SEC_WITH_UNDER_BAR = "yyyy_MMdd_HHmmss";
    public static final String YEAR_TO_MIN_WITH_UNDERBAR = "yyyy_MMdd_HHmm";
    /**
     * A time of 9:05:07 in the morning gives "09:05".
     */
    public static final String CLOCK = "HH:mm";
    public static final String DAY_OF_WEEK_SHORT = "E";
    public static final String DAY_OF_WEEK_FULL = "EEEE";
    public static final String MONTH_FULL = "MMMM";
    public static final String MONTH_SHORT = "MMM";
    public static final String MONTH_SHORT_STANDALONE = "LLL";
    public static final String YYMMDD_HHMMSS = "yyMMdd_HHmmss";
    public static final String YYYYMMDD = "yyyyMMdd";
    public static final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";

    /**
     * @param format 時刻フォーマット
     * @return 現在時刻
     */
    public static String getStringFormat(String format) {
        // A new Calendar is taken on each call, so the text reflects the moment of the call.
        return DateFormat.format(format, Calendar.getInstance()).toString();
    }

}
