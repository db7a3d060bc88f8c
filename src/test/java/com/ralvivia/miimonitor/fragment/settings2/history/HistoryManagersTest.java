/*
 * Tests the operation, fault and DTC history managers against a FakeMower whose CAN pages the test
 * fills in first. Each manager's requestGather posts requests on MiimoBus, and BusListener queues
 * them in sent. answerAll hands each queued request to the mower and passes the reply event to the
 * manager's onEvent, which can post more requests, until the queue is empty. The manager's finish
 * event lands in finished, and the XML exporters then build the values a dealer export would
 * contain. The fault test chains two managers: the slots the fault gather reports as used become
 * the slot list for the DTC gather.
 */
package com.ralvivia.miimonitor.fragment.settings2.history;

import static org.junit.Assert.assertEquals;

import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.data.FakeMower;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.utility.xml.MyDtcHistoryXml;
import com.ralvivia.miimonitor.utility.xml.MyOpeHistoryXml;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

/**
 * The history managers driven as FragmentHelpContactDealer2 drives them: requests posted on
 * MiimoBus are answered by a mower, every reply event goes to the manager's onEvent, and the
 * finish event's data is what MyOpeHistoryXml / MyDtcHistoryXml export.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryManagersTest {

    /**
     * Holds the pages a test writes before gathering, answers each request from them, and records
     * every read in reads, which the DTC test inspects.
     */
    private final FakeMower mower = new FakeMower();
    /**
     * First-in first-out, so requests are answered in posting order, and follow-up requests that
     * onEvent posts while a reply is handled join the tail of the same drain.
     */
    private final ArrayDeque<MiimoRequest> sent = new ArrayDeque<>();
    /**
     * Collects the finish event of whichever manager ran; onlyFinish expects exactly one per
     * gather.
     */
    private final List<Object> finished = new ArrayList<>();

    public class BusListener {
        /**
         * Otto picks a handler by the posted object's class, so a batch posted as an ArrayList
         * arrives here and a single request at onRequest; an element that is not a MiimoRequest
         * fails the cast.
         */
        @Subscribe
        public void onRequests(ArrayList<?> requests) {
            for (Object r : requests) sent.add((MiimoRequest) r);
        }

        @Subscribe
        public void onRequest(MiimoRequest request) {
            sent.add(request);
        }

        @Subscribe
        public void onOperation(OperationHistoryManager.OnFinish f) {
            finished.add(f);
        }

        @Subscribe
        public void onFault(FaultHistoryManager.OnFinish f) {
            finished.add(f);
        }

        @Subscribe
        public void onDtc(DtcHistoryManager.PostOnFinish f) {
            finished.add(f);
        }
    }

    /**
     * One instance, so tearDown unregisters exactly the object setUp registered.
     */
    private final BusListener listener = new BusListener();

    @Before
    public void setUp() {
        // Reinitialises the page table before the listener starts seeing traffic, so each test
        // reads only what it wrote into the mower.
        MiimoCanPageTable.init();
        MiimoBus.get().register(listener);
    }

    @After
    public void tearDown() {
        // Unregistered and the table reinitialised again, so posts and values from this test do
        // not reach the next one.
        MiimoBus.get().unregister(listener);
        MiimoCanPageTable.init();
    }

    /** Answers every posted request, passing each reply event to the manager, until none is left. */
    private void answerAll(Consumer<WipCommunicationEvent> manager) {
        while (!sent.isEmpty()) manager.accept(mower.answer(sent.poll()));
    }

    /**
     * Fails unless exactly one finish event arrived, and fails with ClassCastException if it came
     * from another manager; clearing the list lets a second gather in the same test be checked the
     * same way.
     */
    private <T> T onlyFinish(Class<T> type) {
        assertEquals(1, finished.size());
        T f = type.cast(finished.get(0));
        finished.clear();
        return f;
    }

    /**
     * Writes v big-endian across two bytes, for example 1234 = 0x04D2 gives page[idx] = 0x04 and
     * page[idx + 1] = 0xD2; bits above 16 are dropped.
     */
    private static void put16(byte[] page, int idx, int v) {
        page[idx] = (byte) (v >> 8);
        page[idx + 1] = (byte) v;
    }

    @Test
    public void operationHistoryPagesReachTheExportedTotals() {
        // Hours take two bytes (1 and 2) and minutes the single byte 3 of page 0x10.
        put16(mower.page(0x604, 0x10), 1, 1234);   // operation_h
        mower.page(0x604, 0x10)[3] = 56;          // operation_m
        put16(mower.page(0x604, 0x17), 1, 300);    // count_lift
        put16(mower.page(0x604, 0x32), 1, 95);     // cutting_num3

        OperationHistoryManager manager = new OperationHistoryManager();
        manager.requestGather();
        answerAll(manager::onEvent);
        // setData below takes no argument, so the exporter reads what the gather stored rather
        // than the event; the event only proves the gather ended.
        onlyFinish(OperationHistoryManager.OnFinish.class);

        MyOpeHistoryXml.OperatingHistoryVP9A xml = new MyOpeHistoryXml.OperatingHistoryVP9A().setData();
        assertEquals("1234", xml.OperatingHistory.TotalOperationTime.Hour);
        assertEquals("56", xml.OperatingHistory.TotalOperationTime.Min);
        assertEquals("300", xml.ActivationCount.LiftSensor);
        // Index 2 is the third time band, the one page 0x32 feeds.
        assertEquals("95", xml.WorkHistory.timeInfo.get(2).Cutting);
    }

    /**
     * The ten bytes of a slot come back in the export as code and date: 0x03, 0xA1, 0x07 as
     * "3A107" and 19, 5, 4, 13, 5 as "2019/05/04 13:05".
     */
    @Test
    public void faultSlotsGetTheirDtcSnapshotAndEmptySlotsStayEmpty() {
        // Slot n = 10 bytes at (n - 1) * 10 of bytes 1..7 of pages 1..75 of 0x605.
        byte[] table = new byte[75 * 7];
        byte[] slot1 = {1, 0x03, (byte) 0xA1, 0x07, 19, 5, 4, 13, 5, 0};
        byte[] slot3 = {2, 0x03, (byte) 0xA1, 0x10, 20, 12, 31, 23, 59, 0};
        System.arraycopy(slot1, 0, table, 0, 10);
        // Slot 2 all 0xFF must come back with status -1 and no error code, and slot 3 after it
        // checks that one erased slot does not end the scan.
        Arrays.fill(table, 10, 20, (byte) 0xFF); // slot 2 erased
        System.arraycopy(slot3, 0, table, 20, 10);
        // Spreads the 525-byte table seven bytes per page into bytes 1..7, so table offset o lands
        // on page o / 7 + 1, byte o % 7 + 1; slot 3 at offset 20 starts at page 3 byte 7 and ends
        // at page 5 byte 2.
        for (int p = 1; p <= 75; p++) System.arraycopy(table, (p - 1) * 7, mower.page(0x605, p), 1, 7);
        // DTC snapshots (0x7B1) per slot: work_mode page 1 byte 1, battery_cyc page 2 bytes 5-6.
        mower.page(0x7B1, 0x01, 1)[1] = 2;
        // The third argument of page selects the slot, here slot 1; slot 3 gets a work mode only.
        put16(mower.page(0x7B1, 0x02, 1), 5, 321);
        mower.page(0x7B1, 0x01, 3)[1] = 5;

        FaultHistoryManager faults = new FaultHistoryManager();
        faults.requestGather();
        answerAll(faults::onEvent);
        FaultHistoryManager.OnFinish faultEnd = onlyFinish(FaultHistoryManager.OnFinish.class);

        FaultHistoryManager.FaultInfo empty = faultEnd.hash.get(2);
        assertEquals(-1, empty.status);
        assertEquals("", empty.getErrorCode());
        List<Integer> indices = new ArrayList<>();
        // Builds the used-slot list the way a caller would: a slot missing from the map or with
        // status -1 is left out, giving [1, 3].
        for (int i = 1; i <= 50; i++) {
            FaultHistoryManager.FaultInfo info = faultEnd.hash.get(i);
            if (info != null && info.status != -1) indices.add(i);
        }
        assertEquals(Arrays.asList(1, 3), indices);

        DtcHistoryManager dtcs = new DtcHistoryManager();
        // Only the listed slots are requested, and each slot's pages are answered from the
        // snapshot stored for that slot.
        dtcs.requestGather(indices);
        answerAll(dtcs::onEvent);
        DtcHistoryManager.PostOnFinish dtcEnd = onlyFinish(DtcHistoryManager.PostOnFinish.class);
        HashSet<Integer> dtcSlotsRead = new HashSet<>();
        // Each recorded read is an int array whose first element is the address and third the
        // slot; the set must equal {1, 3}, so the erased slot 2 was never read and no listed slot
        // was skipped.
        for (int[] r : mower.reads) if (r[0] == 0x7B1) dtcSlotsRead.add(r[2]);
        assertEquals(new HashSet<>(indices), dtcSlotsRead);

        MyDtcHistoryXml.DTCHistoryVP9A xml = new MyDtcHistoryXml.DTCHistoryVP9A()
                .setData(faultEnd.hash, dtcEnd.hash, RuntimeEnvironment.getApplication());
        // The erased slot produces no entry, and entries follow slot order, so index 1 holds slot
        // 3.
        assertEquals(2, xml.DTCInfo.size());
        MyDtcHistoryXml.DTCHistoryVP9A.MmxDtc first = xml.DTCInfo.get(0);
        assertEquals(1, first.ID);
        assertEquals("3A107", first.Code);
        assertEquals("2019/05/04 13:05", first.Date);
        assertEquals("2", first.WorkMode);
        assertEquals("321", first.BatteryChargeCycle);
        MyDtcHistoryXml.DTCHistoryVP9A.MmxDtc third = xml.DTCInfo.get(1);
        assertEquals(3, third.ID);
        assertEquals("3A110", third.Code);
        assertEquals("2020/12/31 23:59", third.Date);
        assertEquals("5", third.WorkMode);
    }
}
