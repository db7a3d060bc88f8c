/*
 * Builds every read request the reload sends and decodes each one's CAN data back to an (id, page)
 * pair. Each request must be a page read (first data byte 0x04) to CAN id 0x7C0, and no (id, page)
 * may be requested twice. It then finds, by reflection, every signal enum nested in
 * MiimoCanPageTable and checks that each signal's page is among those read.
 */
package com.ralvivia.miimonitor.miimo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.SignalData;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.SignalEnumInterface;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** The reload after connect (ActivityReload) reads every page any table signal lives on. */
public class MiimoCanPageTableReloadTest {

    @Test
    public void reloadReadsThePageOfEverySignalOnceEach() {
        ArrayList<MiimoRequest> requests = MiimoPacketMap.createAllReadPackets();
        Set<List<Integer>> read = new HashSet<>();
        for (MiimoRequest r : requests) {
            ByteBuffer dat = ByteBuffer.wrap(r.getByteArrayData());
            assertEquals(0x7C0, dat.getInt());
            dat.getShort(); // DLC, FMT
            byte[] d = new byte[8];
            dat.get(d);
            assertEquals(0x04, d[0]);
            // The id is rebuilt with bit 0x20 of the high byte cleared, the same way FakeMower
            // decodes it; byte 6 is not part of the key.
            read.add(Arrays.asList(((d[5] & 0xFF & ~0x20) << 8) | (d[4] & 0xFF), d[2] & 0xFF));
        }
        // The sizes are equal only if no two requests share an (id, page).
        assertEquals("one read per (id, page)", requests.size(), read.size());

        List<Class<?>> enums = new ArrayList<>();
        collectSignalEnums(MiimoCanPageTable.class, enums);
        // Guards the reflective walk: if it found none of these nested enums, the page check below
        // would pass with nothing to check.
        assertTrue("found " + enums, enums.contains(MiimoCanPageTable.DtcHistory.class)
                && enums.contains(MiimoCanPageTable.Synthesis.class));

        // (id, page) never read -> the first constant living there
        Map<String, String> missing = new TreeMap<>();
        for (Class<?> e : enums) {
            for (Object c : e.getEnumConstants()) {
                SignalData s = ((SignalEnumInterface) c).getSig();
                if (!read.contains(Arrays.asList(s.id, s.page))) {
                    // The TreeMap keeps the failure message sorted, and putIfAbsent names only the
                    // first constant found on each missing page.
                    missing.putIfAbsent(String.format("%X/%02X", s.id, s.page), e.getSimpleName() + "." + c);
                }
            }
        }
        assertTrue("pages not read: " + missing, missing.isEmpty());
    }

    private static void collectSignalEnums(Class<?> owner, List<Class<?>> out) {
        for (Class<?> c : owner.getDeclaredClasses()) {
            if (c.isEnum() && SignalEnumInterface.class.isAssignableFrom(c)) out.add(c);
            collectSignalEnums(c, out);
        }
    }
}
