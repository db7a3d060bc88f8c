/*
 * Persists login information in the default SharedPreferences, with the values encrypted through
 * UtilEncrypt. saveLoginInformation writes or clears the entries. loadLoginInformation reads and
 * decrypts every Type back into a UserLoginInformation. The del overloads remove chosen Type keys
 * or all of them. Load and del use UserLoginInformation.Type names as keys.
 */
package com.ralvivia.miimonitor.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.ralvivia.miimonitor.entity.UserLoginInformation;

import java.util.HashMap;

public class UtilAuthLogin {

    public static void saveLoginInformation(Context context, boolean isSave, UserLoginInformation info) {
        // 暗号化する
        HashMap<String, String> sendMap = UtilEncrypt.encrypt(context, info.getStringPairHash());

        // Preferenceに保存する
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // isPw becomes true once at least one non-null value is stored. When saving is off, or
        // every value is null, the map's keys are removed instead.
        boolean isPw = false;
        if (isSave) {
            for (String key : sendMap.keySet()) {
                String value = sendMap.get(key);
                if (value != null) {
                    editor.putString(key, value);
                    isPw = true;
                }
            }
        }
        if (!isPw) {
            for (String key : sendMap.keySet()) {
                editor.remove(key);
            }
        }
        // The password entry is written only when entries were saved above.
        // A null value removes that key instead.
        String pass = UserLoginInformation.Type.PASSWORD.name();
        if (isPw) {
            editor.putString(pass, sendMap.get(pass));
        }
        editor.apply();
    }

    @NonNull
    public static UserLoginInformation loadLoginInformation(Context context) {
        UserLoginInformation info = new UserLoginInformation();
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            for (UserLoginInformation.Type type : UserLoginInformation.Type.values()) {
                // A missing key yields null, which is passed to decrypt as is. An exception stops
                // filling, leaving later types unset, and the partly filled object is still
                // returned.
                String value = pref.getString(type.name(), null);
                // 暗号解除
                value = UtilEncrypt.decrypt(context, value);
                info.hash.put(type, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * With no types given nothing is removed and an empty edit is applied.
     */
    public static void del(Context context, UserLoginInformation.Type... types) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (UserLoginInformation.Type type : types) {
            editor.remove(type.name());
        }
        editor.apply();
    }

    /**
     * Removes the key of every Type, which ManagerExitApp.startLogout relies on to forget the
     * login.
     */
    public static void del(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (UserLoginInformation.Type type : UserLoginInformation.Type.values()) {
            editor.remove(type.name());
        }
        editor.apply();
    }
}
