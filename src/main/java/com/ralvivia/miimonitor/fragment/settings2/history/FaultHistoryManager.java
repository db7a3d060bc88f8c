package com.ralvivia.miimonitor.fragment.settings2.history;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 故障履歴の取得
 * <p>
 * Reads the fault history (the last SLOT_NUM faults) from the mower. The history is a byte table
 * of PAGE_NUM pages of CAN id CAN_ID (0x605), pages 1..75, read with the usual page read
 * ({@code 04 00 PP 00 05 26 00 00}). Bytes 1..7 of the pages, in page order, make a 525-byte table;
 * slot n (1..50) is the SLOT_SIZE bytes from offset (n - 1) * SLOT_SIZE:
 * <pre>
 * [0]    status: number of occurrences; 0x00 or 0xFF = empty slot
 * [1..3] fault code, 24 bits big-endian (the warning id, for example 0x03A107)
 * [4]    year - 2000
 * [5]    month 1..12
 * [6]    day 1..31
 * [7]    hour 0..23
 * [8]    minute 0..59
 * [9]    reserved
 * </pre>
 * The owner passes every WipCommunicationEvent to onEvent; progress (0..PAGE_NUM) and the end are
 * posted on MiimoBus.
 */
public class FaultHistoryManager {

    public static final int CAN_ID = 0x605;
    public static final int PAGE_NUM = 75;
    public static final int SLOT_NUM = 50;
    public static final int SLOT_SIZE = 10;
    /**
     * Bytes 1..7 of each page; byte 0 is the page number.
     */
    private static final int PAGE_DATA_SIZE = 7;

    /**
     * Keys 1..SLOT_NUM, one entry per slot; empty slots have status -1.
     */
    public static class OnFinish {
        @NonNull
        public HashMap<Integer, FaultInfo> hash;

        public OnFinish(@NonNull HashMap<Integer, FaultInfo> hash) {
            this.hash = hash;
        }
    }

    /**
     * Number of pages received so far (0..PAGE_NUM).
     */
    public static class OnProgress {
        public int progress;

        public OnProgress(int progress) {
            this.progress = progress;
        }
    }

    /**
     * One fault of the history.
     */
    public static class FaultInfo {

        public enum DayFormat {
            /** 2019/05/04 13:05 */
            yyyyMMdd_HHmm("%1$04d/%2$02d/%3$02d %4$02d:%5$02d"),
            /** 04/05/2019 */
            ddMMyyyy("%3$02d/%2$02d/%1$04d"),
            /** 2019/05/04 */
            yyyyMMdd("%1$04d/%2$02d/%3$02d");

            private final String format;

            DayFormat(String format) {
                this.format = format;
            }
        }

        /**
         * Status byte of the slot (number of occurrences), or -1 when the slot holds no fault.
         */
        public int status = -1;
        /**
         * Warning id of the fault.
         */
        public int code;
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;

        /**
         * Reads one slot of the table from offset.
         */
        FaultInfo(byte[] table, int offset) {
            int statusByte = table[offset] & 0xFF;
            status = (statusByte == 0x00 || statusByte == 0xFF) ? -1 : statusByte;
            code = ((table[offset + 1] & 0xFF) << 16) | ((table[offset + 2] & 0xFF) << 8) | (table[offset + 3] & 0xFF);
            year = 2000 + (table[offset + 4] & 0xFF);
            month = table[offset + 5] & 0xFF;
            day = table[offset + 6] & 0xFF;
            hour = table[offset + 7] & 0xFF;
            minute = table[offset + 8] & 0xFF;
        }

        /**
         * The fault code as 5 hex digits, for example "3A107"; empty for an empty slot.
         */
        public String getErrorCode() {
            if (status == -1) return "";
            return String.format(Locale.US, "%05X", code);
        }

        /**
         * Time of the fault in the given format; empty for an empty slot.
         */
        public String getTime(DayFormat format) {
            if (status == -1) return "";
            return String.format(Locale.US, format.format, year, month, day, hour, minute);
        }
    }

    /**
     * Null when no gathering is running, so late replies are dropped.
     */
    @Nullable
    private byte[][] mPages;
    private int mReceivedNum;

    public void requestGather() {
        mPages = new byte[PAGE_NUM + 1][];
        mReceivedNum = 0;

        ArrayList<WipDataCanMessage> messages = new ArrayList<>();
        for (int page = 1; page <= PAGE_NUM; page++) {
            messages.add(MiimoCanManager.createStatusReadMessage(
                    new MiimoCanPageTable.SignalData(CAN_ID, page, 0, 0, 0)));
        }
        MiimoBus.get().post(MiimoRequest.request0xd2(messages));
    }

    public void onEvent(WipCommunicationEvent event) {
        if (mPages == null) return;

        WipDataCanMessage can = OperationHistoryManager.getCanReply(event);
        if (can == null) return;
        if (can.getCanId() != CAN_ID) return;

        byte[] data = can.getData();
        int page = data[0] & 0xFF;
        if (page < 1 || page > PAGE_NUM) return;

        if (mPages[page] == null) {
            mReceivedNum++;
            MiimoBus.get().post(new OnProgress(mReceivedNum));
        }
        mPages[page] = data;

        if (mReceivedNum >= PAGE_NUM) {
            HashMap<Integer, FaultInfo> hash = parse(mPages);
            mPages = null;
            MiimoBus.get().post(new OnFinish(hash));
        }
    }

    private static HashMap<Integer, FaultInfo> parse(byte[][] pages) {
        byte[] table = new byte[PAGE_NUM * PAGE_DATA_SIZE];
        for (int page = 1; page <= PAGE_NUM; page++) {
            System.arraycopy(pages[page], 1, table, (page - 1) * PAGE_DATA_SIZE, PAGE_DATA_SIZE);
        }

        HashMap<Integer, FaultInfo> hash = new HashMap<>();
        for (int slot = 1; slot <= SLOT_NUM; slot++) {
            hash.put(slot, new FaultInfo(table, (slot - 1) * SLOT_SIZE));
        }
        return hash;
    }
}
