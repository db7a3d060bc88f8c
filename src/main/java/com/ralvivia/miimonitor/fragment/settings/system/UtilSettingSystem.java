/*
 * Holds a format check shared by the PIN entry and PIN setting screens.
 */
package com.ralvivia.miimonitor.fragment.settings.system;

import android.text.TextUtils;

/**
 * システム設定の画面のユーティリティクラス
 */
public class UtilSettingSystem {

    /**
     * PINコードが4桁の数値かチェックする
     */
    public static boolean checkPinCode(String pinCode) {
        // Accepts exactly four characters that are all digits, so "0123" passes while "123",
        // "12345" and "12a4" fail.
        return (pinCode.length() == 4 && TextUtils.isDigitsOnly(pinCode));
    }
}
