/*
 * Builds the object tree that Simple XML writes as a HistoryInformation document. The header names
 * the platform and format version, and a maintenance section holds operating history, trip data
 * and DTC history. HistoryInformation.setData fills Maintenance from the fault and DTC maps and
 * then fills the Header. Maintenance picks VP9A- or VP9K-named fields from the model check.
 */
package com.ralvivia.miimonitor.utility.xml;

import android.content.Context;

import com.ralvivia.miimonitor.fragment.settings2.history.DtcHistoryManager;
import com.ralvivia.miimonitor.fragment.settings2.history.FaultHistoryManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import java.util.HashMap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

public class MyMaintenanceXml extends MySimpleXml {

    @Root(name = "HistoryInformation")
    public static class HistoryInformation {

        /**
         * Both children are optional, so a tree that setData has not filled is written without
         * them.
         */
        @Element(required = false)
        public Header Header;

        @Element(required = false)
        public Maintenance Maintenance;

        public static class Header {

            @Element(required = false)
            public String Platform;
            @Element(required = false)
            public String Version;

            public Header setData() {
                Platform = "Android";
                Version = "1";
                return this;
            }
        }

        public static class Maintenance {

            @Element(required = false)
            public MyOpeHistoryXml.OperatingHistoryVP9A OperationHistoryVP9A;
            @Element(required = false)
            public MyTripHistoryXml.Trip Trip;
            @Element(required = false)
            public com.ralvivia.miimonitor.utility.xml.MyDtcHistoryXml.DTCHistoryVP9A DTCHistoryVP9A;

            /**
             * Paired with the VP9A fields above: the same types, written under VP9K element names
             * and filled only when the model check reports 9K.
             */
            @Element(required = false)
            public MyOpeHistoryXml.OperatingHistoryVP9A OperationHistoryVP9K;
            @Element(required = false)
            public com.ralvivia.miimonitor.utility.xml.MyDtcHistoryXml.DTCHistoryVP9A DTCHistoryVP9K;

            /**
             * Of each VP9A/VP9K pair exactly one is set per call, so the other stays null and is
             * left out of the output, while Trip is filled either way. The fault and DTC maps are
             * passed on only to the DTC history.
             */
            public Maintenance setData(HashMap<Integer, FaultHistoryManager.FaultInfo> faultMap, HashMap<Integer, DtcHistoryManager.DtcInfo> dtcMap, Context context) {

                // Operating
                if (MiimoCanPageTable.DataCluster.isEU9K()) {
                    OperationHistoryVP9K = new MyOpeHistoryXml.OperatingHistoryVP9A().setData();
                } else {
                    OperationHistoryVP9A = new MyOpeHistoryXml.OperatingHistoryVP9A().setData();
                }

                // Trip
                Trip = new MyTripHistoryXml.Trip().setData();

                // DTC
                if (MiimoCanPageTable.DataCluster.isEU9K()) {
                    DTCHistoryVP9K = new com.ralvivia.miimonitor.utility.xml.MyDtcHistoryXml.DTCHistoryVP9A().setData(faultMap, dtcMap, context);
                } else {
                    DTCHistoryVP9A = new com.ralvivia.miimonitor.utility.xml.MyDtcHistoryXml.DTCHistoryVP9A().setData(faultMap, dtcMap, context);
                }
                return this;
            }
        }

        public HistoryInformation setData(HashMap<Integer, FaultHistoryManager.FaultInfo> faultMap, HashMap<Integer, DtcHistoryManager.DtcInfo> dtcMap, Context context) {
            this.Maintenance = new Maintenance().setData(faultMap, dtcMap, context);
            this.Header = new Header().setData();
            return this;
        }

    }

}
