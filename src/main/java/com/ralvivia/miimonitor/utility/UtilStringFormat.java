/*
 * Uppercase hex patterns zero-padded to two, three or five digits; e.g. 10 with FORMAT_HEX_2DIGIT
 * gives "0A".
 */
package com.ralvivia.miimonitor.utility;

public class UtilStringFormat {
    public static final String FORMAT_HEX_2DIGIT = "%02X";
    public static final String FORMAT_HEX_3DIGIT = "%03X";
    public static final String FORMAT_HEX_5DIGIT = "%05X";
}
