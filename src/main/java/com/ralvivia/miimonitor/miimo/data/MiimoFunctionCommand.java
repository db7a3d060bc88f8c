/*
 * Builds ready-made requests that each carry one fixed 8-byte CAN frame addressed to the ECU,
 * wrapped in a 0xD2 send request. Each create method returns a new one-element list, and
 * sendMonthTimerRecalc posts that list straight to the shared MiimoBus.
 */
package com.ralvivia.miimonitor.miimo.data;

import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;

import java.util.ArrayList;

public class MiimoFunctionCommand {
    /**
     * Each payload is exactly 8 bytes, matching the length 8 passed to WipDataCanMessage in the
     * create methods.
     */
    public static final byte[] MONTH_TIMER_RECALC = new byte[]{0x40, 0x00 , 0x00 , 0x00 , 0x00 , 0x00 , 0x00 , 0x3A};
    public static final byte[] CMD_CALIBRATE_HEIGHT = new byte[]{0x40, 0x00 , 0x00 , 0x00 , 0x00 , 0x00 , 0x00 , (byte)0x85};
    public static final byte[] GET_MODEL_CODE = new byte[]{0x01, 0x00 , 0x00 , 0x00 , 0x00 , 0x00 , 0x00 , 0x00};

    public static ArrayList<MiimoRequest> createMonthTimerRecalc() {
        ArrayList<MiimoRequest> canMessages = new ArrayList<>();
        // The (byte)8 argument is the data length and must agree with the 8-byte payload.
        WipDataCanMessage canMessage = new WipDataCanMessage(MiimoCanData.CANID.ECU , (byte)8 , false , MONTH_TIMER_RECALC);
        MiimoRequest sendMessage = MiimoRequest.request0xd2(canMessage);
        // A list is returned even for one request, so callers can post it as is or append more
        // requests before posting.
        canMessages.add(sendMessage);
        return  canMessages;
    }

    public static void sendMonthTimerRecalc() {
        // Posts the whole list as a single event rather than the lone request inside it.
        MiimoBus.get().post(createMonthTimerRecalc());
    }

    public static ArrayList<MiimoRequest> createCalibrateHeight() {
        ArrayList<MiimoRequest> canMessages = new ArrayList<>();
        WipDataCanMessage canMessage = new WipDataCanMessage(MiimoCanData.CANID.ECU , (byte)8 , false , CMD_CALIBRATE_HEIGHT);
        MiimoRequest sendMessage = MiimoRequest.request0xd2(canMessage);
        canMessages.add(sendMessage);
        return  canMessages;
    }

    public static ArrayList<MiimoRequest> createGetModelCode() {
        ArrayList<MiimoRequest> canMessages = new ArrayList<>();
        WipDataCanMessage canMessage = new WipDataCanMessage(MiimoCanData.CANID.ECU , (byte)8 , false , GET_MODEL_CODE);
        MiimoRequest sendMessage = MiimoRequest.request0xd2(canMessage);
        canMessages.add(sendMessage);
        return  canMessages;
    }
}
