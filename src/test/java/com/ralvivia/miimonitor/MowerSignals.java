package com.ralvivia.miimonitor;

import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import standin.mower.Mower;

/** Reads the mower stand-in's pages as signals, for the job tests. */
public final class MowerSignals {

    private MowerSignals() {
    }

    /** The value the mower holds for a signal, decoded from its page as the table places it. */
    public static int value(Mower mower, MiimoCanPageTable.SignalEnumInterface signal) {
        MiimoCanPageTable.SignalData s = signal.getSig();
        byte[] page = mower.getPage(s.id, s.page);
        if (s.bitLength < 8) {
            return (page[s.byteIdx] >> s.msbBit) & ((1 << s.bitLength) - 1);
        }
        int v = 0;
        for (int i = 0; i < s.bitLength / 8; i++) {
            v = (v << 8) | (page[s.byteIdx + i] & 0xFF);
        }
        return v;
    }
}
