/*
 * Holds SharedPreferences key names; those that contain %s are String.format patterns the caller
 * completes. getPrefKeyRegSerial2 builds a key tied to the current login by putting the stored
 * access token into PREFKEY_REG_SERIAL_2, and returns null when no token is stored.
 */
package com.ralvivia.miimonitor.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;

public class UtilPreferenceKey {
    public static final String PREFKEY_DEALER_ID = "PREFKEY_DEALER_ID";
    public static final String PREFKEY_DEALER_CODE = "PREFKEY_DEALER_CODE";
    public static final String PREFKEY_MIIMO_CHARA = "MiimoCharacter";
    public static final String PREFKEY_REG_SERIAL_2 = "PREFKEY_REGI_MIIMO_%s";
    public static final String PREFKEY_LINK_SAVED = "PREFKEY_LINK_SAVED";
    public static final String PREFKEY_REG_SERIAL = "PREFKEY_REGI_MIIMO";
    public static final String PREFKEY_STR_FOTMAT_REPRO_FILE = "PREFKEY_REPRO_FILE_%s";
    public static final String PREFKEY_LINK_LALEST = "PREFKEY_LINK_LALEST";
    public static final String PREFKEY_AGREE_EULA_DATE = "PREFKEY_AGREE_EULA_DATE";
    public static final String PREFKEY_AGREE_LEGAL_DATE = "PREFKEY_AGREE_LEGAL_DATE";
    public static final String PREFKEY_NOTIFY_CNT = "PREFKEY_NOTIFY_CNT";
    public static final String PREFKEY_IS_MANUAL_DATE_SETTING = "PREFKEY_IS_MANUAL_DATE_SETTING";
    public static final String FORMAT_PETNAME = "PREFKEY_PETNAME_%s";

    /**
     * LOGIN 에 성공하므로써 할당 받은 Token value를 포함한 SharedPreferences Key 반환
     *
     * @return String PREFKEY_REG_SERIAL_2
     */
    @Nullable
    public static String getPrefKeyRegSerial2(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The token is read under the name of the ACCESS_TOKEN enum constant.
        String token = prefs.getString(MyCloud.ResultLogin.S.ACCESS_TOKEN.name(), null);
        if (token == null)
            return null;

        // Removes every character other than letters, digits and underscore; e.g. the token
        // "a1-b2.c3" becomes "a1b2c3", giving the key "PREFKEY_REGI_MIIMO_a1b2c3".
        token = token.replaceAll("[\\W]", "");
        return String.format(PREFKEY_REG_SERIAL_2, token);
    }
}
