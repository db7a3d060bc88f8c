package com.ralvivia.miimonitor.fragment.settings2.history;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManagerForRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DTC履歴の取得
 * <p>
 * Reads the DTC snapshot (the MiimoCanPageTable.DtcHistory signals, CAN id 0x7B1) of each fault
 * slot asked for, one slot after the other. The pages are read with the usual page read, with the
 * fault slot number (1..50) in byte 6: {@code 04 00 PP 00 B1 27 NN 00}; the mower answers with the
 * page of that slot's snapshot. The owner passes every WipCommunicationEvent to onEvent; progress
 * (slots done) and the end are posted on MiimoBus.
 */
public class DtcHistoryManager {

    /**
     * Index of the request data byte that carries the fault slot number.
     */
    private static final int DATA_IDX_SLOT = 6;

    /**
     * DTC values of one fault.
     */
    public static class DtcInfo {
        @NonNull
        public HashMap<MiimoCanPageTable.DtcHistory, Integer> hash = new HashMap<>();
    }

    /**
     * One entry per fault slot asked for, keyed by the slot number.
     */
    public static class PostOnFinish {
        @NonNull
        public HashMap<Integer, DtcInfo> hash;

        public PostOnFinish(@NonNull HashMap<Integer, DtcInfo> hash) {
            this.hash = hash;
        }
    }

    /**
     * Number of slots read so far (at most 50).
     */
    public static class PostOnProgress {
        public int progress;

        public PostOnProgress(int progress) {
            this.progress = progress;
        }
    }

    private final ArrayList<Integer> mIndices = new ArrayList<>();
    private final HashMap<Integer, DtcInfo> mHash = new HashMap<>();
    private int mPosition;
    /**
     * Pages of the slot being read; null when no gathering is running.
     */
    @Nullable
    private MiimoCanManagerForRequest mReceiver;

    /**
     * An empty list finishes at once with an empty result.
     */
    public void requestGather(List<Integer> faultIndices) {
        mIndices.clear();
        mHash.clear();
        if (faultIndices != null) {
            mIndices.addAll(faultIndices);
        }
        mPosition = 0;
        requestNext();
    }

    private void requestNext() {
        if (mPosition >= mIndices.size()) {
            mReceiver = null;
            MiimoBus.get().post(new PostOnFinish(new HashMap<>(mHash)));
            return;
        }

        mReceiver = new MiimoCanManagerForRequest();
        MiimoBus.get().post(MiimoRequest.request0xd2(createRequests(mIndices.get(mPosition))));
    }

    /**
     * Page reads of the DtcHistory table with the slot number in byte 6.
     */
    private static ArrayList<WipDataCanMessage> createRequests(int slot) {
        ArrayList<WipDataCanMessage> result = new ArrayList<>();
        for (WipDataCanMessage m : MiimoCanManager.getCanDataForGetStatus(MiimoCanPageTable.DtcHistory.values())) {
            byte[] data = m.getData();
            data[DATA_IDX_SLOT] = (byte) slot;
            result.add(new WipDataCanMessage(m.getCanId(), (byte) m.getDlc(), m.getFormat() != 0, data));
        }
        return result;
    }

    public void onEvent(WipCommunicationEvent event) {
        if (mReceiver == null) return;

        WipDataCanMessage can = OperationHistoryManager.getCanReply(event);
        if (can == null) return;
        // Only replies to this slot's requests: a late reply for another slot would mix two
        // snapshots.
        WipDataCanMessage request = OperationHistoryManager.getCanRequest(event);
        int slot = mIndices.get(mPosition);
        if (request == null || (request.getData()[DATA_IDX_SLOT] & 0xFF) != slot) return;
        if (can.getCanId() != MiimoCanPageTable.DtcHistory.values()[0].getSig().id) return;

        mReceiver.putCanValue(can);
        if (!mReceiver.checkLoaded(MiimoCanPageTable.DtcHistory.values())) return;

        // The table holds the snapshot of this slot until the next one is read.
        mReceiver.saveCanValue();
        DtcInfo info = new DtcInfo();
        for (MiimoCanPageTable.DtcHistory dtc : MiimoCanPageTable.DtcHistory.values()) {
            info.hash.put(dtc, dtc.getVal());
        }
        mHash.put(slot, info);

        mPosition++;
        MiimoBus.get().post(new PostOnProgress(mPosition));
        requestNext();
    }
}
