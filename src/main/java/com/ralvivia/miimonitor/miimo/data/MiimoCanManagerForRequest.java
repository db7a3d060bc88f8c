/*
 * Caches received CAN frames and decodes them into signal values. putCanValue files each frame's
 * data by CAN id and by page, taken from data byte 0, and keeps only the latest frame for each
 * pair. saveCanValue walks fixed groups of signal tables per id and writes the decoded values back
 * through setVal. checkLoaded and findFirstNotLoaded report whether every page a set of signals
 * needs has been cached.
 */
package com.ralvivia.miimonitor.miimo.data;

import android.support.annotation.NonNull;

import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MiimoCanManagerForRequest {
    /**
     * Keyed by CAN id, then by page (data byte 0). Each value is that frame's data array.
     */
    HashMap<Integer, HashMap<Integer, byte[]>> mHash = new HashMap<Integer, HashMap<Integer, byte[]>>();

    public void putCanValue(WipDataCanMessage canData) {
        MiimoCan can = new MiimoCan(canData);
        HashMap<Integer, byte[]> sub = mHash.get(can.id);
        if ( null == sub) {
            sub = new HashMap<Integer,byte[]>();
            mHash.put(can.id, sub);
        }
        // A later frame for the same id and page replaces the earlier one.
        sub.put(can.page, can.can.getData());
    }

    /**
     * A group runs only once a frame for its id is cached. saveCanValues updates only the signals
     * whose id matches, so a table listed under two ids, such as ManualMode, gets each member
     * updated only in the pass for its own id.
     */
    public void saveCanValue() {

        if ( mHash.get( MiimoCanData.CANID.R_ECU) != null) {
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU, MiimoCanPageTable.Miimo.values());
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU, MiimoCanPageTable.ManualMode.values());
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU, MiimoCanPageTable.CuttingHeight.values());
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU, MiimoCanPageTable.Garden.values());
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU, MiimoCanPageTable.MapSetting2.values());
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU, MiimoCanPageTable.SystemSetting.values());
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU, MiimoCanPageTable.SetupWizard.values());
        }

        if ( mHash.get(MiimoCanData.CANID.R_ECU+1) != null) {
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU+1, MiimoCanPageTable.Homing.values());
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU+1, MiimoCanPageTable.MonthlySchedule.values());
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU+1, MiimoCanPageTable.AutoMode.values());
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU+1, MiimoCanPageTable.ManualMode.values());
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU+1, MiimoCanPageTable.DealerSetting.values());
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU+1, MiimoCanPageTable.QuietTimer.values());
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU+1, MiimoCanPageTable.Seasonal.values());
        }

        if ( mHash.get(MiimoCanData.CANID.R_ECU+2) != null) {
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU+2, MiimoCanPageTable.Schedule.values());
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU+2, MiimoCanPageTable.MapSetting.values());
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU+2, MiimoCanPageTable.StartPoint.values());
        }

        if ( mHash.get(MiimoCanData.CANID.R_ECU+4) != null) {
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU+4, MiimoCanPageTable.OperationHistory.values());
                saveCanValues( mHash, MiimoCanData.CANID.R_ECU+4, MiimoCanPageTable.AutoCuttingHeightHistory.values());
        }

        if ( mHash.get(1969) != null) {
                saveCanValues( mHash, 1969, MiimoCanPageTable.DtcHistory.values());
        }
    }



    /**
     * Signals whose page has not been cached are skipped and keep their old value.
     */
    private void  saveCanValues ( HashMap<Integer, HashMap<Integer, byte[]>> hash,  int ecu, MiimoCanPageTable.SignalEnumInterface[] arrays ) {

        if ( null == hash ) {
            return;
        }
        for (MiimoCanPageTable.SignalEnumInterface sig: arrays) {
            MiimoCanPageTable.SignalData data = sig.getSig();
            if ( data.id != ecu)   continue;

            HashMap<Integer, byte[]> map = hash.get(data.id);
            if ( null == map) {
                continue;
            }
            byte[] value = map.get(data.page);
            if ( null == value) {
                continue;
            }
            // Decoding starts at byteIdx. Fields under 8 bits are shifted right by msbBit and
            // masked: byte 0xB4 with msbBit 2 and bitLength 3 gives (180>>2)&7 = 45&7 = 5.
            int Lsb = value[data.byteIdx]&0xFF;
            Integer retValue = null;
            if (data.bitLength < 8) {
                retValue = (Lsb >> data.msbBit);
                retValue = (int) retValue & (((int) ((Math.pow(2, data.bitLength)) - 1)));
            } else if (data.bitLength == 8) {
                retValue = Lsb;
            } else if (data.bitLength == 16) {
                retValue = Lsb << 8;
                retValue |= value[data.byteIdx +1 ] & 0xFF;
            } else if(data.bitLength == 24) {
                Integer b = value[data.byteIdx +1 ] &0xFF;
                Integer c =  value[data.byteIdx + 2] & 0xFF;
                Lsb = Lsb << 16;
                Lsb |= b << 8;
                Lsb |=  c;
                retValue = Lsb;
            } else if( data.bitLength == 32 ) {
                Integer b = value[data.byteIdx +1 ] &0xFF;
                Integer c =  value[data.byteIdx + 2] & 0xFF;
                Integer d = value[data.byteIdx + 3] & 0xFF;
                // A 32-bit field whose first byte is 0x80 or more decodes to a negative int.
                Lsb = Lsb << 24;
                Lsb |= b <<16 ;
                Lsb |= c << 8 ;
                Lsb |= d ;
                retValue = Lsb;
            }

            // Any bitLength other than under 8, 8, 16, 24 or 32 yields no value, so the signal
            // keeps its old value.
            if ( retValue != null ) {
                sig.setVal( retValue );
            }
        }
    }

    /**
     * True when every signal's id and page are cached, and also for an empty list.
     */
    public boolean checkLoaded(@NonNull List<MiimoCanPageTable.SignalEnumInterface> data) {
        return findFirstNotLoaded(data)==null;
    }

    public boolean checkLoaded(@NonNull MiimoCanPageTable.SignalEnumInterface[] data) {
        return checkLoaded(Arrays.asList(data));
    }

    /**
     * Returns the first signal whose id or page has no cached frame, or null when all are present.
     * Signals with null SignalData are skipped, and an exception is printed before the loop
     * continues.
     */
    public MiimoCanPageTable.SignalEnumInterface findFirstNotLoaded(@NonNull List<MiimoCanPageTable.SignalEnumInterface> data) {
        for ( MiimoCanPageTable.SignalEnumInterface sig : data) {
            try {
                MiimoCanPageTable.SignalData s = sig.getSig();
                if (s == null )  continue;

                int ecu = s.id;
                int page = s.page;
                HashMap<Integer, byte[]> page_map = mHash.get(ecu);
                if ( page_map == null ) {
                    return sig;
                }
                byte[] value = page_map.get(page);
                if ( value == null) {
                    return sig;
                }
            } catch ( Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static class MiimoCan {
        private int id;
        private int page;
        private WipDataCanMessage can;
        MiimoCan( WipDataCanMessage data ) {
            can = data;
            id = data.getCanId();
            // Page is data byte 0 read as a signed byte and widened to int.
            page = data.getData()[0];
        }

        /**
         * Page 0 matches on id alone. Any other page must match both id and page.
         */
        public boolean equal(MiimoCanPageTable.SignalData data) {
            if (page != 0) {
                return (data.id == can.getCanId() && data.page == page);
            }
            else {
                return (data.id == can.getCanId());
            }
        }
    }

}
