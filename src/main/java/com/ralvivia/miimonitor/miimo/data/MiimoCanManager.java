/*
 * Encodes signal writes and page reads as 8-byte CAN frames addressed to CANID.ECU. Builder
 * collects signal/value pairs. save() must run before create(), because checkSynthesis builds each
 * grouped value from the values stored in the signals, not from the map. getCanDatas then makes
 * one write frame per signal, splitting 24-bit MapSetting values into three one-byte frames.
 * getCanDataForGetStatus makes one read frame for each distinct id and page.
 */
package com.ralvivia.miimonitor.miimo.data;

import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MiimoCanManager {
    public static class Builder implements Serializable {

        /**
         * Putting the same signal twice keeps the last value, and put ignores null signals.
         */
        public HashMap<MiimoCanPageTable.SignalEnumInterface, Integer> mHash = new HashMap<>();

        public void put( MiimoCanPageTable.SignalEnumInterface sig, Integer v ) {
            if (null != sig ) {
                mHash.put(sig, v);
            }
        }

        public void putAll(HashMap<MiimoCanPageTable.SignalEnumInterface, Integer> map ) {
            if ( null != map) {
                mHash.putAll(map);
            }
        }

        public ArrayList<WipDataCanMessage> create() {
            return getCanDatas(mHash);
        }

        /**
         * Stores each pending value in its signal through setVal. create() reads these stored
         * values when it combines grouped signals.
         */
        public void save () {
            for ( MiimoCanPageTable.SignalEnumInterface k : mHash.keySet() ) {
                k.setVal(mHash.get(k));
            }
        }

    }


    /**
     * The order matters: put, then save so the stored value is current, then create the frames and
     * post them as one request through MiimoRequest.request0xd2.
     */
    public static void sendSetupWizardState(int state) {
        Builder builder = new Builder();
        builder.put(MiimoCanPageTable.SetupWizard.setup_wizard_page_num, state);
        builder.save();
        MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
    }


    /**
     * Write frame: 0x80, 0x00, page, a mask (1<<byteIdx for up to 8 bits, 3<<byteIdx for wider),
     * id low byte, id high byte OR 0x20, then the value. For id 0x07C0, page 5, byteIdx 2 and the
     * 8-bit value 7, the frame is 80 00 05 04 C0 27 07 00.
     */
    private static WipDataCanMessage getCanDataMessage(MiimoCanPageTable.SignalData signal, int value)

    {

        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.put((byte) 0x80);
        buffer.put((byte) 0x00);
        buffer.put((byte) signal.page);
        buffer.put((byte) ((signal.bitLength > 8 ? 3 : 1) << signal.byteIdx));
        buffer.put((byte) (signal.id & 0xFF));
        buffer.put((byte) (((signal.id & 0xFF00) >> 8) | 0x20));
        // Wider values are written as a big-endian short, so only their low 16 bits are sent.
        // Narrower values use byte 6, and byte 7 is zero.
        if (signal.bitLength > 8) buffer.putShort((short) value);
        else { buffer.put((byte) value); buffer.put((byte) 0x00); }
        return new WipDataCanMessage(MiimoCanData.CANID.ECU, (byte) 8, false, buffer.array());
    }


    /**
     * In the first pass, a signal that belongs to a Synthesis group is replaced by the group
     * signal with the combined value. Several requested members of one group therefore produce a
     * single frame. Frames come out in HashMap order, not request order.
     */
    public static ArrayList<WipDataCanMessage> getCanDatas(HashMap<MiimoCanPageTable.SignalEnumInterface, Integer> reqMap) {
        // value 합성
        HashMap<MiimoCanPageTable.SignalEnumInterface, Integer> synMap = new HashMap<MiimoCanPageTable.SignalEnumInterface, Integer>();
        for (MiimoCanPageTable.SignalEnumInterface sig : reqMap.keySet()) {
            if (!checkSynthesis(reqMap, synMap, sig)) {
                synMap.put(sig, reqMap.get(sig));
            }
        }

        ArrayList<WipDataCanMessage> datas = new ArrayList<WipDataCanMessage>();
        for (MiimoCanPageTable.SignalEnumInterface iSig : synMap.keySet()) {
            // For example, 0x123456 is sent as 0x12, 0x34 and 0x56 at byteIdx, byteIdx+1 and
            // byteIdx+2. A byte above 0x7F becomes a negative int here but is narrowed back to the
            // same byte in getCanDataMessage.
            if (iSig instanceof MiimoCanPageTable.MapSetting && iSig.getSig().bitLength == 24) {
                // a 24-bit map value is sent as three single-byte messages
                MiimoCanPageTable.SignalData sig = iSig.getSig();
                int value = synMap.get(iSig);
                ByteBuffer buffer = ByteBuffer.allocate(4);
                buffer.putInt(value);
                ((Buffer) buffer).flip();
                buffer.get(); // skip the unused high byte
                for (int i = 0; i < 3; i++) {
                    MiimoCanPageTable.SignalData tempSig = new MiimoCanPageTable.SignalData(sig.id, sig.page, sig.byteIdx + i, 0, 8);
                    datas.add(getCanDataMessage(tempSig, (int) buffer.get()));
                }
            } else {
                datas.add(getCanDataMessage(iSig.getSig(), synMap.get(iSig)));
            }
        }
        return datas;
    }

    public static ArrayList<WipDataCanMessage> getCanDataForGetStatus(MiimoCanPageTable.SignalEnumInterface[] signals) {
        return getCanDataForGetStatus(Arrays.asList(signals));
    }
    /**
     * Signals that share an id and page produce one read frame. For example, three signals on page
     * 5 of one id give a single frame.
     */
    public static ArrayList<WipDataCanMessage> getCanDataForGetStatus(List<MiimoCanPageTable.SignalEnumInterface> signalList) {
        HashMap<Integer, HashSet<Integer>> canIDs = new HashMap<Integer, HashSet<Integer>>();
        for (MiimoCanPageTable.SignalEnumInterface iSignal : signalList) {
            MiimoCanPageTable.SignalData signal = iSignal.getSig();
            HashSet<Integer> hashSet = canIDs.get(signal.id);
            if (hashSet == null) {
                hashSet = new HashSet<Integer>();
                canIDs.put(signal.id, hashSet);
            }
            if (!hashSet.contains(signal.page)) {
                hashSet.add(signal.page);
            }
        }

        ArrayList<WipDataCanMessage> datas = new ArrayList<WipDataCanMessage>();
        for (Integer id : canIDs.keySet()) {
            HashSet<Integer> hashSet = canIDs.get(id);
            Integer[] pages = hashSet.toArray(new Integer[hashSet.size()]);
            for (Integer page : pages) {
                MiimoCanPageTable.SignalData tempSignal = new MiimoCanPageTable.SignalData(id, page, 0, 0, 0);
                datas.add(createStatusReadMessage(tempSignal));
            }
        }

        return datas;
    }

    /**
     * Read frame: 0x04, 0x00, page, 0x00, the id encoded as in write frames, then two zero bytes.
     * Only the signal's id and page are used.
     */
    public static WipDataCanMessage createStatusReadMessage(MiimoCanPageTable.SignalData signal) {

        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.put((byte) 0x04);
        buffer.put((byte) 0x00);
        buffer.put((byte) signal.page);
        buffer.put((byte) 0x00);
        buffer.put((byte) (signal.id & 0xFF));
        buffer.put((byte) (((signal.id & 0xFF00) >> 8) | 0x20));
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);

        return new WipDataCanMessage(MiimoCanData.CANID.ECU, (byte) 8, false, buffer.array());
    }

    /**
     * Finds the first Synthesis constant whose set contains sig and stores it with the OR of every
     * member's getVal() shifted into place, then returns true. Otherwise it returns false, and the
     * caller sends sig on its own.
     */
    private static boolean checkSynthesis(HashMap<MiimoCanPageTable.SignalEnumInterface, Integer> reqMap, HashMap<MiimoCanPageTable.SignalEnumInterface, Integer> synMap, MiimoCanPageTable.SignalEnumInterface sig) {
        MiimoCanPageTable.Synthesis[] enums = MiimoCanPageTable.Synthesis.values();
        for (MiimoCanPageTable.SignalEnumInterface iSynthesis : enums) {
            MiimoCanPageTable.Synthesis ifSynthesis = (MiimoCanPageTable.Synthesis) iSynthesis;
            EnumSet enumSet = ifSynthesis.getEnumSet();
            if (enumSet.contains(sig)) {
                int value = 0;
                for (Object iObj : enumSet) {
                    if (iObj instanceof MiimoCanPageTable.SignalEnumInterface) {
                        MiimoCanPageTable.SignalEnumInterface iEnum = (MiimoCanPageTable.SignalEnumInterface) iObj;
                        int limitedValue = iEnum.getVal();
                        MiimoCanPageTable.SignalData iSignal = iEnum.getSig();
                        int bitPosition = 0;
                        // In a one-byte group, msbBit is the shift. In a wider group, each byte
                        // past the group's byteIdx adds 8: a member at byteIdx 3 with msbBit 1, in
                        // a group at byteIdx 2, shifts by 9.
                        if (ifSynthesis.getSig().bitLength <= 8) {// combined value fits in one byte
                            bitPosition = iSignal.msbBit;
                        } else {  // combined value spans several bytes
                            bitPosition = iSignal.msbBit + ((iSignal.byteIdx - ifSynthesis.getSig().byteIdx) * 8);
                        }
                        // For example, member values 3 at bit 0 and 1 at bit 4 combine to 0x13.
                        value = value | (limitedValue << bitPosition);
                    }
                }
                synMap.put(iSynthesis, value);
                return true;
            }
        }
        return false;
    }

}
