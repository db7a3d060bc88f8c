package com.ralvivia.miimonitor.fragment.settings2.download;

/**
 * Obfuscates files exchanged with the cloud server (settings, history, repro results and firmware)
 * by XOR with a fixed key. The same call encrypts and decrypts.
 */
public class UtilXorEncrypt {

    /**
     * Repeated over the data: byte i is XORed with KEY[i % KEY.length].
     */
    private static final byte[] KEY = {
            (byte) 0x4D, (byte) 0x69, (byte) 0x69, (byte) 0x4D,
            (byte) 0x6F, (byte) 0x6E, (byte) 0x69, (byte) 0x74,
            (byte) 0x6F, (byte) 0x72, (byte) 0x5A, (byte) 0xA5,
            (byte) 0x3C, (byte) 0xC3, (byte) 0x96, (byte) 0x0F};

    /**
     * Returns a new array of the same length; the argument is not changed. Applying it twice gives
     * the original bytes back. null (for example a download that could not be read) gives an empty
     * array.
     */
    public static byte[] endecrypt(byte[] data) {
        if (data == null) {
            return new byte[0];
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return result;
    }
}
