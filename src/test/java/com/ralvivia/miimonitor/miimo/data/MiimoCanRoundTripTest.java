/*
 * Writes one signal through MiimoCanManager.Builder, lets FakeMower apply the frames to its stored
 * pages, then reads the page back through MiimoCanManagerForRequest and checks the decoded table
 * value. The table is static, so it is reset before each test. Before each read, the value is set
 * to one the reply must overwrite. Each test first pins the signal's width and byte index, so a
 * table change fails with a clear message before the frame bytes are compared.
 */
package com.ralvivia.miimonitor.miimo.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.AutoMode;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.Garden;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.Homing;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.SignalData;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.SignalEnumInterface;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * A value written with MiimoCanManager.Builder, applied by a mower to the bytes its mask names,
 * comes back unchanged when that page is read the way ActivityReload reads it
 * (MiimoCanManagerForRequest.putCanValue of each D2 reply, then saveCanValue).
 */
public class MiimoCanRoundTripTest {

    private final FakeMower mower = new FakeMower();

    @Before
    public void clearTable() {
        MiimoCanPageTable.init();
    }

    /** Builder.put, save, create as the setting screens do; sends the frames; returns their CAN data. */
    private ArrayList<byte[]> write(SignalEnumInterface sig, int value) {
        MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
        builder.put(sig, value);
        builder.save();
        ArrayList<WipDataCanMessage> frames = builder.create();
        ArrayList<byte[]> data = new ArrayList<>();
        for (WipDataCanMessage m : frames) data.add(m.getData());
        // The mower answers each request at once; the returned events are not needed for a write.
        for (MiimoRequest r : MiimoRequest.request0xd2(frames)) mower.answer(r);
        return data;
    }

    /** Page reads of the signals' pages, replies cached and decoded into the table. */
    private void read(SignalEnumInterface... sigs) {
        MiimoCanManagerForRequest receiver = new MiimoCanManagerForRequest();
        for (MiimoRequest r : MiimoRequest.request0xd2(MiimoCanManager.getCanDataForGetStatus(sigs))) {
            WipCommunicationEvent e = mower.answer(r);
            // Each reply's CAN part is cached as it arrives, and saveCanValue runs only once all
            // of them are in.
            receiver.putCanValue(MiimoResponse.Res0xd2.newInstance(e.getResponsePacket().getByteArrayData()).can);
        }
        receiver.saveCanValue();
    }

    private static void assertWidth(SignalEnumInterface sig, int bitLength, int byteIdx) {
        SignalData s = sig.getSig();
        assertEquals(sig + " width", bitLength, s.bitLength);
        assertEquals(sig + " byte", byteIdx, s.byteIdx);
    }

    @Test
    public void eightBitValueRoundTripsAndLeavesTheNextByteAlone() {
        assertWidth(Homing.capacity_return_val, 8, 2);
        // Byte 3 of page 0x10 on id 0x601 is set beforehand; the masked write must leave it at 7.
        mower.page(0x601, 0x10)[3] = 7; // passage_width_min, the byte after it

        ArrayList<byte[]> frames = write(Homing.capacity_return_val, 0xC8);
        assertEquals(1, frames.size());
        // Mask 0x04 selects byte 2 only, so the mower stores V1 0xC8 there. Bytes 4 and 5, 0x01
        // and 0x26, give id 0x601 once bit 0x20 is cleared from 0x26.
        assertArrayEquals(bytes(0x80, 0x00, 0x10, 0x04, 0x01, 0x26, 0xC8, 0x00), frames.get(0));

        Homing.capacity_return_val.val = -1;
        read(Homing.capacity_return_val);
        assertEquals(0xC8, Homing.capacity_return_val.val);
        assertEquals(7, Homing.passage_width_min.val);
    }

    @Test
    public void sixteenBitValueRoundTripsBigEndian() {
        assertWidth(Garden.work_area, 16, 3);

        ArrayList<byte[]> frames = write(Garden.work_area, 40000);
        assertEquals(1, frames.size());
        // 40000 is 0x9C40, sent high byte first; mask 0x18 selects bytes 3 and 4, matching the
        // byte index 3 and the 16-bit width.
        assertArrayEquals(bytes(0x80, 0x00, 0x14, 0x18, 0x00, 0x26, 0x9C, 0x40), frames.get(0));

        Garden.work_area.val = -1;
        read(Garden.work_area);
        assertEquals(40000, Garden.work_area.val);
    }

    /** One day toggled: the group byte carries the days read before plus the new one. */
    @Test
    public void synthesisGroupWritesWholeByteOfStoredAndNewBits() {
        EnumSet<AutoMode> days = EnumSet.range(AutoMode.automode_edge_cut_mon, AutoMode.automode_edge_cut_sun);
        for (AutoMode day : days) assertWidth(day, 1, 3);
        assertWidth(MiimoCanPageTable.Synthesis.auto_edge_cut_week, 8, 3);
        mower.page(0x601, 0x12)[3] = 0x41; // Monday and Sunday
        // This first read loads the stored days, which the write has to merge into the group byte.
        read(AutoMode.automode_edge_cut_mon);

        ArrayList<byte[]> frames = write(AutoMode.automode_edge_cut_wed, 1);
        assertEquals(1, frames.size());
        // The byte read was 0x41; turning on Wednesday adds bit 2, so the single frame (mask 0x08,
        // byte 3) carries 0x45, not 0x04 alone.
        assertArrayEquals(bytes(0x80, 0x00, 0x12, 0x08, 0x01, 0x26, 0x45, 0x00), frames.get(0));

        // 9 is no bit value, so each day passes only if the read overwrites it.
        for (AutoMode day : days) day.val = 9;
        read(AutoMode.automode_edge_cut_mon);
        EnumSet<AutoMode> on = EnumSet.of(AutoMode.automode_edge_cut_mon, AutoMode.automode_edge_cut_wed,
                AutoMode.automode_edge_cut_sun);
        for (AutoMode day : days) assertEquals(day.name(), on.contains(day) ? 1 : 0, day.val);
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }
}
