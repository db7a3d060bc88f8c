/*
 * Maps stored fault records onto a Simple XML tree for export. DTCHistoryVP9A.setData walks the
 * DTC snapshot map and pairs each id with the fault entry under the same id. MmxDtc.setData then
 * turns each pair into one entry, and the entries are sorted by id. Each entry takes its error
 * code, title and time from the fault record. Every sensor, motor and battery reading comes from
 * the snapshot's hash and is turned into text by historyValue.
 */
package com.ralvivia.miimonitor.utility.xml;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivia.miimonitor.fragment.settings2.history.DtcHistoryManager;
import com.ralvivia.miimonitor.fragment.settings2.history.DtcHistoryManager.DtcInfo;
import com.ralvivia.miimonitor.fragment.settings2.history.FaultHistoryManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.DtcHistory;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse.ResHead;
import com.ralvivia.miimonitor.utility.xml.MySettingXml.HourAndMin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import static com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.DtcHistory.*;

public class MyDtcHistoryXml extends MySimpleXml {

    /**
     * Document root; the maintenance document also writes this same class under a VP9K element
     * name.
     */
    @Root(name = "DTCHistoryVP9A")
    public static class DTCHistoryVP9A {

        /**
         * Inline, so each entry is written as a DTCInfo element directly under the root with no
         * wrapper; the list stays null, and is omitted, until setData runs.
         */
        @ElementList(entry = "DTCInfo", inline = true, required = false)
        public ArrayList<MmxDtc> DTCInfo;

        /**
         * One fault occurrence; every element is optional, so fields that setData leaves null are
         * left out of the XML, while ID is a required attribute.
         */
        public static class MmxDtc {

            @Attribute
            public int ID;
            @Element(required = false)
            public String Date;
            @Element(required = false)
            public String Code;
            @Element(required = false)
            public String FaultName;
            @Element(required = false)
            public String WorkMode;
            @Element(required = false)
            public String MowingPattern;
            @Element(required = false)
            public String Spiral;
            @Element(required = false)
            public String EdgeCutting;
            @Element(required = false)
            public String MainECUState;
            @Element(required = false)
            public String BatteryVoltage;
            @Element(required = false)
            public String BatteryCurrent;
            @Element(required = false)
            public String BatteryCapacity;
            @Element(required = false)
            public String BatteryTemperature;
            @Element(required = false)
            public String BatteryChargeCycle;
            @Element(required = false)
            public String LatchRelay;
            @Element(required = false)
            public String WorkMotorRelay;
            @Element(required = false)
            public String TractionMotorRelay;
            @Element(required = false)
            public String StationState;
            @Element(required = false)
            public String ChargingFlag;
            @Element(required = false)
            public String BluetoothState;
            @Element(required = false)
            public String ManualStopSensorLeft;
            @Element(required = false)
            public String ManualStopSensorRight;
            @Element(required = false)
            public String ObstructionSensorFront;
            @Element(required = false)
            public String ObstructionSensorRear;
            @Element(required = false)
            public String RolloverSensor;
            @Element(required = false)
            public String LiftSensorLeft;
            @Element(required = false)
            public String LiftSensorRight;
            @Element(required = false)
            public String TiltAngleHorizontal;
            @Element(required = false)
            public String TiltAngleVertical;
            @Element(required = false)
            public String AreaSensorLeft;
            @Element(required = false)
            public String AreaSensorRight;
            @Element(required = false)
            public String AreaSensorBack;
            @Element(required = false)
            public String AreaStrengthLeft;
            @Element(required = false)
            public String AreaStrengthRight;
            @Element(required = false)
            public String AreaStrengthRight2;
            @Element(required = false)
            public String StationSignalLeft;
            @Element(required = false)
            public String StationSignalRight;
            @Element(required = false)
            public String TractionMotorSpeedLeft;
            @Element(required = false)
            public String TractionMotorSpeedRight;
            @Element(required = false)
            public String WorkMotorSpeed;
            @Element(required = false)
            public String TractionMotorStateLeft;
            @Element(required = false)
            public String TractionMotorStateRight;
            @Element(required = false)
            public String WorkMotorState;
            /**
             * Cumulative counters, each built in setData from hour and minute text.
             */
            @Element(required = false)
            public HourAndMin TotalOperateTime;
            @Element(required = false)
            public HourAndMin TotalMovingTime;
            @Element(required = false)
            public HourAndMin TotalCuttingTime;
            @Element(required = false)
            public HourAndMin TotalChargingTime;
            @Element(required = false)
            public HourAndMin TotalHomingTime;

            /**
             * Zero-pads the binary digit string of the ECU state to eight places.
             */
            private static final String FORMAT_08D = "%08d";

            /**
             * Fills this entry from one id and its matched records and returns itself for
             * chaining. The error code must parse as hexadecimal, since that parse is not caught
             * here. Problems with single readings are absorbed by historyValue instead.
             */
            public MmxDtc setData(Integer id, DtcHistoryManager.DtcInfo dtc, FaultHistoryManager.FaultInfo fault, Context c) {

                ID = id;
                Code = fault.getErrorCode();
                {
                    // error title
                    ResHead.WARN warning = ResHead.WARN.searchEx(Integer.parseInt(Code, 16), c);
                    // The code is looked up as a hexadecimal number; when no warning matches,
                    // FaultName stays null and is omitted.
                    if (warning != null) {
                        FaultName = warning.getErrorTitle(c);
                    }
                }

                Date = fault.getTime(FaultHistoryManager.FaultInfo.DayFormat.yyyyMMdd_HHmm);

                // All readings below come from this one map of DTC history items to raw integers.
                HashMap<MiimoCanPageTable.DtcHistory, Integer> hash = dtc.hash;
                // Mode, pattern and flag readings go through the plain branch of historyValue and
                // are printed as raw integers.
                WorkMode = historyValue(work_mode, hash);
                MowingPattern = historyValue(mowing_pattern, hash);
                Spiral = historyValue(is_spiral, hash);
                EdgeCutting = historyValue(is_edge, hash);
                {
                    // main ECU state
                    Integer ecuStateDec = hash.get(ecu_state);
                    // Without an ECU state reading the field stays null.
                    if (ecuStateDec != null) {
                        // bin
                        StringBuilder sb = new StringBuilder();
                        // Writes the value in binary, then reads those digits back as a decimal
                        // number only so %08d can zero-pad them; for example, 5 gives "101", then
                        // 101, then "00000101".
                        sb.append(String.format(Locale.US, FORMAT_08D, Integer.valueOf(Integer.toString(ecuStateDec, 2))));
                        // Reversing puts bit 0 first, so 5 ends as "10100000"; values up to 255
                        // give exactly eight flags.
                        sb.reverse(); // reverse
                        // remocon
                        String remocon = historyValue(ecu_state_remocon, hash);
                        // An empty or null remocon value becomes "0", so state 5 yields
                        // "010100000".
                        if (TextUtils.isEmpty(remocon)) remocon = "0";
                        // set
                        MainECUState = remocon + sb.toString();
                    }
                }
                BatteryVoltage = historyValue(battery_vol, hash);
                BatteryCurrent = historyValue(battery_amp, hash);
                BatteryCapacity = historyValue(battery_cap, hash);
                BatteryTemperature = historyValue(battery_tem, hash);
                BatteryChargeCycle = historyValue(battery_cyc, hash);
                LatchRelay = historyValue(is_relay_latch, hash);
                WorkMotorRelay = historyValue(is_relay_work, hash);
                TractionMotorRelay = historyValue(is_relay_run, hash);
                StationState = historyValue(station_state, hash);
                ChargingFlag = historyValue(is_charging, hash);
                BluetoothState = historyValue(is_bluetooth, hash);
                ManualStopSensorLeft = historyValue(is_stop_sw_L, hash);
                ManualStopSensorRight = historyValue(is_stop_sw_R, hash);
                ObstructionSensorFront = historyValue(is_touch_sw_F, hash);
                ObstructionSensorRear = historyValue(is_touch_sw_B, hash);
                RolloverSensor = historyValue(is_rollover, hash);
                LiftSensorLeft = historyValue(is_lift_L, hash);
                LiftSensorRight = historyValue(is_lift_R, hash);
                TiltAngleHorizontal = historyValue(tilt_horizontal, hash);
                TiltAngleVertical = historyValue(tilt_vertical, hash);
                AreaSensorLeft = historyValue(area_sensor_L, hash);
                AreaSensorRight = historyValue(area_sensor_R, hash);
                AreaSensorBack = historyValue(area_sensor_B, hash);
                StationSignalLeft = historyValue(is_station_signal_L, hash);
                StationSignalRight = historyValue(is_station_signal_R, hash);
                AreaStrengthLeft = historyValue(area_strength_L, hash);
                AreaStrengthRight = historyValue(area_strength_R, hash);
                AreaStrengthRight2 = historyValue(area_strength_R2, hash);
                TractionMotorStateLeft = historyValue(motor_direction_L, hash);
                TractionMotorStateRight = historyValue(motor_direction_R, hash);
                WorkMotorState = historyValue(motor_direction, hash);
                TractionMotorSpeedLeft = historyValue(motor_speed_L, hash);
                TractionMotorSpeedRight = historyValue(motor_speed_R, hash);
                WorkMotorSpeed = historyValue(motor_speed, hash);
                // Each counter takes its hour and minute readings as text through the plain branch
                // of historyValue.
                TotalOperateTime = new HourAndMin(null, historyValue(operation_h, hash), historyValue(operation_m, hash));
                TotalChargingTime = new HourAndMin(null, historyValue(charge_h, hash), historyValue(charge_m, hash));
                TotalHomingTime = new HourAndMin(null, historyValue(return_h, hash), historyValue(return_m, hash));
                TotalMovingTime = new HourAndMin(null, historyValue(run_h, hash), historyValue(run_m, hash));
                TotalCuttingTime = new HourAndMin(null, historyValue(cut_h, hash), historyValue(cut_m, hash));
                return this;
            }

            /**
             * Turns one raw reading into text. Battery voltage and current are scaled by 1/100,
             * and current and temperature are signed values stored unsigned. Everything else is
             * printed as is. Any exception, including unboxing a missing reading in the scaled
             * branches, yields null.
             */
            private String historyValue(DtcHistory dtcHistory, HashMap<DtcHistory, Integer> hash) {
                try {
                    // data
                    Integer val = hash.get(dtcHistory);
                    // convert
                    // voltage
                    if (dtcHistory == battery_vol) {
                        // x 0.01
                        return String.valueOf(val / 100.0);
                    }
                    // current
                    else if (dtcHistory == battery_amp) {
                        // if sign
                        if (val >= 0x8000) {
                            // Values from 0x8000 up are 16-bit negatives: 0xFF38 casts to -200 and
                            // prints "-2.0"; below that, 2550 prints "25.5".
                            return String.valueOf((short) val.intValue() / 100.0);
                        } else {
                            return String.valueOf(val / 100.0);
                        }
                    }
                    // temperature
                    else if (dtcHistory == battery_tem) {
                        // if sign
                        if (val >= 0x80) {
                            // Values from 0x80 up are 8-bit negatives; for example, 0xF6 prints
                            // "-10".
                            return String.valueOf((byte) val.intValue()); // 127～-128
                        } else {
                            return String.valueOf(val.intValue());
                        }
                    }
                    // default
                    else {
                        return String.valueOf(val);
                    }
                } catch (Exception e) {
                    // Null means the reading could not be converted, so its element is omitted.
                    return null;
                }
            }

        }

        /**
         * Rebuilds the entry list from scratch and returns itself. Only ids present in dtcMap
         * produce entries; faultMap entries without a DTC record are ignored.
         */
        public DTCHistoryVP9A setData(HashMap<Integer, FaultHistoryManager.FaultInfo> faultMap, HashMap<Integer, DtcHistoryManager.DtcInfo> dtcMap, Context context) {
            // Init List
            ArrayList<MmxDtc> dtcList = new ArrayList<>();

            for (Integer id : dtcMap.keySet()) {

                // Each DTC id needs a fault entry under the same id, because MmxDtc.setData reads
                // the error code from it without a null check.
                FaultHistoryManager.FaultInfo fault = faultMap.get(id);
                DtcInfo dtc = dtcMap.get(id);
                dtcList.add(new MmxDtc().setData(id, dtc, fault, context));

            }

            // sort
            Collections.sort(dtcList, new Comparator<MmxDtc>() {
                @Override
                public int compare(MmxDtc o1, MmxDtc o2) {
                    // HashMap order is unspecified, hence the sort; ids are distinct map keys, so
                    // the comparator never has to return 0 for two different entries.
                    return o1.ID < o2.ID ? -1 : 1; // ASC
                }
            });

            // set list
            DTCInfo = dtcList;

            return this;
        }
    }
}
