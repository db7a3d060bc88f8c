/*
 * Builds a Simple XML model of two trip records from the operation history values in
 * MiimoCanPageTable.OperationHistory. Trip.setData creates entries with IDs 1 and 2. Each
 * TripInfo.setData picks the trip1 or trip2 history entries by its ID, formats a start time and
 * wraps hour/minute pairs in MySettingXml.HourAndMin. Values are read when setData runs, so the
 * record reflects whatever the history entries hold at that moment. historyText turns an entry's
 * val into text for the optional elements.
 */
package com.ralvivia.miimonitor.utility.xml;

import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class MyTripHistoryXml extends MySimpleXml {
    /**
     * Returns the entry's val as a string, or null when reading it throws, for example when t is
     * null; the required=false elements then have no value to write.
     */
    private static String historyText(MiimoCanPageTable.OperationHistory t) {
        String ret = null;
        try {
            ret = String.valueOf(t.val);
        } catch (Exception e) {
        }
        return ret;
    }

    @Root(name = "Trip")
    public static class Trip {

        @ElementList(entry = "TripInfo", inline = true, required = false)
        public ArrayList<TripInfo> info;


        /**
         * Replaces any existing list with exactly two entries, IDs 1 and 2, so calling it again
         * refreshes the list rather than appending to it.
         */
        public Trip setData() {
            info = new ArrayList<>();
            info.add(new TripInfo().setData(1));
            info.add(new TripInfo().setData(2));
            return this;
        }

        public static class TripInfo {
            @Attribute(required = false)
            public int ID;

            @Element(required = false)
            public String StartTime;
            @Element(required = false)
            public String BatteryChargeCycles;

            @Element(required = false)
            public MySettingXml.HourAndMin CuttingTime;
            @Element(required = false)
            public MySettingXml.HourAndMin MovingTime;
            @Element(required = false)
            public MySettingXml.HourAndMin ChargingTime;
            @Element(required = false)
            public MySettingXml.HourAndMin HomingTime;

            private static final String DATE_FORMAT = "%04d/%02d/%02d %02d:%02d";

            /**
             * Any ID other than 1 reads the trip2 entries; the ID is also kept as the ID attribute
             * of the element.
             */
            public TripInfo setData(int ID) {
                this.ID = ID;



                // The stored year is offset by 2000, so a stored 5 becomes year 2005; the date
                // parts are read as ints directly rather than through historyText.
                int year = (ID == 1 ? MiimoCanPageTable.OperationHistory.trip1_year.val : MiimoCanPageTable.OperationHistory.trip2_year.val) + 2000;
                int month = (ID == 1 ? MiimoCanPageTable.OperationHistory.trip1_month.val : MiimoCanPageTable.OperationHistory.trip2_month.val);
                int day = (ID == 1 ? MiimoCanPageTable.OperationHistory.trip1_day.val : MiimoCanPageTable.OperationHistory.trip2_day.val);

                int hour = (ID == 1 ? MiimoCanPageTable.OperationHistory.trip1_hour.val : MiimoCanPageTable.OperationHistory.trip2_hour.val);
                int min = (ID == 1 ? MiimoCanPageTable.OperationHistory.trip1_minute.val : MiimoCanPageTable.OperationHistory.trip2_minute.val);

                // DATE_FORMAT zero-pads each part, so month 3 prints as 03 and minute 7 as 07,
                // giving text shaped like yyyy/MM/dd HH:mm.
                this.StartTime = String.format(DATE_FORMAT, year, month, day, hour, min);

                String cut_hour = MyTripHistoryXml.historyText(ID == 1 ? MiimoCanPageTable.OperationHistory.trip1_cut_h : MiimoCanPageTable.OperationHistory.trip2_cut_h);
                String cut_min = MyTripHistoryXml.historyText(ID == 1 ? MiimoCanPageTable.OperationHistory.trip1_cut_m : MiimoCanPageTable.OperationHistory.trip2_cut_m);
                // Hours and minutes are passed as separate strings, and either can be null if
                // historyText could not read its entry.
                this.CuttingTime = new MySettingXml.HourAndMin(null, cut_hour, cut_min);



                String run_hour = MyTripHistoryXml.historyText(ID == 1 ? MiimoCanPageTable.OperationHistory.trip1_run_h : MiimoCanPageTable.OperationHistory.trip2_run_h);
                String run_min = MyTripHistoryXml.historyText(ID == 1 ? MiimoCanPageTable.OperationHistory.trip1_run_m : MiimoCanPageTable.OperationHistory.trip2_run_m);
                this.MovingTime = new MySettingXml.HourAndMin(null, run_hour, run_min);


                String return_hour = MyTripHistoryXml.historyText(ID == 1 ? MiimoCanPageTable.OperationHistory.trip1_return_h : MiimoCanPageTable.OperationHistory.trip2_return_h);
                String return_min = MyTripHistoryXml.historyText(ID == 1 ? MiimoCanPageTable.OperationHistory.trip1_return_m : MiimoCanPageTable.OperationHistory.trip2_return_m);
                this.HomingTime = new MySettingXml.HourAndMin(null, return_hour, return_min);

                String charge_hour = MyTripHistoryXml.historyText(ID == 1 ? MiimoCanPageTable.OperationHistory.trip1_charge_h : MiimoCanPageTable.OperationHistory.trip2_charge_h);
                String charge_min = MyTripHistoryXml.historyText(ID == 1 ? MiimoCanPageTable.OperationHistory.trip1_charge_m : MiimoCanPageTable.OperationHistory.trip2_charge_m);
                this.ChargingTime = new MySettingXml.HourAndMin(null, charge_hour, charge_min);

                // The cycle count stays a plain string and may be null, like the time fields.
                this.BatteryChargeCycles = MyTripHistoryXml.historyText(ID == 1 ? MiimoCanPageTable.OperationHistory.trip1_battery_cycle : MiimoCanPageTable.OperationHistory.trip2_battery_cycle);

                return this;
            }
        }
    }
}
