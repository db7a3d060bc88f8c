package com.ralvivia.miimonitor.fragment.settings2.history;

import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManagerForRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 稼働履歴の取得
 * <p>
 * Reads the operation history pages (MiimoCanPageTable.OperationHistory, plus
 * AutoCuttingHeightHistory on EU9K models) from the mower and stores them in the table, where
 * MyOpeHistoryXml reads them. The owner registers itself on MiimoBus and passes every
 * WipCommunicationEvent to onEvent; progress and the end are posted on MiimoBus.
 */
public class OperationHistoryManager {

    /**
     * The table values are stored when this is posted.
     */
    public static class OnFinish {
    }

    /**
     * Number of pages received so far; one per request sent.
     */
    public static class OnProgress {
        public int progress;

        public OnProgress(int progress) {
            this.progress = progress;
        }
    }

    /**
     * Null when no gathering is running, so late replies are dropped.
     */
    @Nullable
    private MiimoCanManagerForRequest mReceiver;
    private final List<MiimoCanPageTable.SignalEnumInterface> mSignals = new ArrayList<>();
    /**
     * Pages already counted, as (id << 8 | page), so a page answered twice counts once.
     */
    private final HashSet<Integer> mReceivedPages = new HashSet<>();
    private final HashSet<Integer> mCanIds = new HashSet<>();

    /**
     * Sends one page read per page of the history tables. The requests are built per table, as
     * the progress dialog counts them.
     */
    public void requestGather() {
        mReceiver = new MiimoCanManagerForRequest();
        mSignals.clear();
        mReceivedPages.clear();
        mCanIds.clear();

        ArrayList<MiimoRequest> requests = new ArrayList<>();
        addTable(requests, MiimoCanPageTable.OperationHistory.values());
        if (MiimoCanPageTable.DataCluster.isEU9K()) {
            addTable(requests, MiimoCanPageTable.AutoCuttingHeightHistory.values());
        }

        MiimoBus.get().post(requests);
    }

    private void addTable(ArrayList<MiimoRequest> requests, MiimoCanPageTable.SignalEnumInterface[] signals) {
        mSignals.addAll(Arrays.asList(signals));
        for (MiimoCanPageTable.SignalEnumInterface sig : signals) {
            mCanIds.add(sig.getSig().id);
        }
        requests.addAll(MiimoRequest.request0xd2(MiimoCanManager.getCanDataForGetStatus(signals)));
    }

    public void onEvent(WipCommunicationEvent event) {
        if (mReceiver == null) return;

        WipDataCanMessage can = getCanReply(event);
        if (can == null) return;
        if (!mCanIds.contains(can.getCanId())) return;

        mReceiver.putCanValue(can);
        int key = (can.getCanId() << 8) | (can.getData()[0] & 0xFF);
        if (mReceivedPages.add(key)) {
            MiimoBus.get().post(new OnProgress(mReceivedPages.size()));
        }

        if (mReceiver.checkLoaded(mSignals)) {
            mReceiver.saveCanValue();
            mReceiver = null;
            MiimoBus.get().post(new OnFinish());
        }
    }

    /**
     * The CAN frame of a successful D2 reply, or null for anything else.
     */
    @Nullable
    static WipDataCanMessage getCanReply(WipCommunicationEvent event) {
        if (event.getResult() != WipCommunicationEvent.Result.RESULT_OK) return null;
        WipDataBasicPacket packet = event.getResponsePacket();
        if (packet == null) return null;
        if (packet.getCommand() != MiimoCommand.D2_SEND_CAN_MESSAGE) return null;

        MiimoResponse.Res0xd2 res = MiimoResponse.Res0xd2.newInstance(packet.getByteArrayData());
        if (res == null) return null;
        return res.can;
    }

    /**
     * The CAN frame of the D2 request an event answers, or null when it is not a D2 request.
     */
    @Nullable
    static WipDataCanMessage getCanRequest(WipCommunicationEvent event) {
        WipDataBasicPacket packet = event.getRequestPacket();
        if (packet == null) return null;
        if (packet.getCommand() != MiimoCommand.D2_SEND_CAN_MESSAGE) return null;

        byte[] data = packet.getByteArrayData();
        if (data == null || data.length < 14) return null;
        WipDataCanMessage can = new WipDataCanMessage();
        can.wrap(data);
        return can;
    }
}
