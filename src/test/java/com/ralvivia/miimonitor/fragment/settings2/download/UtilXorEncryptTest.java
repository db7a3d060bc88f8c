package com.ralvivia.miimonitor.fragment.settings2.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The cloud-file obfuscation: one call hides the bytes, the second restores them. */
public class UtilXorEncryptTest {

    @Test
    public void secondPassRestoresWhatTheFirstChangedThroughout() {
        byte[] plain = "<HistoryInformation><Header><Platform>Android</Platform></Header></HistoryInformation>"
                .getBytes(StandardCharsets.UTF_8);
        byte[] copy = plain.clone();

        byte[] coded = UtilXorEncrypt.endecrypt(plain);

        assertArrayEquals("argument untouched", copy, plain);
        assertEquals(plain.length, coded.length);
        // Past the first 16 bytes too, so a key applied only once over the start would fail.
        assertFalse(Arrays.equals(Arrays.copyOfRange(plain, 0, 16), Arrays.copyOfRange(coded, 0, 16)));
        assertFalse(Arrays.equals(Arrays.copyOfRange(plain, 16, plain.length), Arrays.copyOfRange(coded, 16, coded.length)));
        assertArrayEquals(plain, UtilXorEncrypt.endecrypt(coded));
    }
}
