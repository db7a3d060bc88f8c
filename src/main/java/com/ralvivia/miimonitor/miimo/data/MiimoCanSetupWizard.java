/*
 * Sends setup wizard calculation commands and status queries to CANID.ECU. Each is a single 8-byte
 * frame passed through MiimoRequest.request0xd2 and posted on MiimoBus. CalcRequest picks the
 * calculation and supplies the page reads that fetch its result. CalcResponse maps a reported
 * status value back to a constant.
 */
package com.ralvivia.miimonitor.miimo.data;

import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;

import java.util.ArrayList;
import java.util.Collections;

public class MiimoCanSetupWizard {

    /**
     * A null status sends nothing. Otherwise the request value goes in byte 5, so WEEKLY_SCHEDULE
     * gives 40 00 00 00 00 02 00 38.
     */
    public static void sendSetupWizardCalc(CalcRequest status) {
        if (status == null)
            return;
        byte[] contents = new byte[] {0x40, 0x00, 0x00, 0x00, 0x00, (byte)status.val, 0x00, 0x38};
        ArrayList<WipDataCanMessage> requestMessages = new ArrayList<>();
        requestMessages.add(new WipDataCanMessage(MiimoCanData.CANID.ECU, (byte) 8, false, contents));
        MiimoBus.get().post(MiimoRequest.request0xd2(requestMessages));
    }

    public static void sendSetupWizardCalcStatus() {
        // The frame is 40 38 00 00 00 00 00 00, and the loop narrows each int to a byte.
        int[] contents = new int[] {0x40, 0x38, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        byte[] tempContents = new byte[8];
        for (int i = 0; i < 8; i++) {
            tempContents[i] = (byte)contents[i];
        }

        ArrayList<WipDataCanMessage> requestMessages = new ArrayList<>();
        requestMessages.add(new WipDataCanMessage(MiimoCanData.CANID.ECU, (byte) 8, false, tempContents));
        MiimoBus.get().post(MiimoRequest.request0xd2(requestMessages));
    }

    public enum CalcRequest {
        RECOMMEND_WORK(0x01),
        WEEKLY_SCHEDULE(0x02);

        private int val;

        CalcRequest(int val) {
            this.val = val;
        }

        /**
         * Builds read frames for the pages that hold the result: recommend_work_hour, or the
         * schedule signals from getArraysOnlySetAuto. Signals that share an id and page share one
         * frame.
         */
        public ArrayList<MiimoRequest> getRequests() {
            ArrayList<MiimoCanPageTable.SignalEnumInterface> signalArrays = new ArrayList<>();
            switch (this) {
                case RECOMMEND_WORK:
                    signalArrays.add(MiimoCanPageTable.SetupWizard.recommend_work_hour);
                    break;
                case WEEKLY_SCHEDULE:
                    Collections.addAll(signalArrays, MiimoCanPageTable.Schedule.getArraysOnlySetAuto());
                    break;
            }
            ArrayList<WipDataCanMessage> requestMessages = MiimoCanManager.getCanDataForGetStatus(signalArrays.toArray(new MiimoCanPageTable.SignalEnumInterface[signalArrays.size()]));
            return MiimoRequest.request0xd2(requestMessages);
        }
    }

    public enum CalcResponse {
        COMPLETE(0x00),
        FAILURE(0x01),
        CALC(0x02),
        REJECT(0x04);

        private int val;

        CalcResponse(int val) {
            this.val = val;
        }

        @Nullable
        public static CalcResponse get(int val) {
            CalcResponse values[] = CalcResponse.values();
            for (CalcResponse iValue : values) {
                if (iValue.val == val) {
                    return iValue;
                }
            }
            return null;
        }
    }
}
