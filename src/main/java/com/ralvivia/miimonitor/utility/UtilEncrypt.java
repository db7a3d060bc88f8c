/*
 * Encrypts and decrypts string values with AES/CBC/PKCS5Padding, using a key derived from a random
 * UUID kept in the default SharedPreferences. createUUID must run before encrypt or decrypt,
 * because getSecretKeySpec returns null until the UUID is stored. encrypt saves the IV it used
 * under the "iv" preference and decrypt reads it back from there, so the two share that single
 * stored value.
 */
package com.ralvivia.miimonitor.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Base64;

import java.util.HashMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UtilEncrypt {
    private static final String AES_CBC_PKCS5PADDING = "AES/CBC/PKCS5Padding";
    private static final String AES = "AES";
    private static final String PREFKEY_IV = "iv";

    /**
     * uuid 생성
     * 없을 때만 생성 후 SharedPreferences 로 관리
     */
    public static void createUUID(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // getSimpleName yields "UUID", the same preference key that getSecretKeySpec reads.
        final String prefKeyUUID = UUID.class.getSimpleName();

        // 생성된 무작위 UUID 존재 확인
        String id = prefs.getString(prefKeyUUID, null);
        if (id == null) {
            // uuid 생성
            UUID uuid = UUID.randomUUID(); // generate random UUID
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putString(prefKeyUUID, uuid.toString());
            edit.apply();
        }
    }

    /**
     * Returns a new map with the same keys and Base64 ciphertext as values; null values are
     * skipped. With no key, or when the cipher fails, the map is empty or holds only the entries
     * finished before the failure.
     */
    public static HashMap<String, String> encrypt(Context context, HashMap<String, String> dataMap) {
        final HashMap<String, String> map = new HashMap<>();

        SecretKeySpec key = getSecretKeySpec(context);
        if (key == null)
            return map;

        try {
            Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5PADDING);
            // No IV is passed, so the cipher picks a random one and every doFinal in the loop
            // reuses it; each encrypt call stores its IV over the previous one, so decrypt always
            // uses the IV of the latest call.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            for (String k : dataMap.keySet()) {
                String data = dataMap.get(k);
                if (data != null) {
                    // getBytes uses the platform default charset, the same one new String uses in
                    // decrypt.
                    final byte[] encryptData = cipher.doFinal(data.getBytes());
                    final String encrypt = Base64.encodeToString(encryptData, Base64.DEFAULT);
                    map.put(k, encrypt);
                }
            }

            byte[] iv = cipher.getIV();
            final String ivBase64 = Base64.encodeToString(iv, Base64.DEFAULT);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putString(PREFKEY_IV, ivBase64);
            edit.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Returns the plaintext, or null when the input, the key or the stored IV is missing, or when
     * the cipher fails, for example with a wrong key or bad padding.
     */
    @Nullable
    public static String decrypt(Context context, String encrypt) {
        String sDecrypted = null;
        if (encrypt == null)
            return sDecrypted;

        // Base64.decode runs outside the try, so malformed Base64 throws IllegalArgumentException
        // to the caller instead of producing null.
        final byte[] byInput = Base64.decode(encrypt, Base64.DEFAULT);

        final SecretKeySpec key = getSecretKeySpec(context);
        if (key == null)
            return sDecrypted;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String sIV = prefs.getString(PREFKEY_IV, null);
        if (sIV == null)
            return sDecrypted;
        final byte[] iv = Base64.decode(sIV, Base64.DEFAULT);
        final IvParameterSpec ivSpec = new IvParameterSpec(iv);
        byte[] byDecrypted = null;

        try {
            Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5PADDING);
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            byDecrypted = cipher.doFinal(byInput);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (byDecrypted == null)
            return sDecrypted;

        sDecrypted = new String(byDecrypted);
        return sDecrypted;
    }

    /**
     * Turns the stored UUID string into a 256-bit AES key: its toString form is 36 ASCII
     * characters, and the first 32 bytes become the key. A stored string shorter than 32 bytes
     * makes arraycopy throw.
     */
    @Nullable
    public static SecretKeySpec getSecretKeySpec(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String prefKeyUUID = UUID.class.getSimpleName();

        // 생성된 무작위 UUID 존재 확인
        String id = prefs.getString(prefKeyUUID, null);
        if (id == null)
            return null;

        final byte[] byteData = id.getBytes();
        final byte[] keyBytes = new byte[32];
        System.arraycopy(byteData, 0, keyBytes, 0, 32);
        SecretKeySpec key = new SecretKeySpec(keyBytes, AES);
        return key;
    }
}
