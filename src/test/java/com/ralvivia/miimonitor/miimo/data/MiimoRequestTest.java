/*
 * Checks that request0xd8 puts the PIN 123 into data bytes 3 to 6 as the ASCII text 0123, padded
 * with a leading zero to four digits.
 */
package com.ralvivia.miimonitor.miimo.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Requests whose data the mower reads as text. */
public class MiimoRequestTest {

    @Test
    public void pinCodeIsSentAsItsFourDigitsWithLeadingZeros() {
        byte[] data = MiimoRequest.request0xd8(false, 123).getByteArrayData();
        assertEquals("0123", new String(Arrays.copyOfRange(data, 3, 7), StandardCharsets.US_ASCII));
    }
}
