/*
 * Produces a ReproLog XML document describing a program rewrite result from a ReproInfo holder.
 * serialize fills a ReproLog with 24 numbered Item rows, writes it with the Simple XML Persister
 * into a byte buffer and returns the bytes decoded with the platform default charset. Each Item
 * takes its Caption and text from two switches keyed by the same row number, so a row's label and
 * value must stay aligned across getCaption and getText. Some rows take values from ReproInfo,
 * others are fixed strings, and a few carry no text.
 */
package com.ralvivia.miimonitor.utility.xml.repro;

import com.ralvivia.miimonitor.utility.xml.MySimpleXml;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.core.Persister;

public class XmlReproResult extends MySimpleXml {

    /**
     * Plain input holder read by getText; it has no XML annotations and is not written itself.
     * versionBefore feeds rows 10 and 14, and versionAfter feeds rows 15 and 21.
     */
    public static class ReproInfo {
        public String date;
        public String dealerCode;
        public String dealerId;
        public String serialCode;
        public String softName;
        public String softVersion;
        public String versionBefore;
        public String versionAfter;
    }

    /**
     * Exceptions from Persister.write, and from getText when serialCode is null, propagate to the
     * caller.
     */
    public static String serialize(ReproInfo info) throws Exception {
        ReproLog log = new ReproLog();
        log.setData(info);
        Persister persister = new Persister();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        persister.write(log, out);
        // Decodes the bytes the Persister wrote using the platform default charset.
        return new String(out.toByteArray());
    }



    @Root(name = "ReproLog")
    public static class ReproLog {
        /**
         * inline=true writes each Item directly under ReproLog with no wrapping list element.
         */
        @ElementList(entry = "Item", inline = true, required = false)
        public ArrayList<Item> reproItem;

        public ReproLog setData(ReproInfo info) {
            reproItem = Item.createList(info);
            return this;
        }

        /**
         * Fixes the attribute output order as SlNo then Caption.
         */
        @Order(attributes = {"SlNo", "Caption"})
        public static class Item {
            @Attribute
            public int SlNo;

            @Attribute
            public String Caption;

            @Text(required = false)
            public String text;

            // Caption and text are both derived from the same number, so row no always pairs a
            // label and a value from matching switch cases.
            public Item setData(int no, ReproInfo info) {
                SlNo = no;
                Caption = getCaption(no);
                text = getText(no, info);
                return this;
            }

            // Always builds rows 1 to 24 in order, so the default branches of the switches are
            // never reached from here.
            public static ArrayList<Item> createList(ReproInfo info) {
                ArrayList<Item> list = new ArrayList<Item>();
                for (int i = 1; i <= 24; i++) {
                    list.add(new Item().setData(i, info));
                }
                return list;
            }

            private String getText(int no, ReproInfo info) {
                // Rows 1, 13, 20, 23 and 24 return null, so their Item carries only its
                // attributes.
                switch (no) {
                    case 1:
                    case 13:
                    case 20:
                    case 23:
                    case 24:
                        return null;
                    case 2:
                        return info.dealerId;
                    case 3:
                        // Keeps only digits, so AB12-34 becomes 1234; a null serialCode throws
                        // here.
                        return info.serialCode.replaceAll("[^0-9]", "");
                    case 4:
                        return info.dealerCode;
                    case 5:
                        return "HRM3000";
                    case 6:
                        return "----";
                    case 7:
                        return "MBFF";
                    case 8:
                        return info.serialCode;
                    case 9:
                        return "Communicating correctly";
                    case 10:
                    case 14:
                        return info.versionBefore;
                    case 11:
                        return info.softVersion;
                    case 12:
                        return info.softName;
                    case 15:
                    case 21:
                        return info.versionAfter;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        return "Completed correctly";
                    case 22:
                        return info.date;
                    default:
                        return "";
                }
            }

            // Numbers outside 1 to 24 give an empty caption, matching the empty default in
            // getText.
            public String getCaption(int no) {
                switch (no) {
                    case 1:
                        return "Basic Information    ------------------";
                    case 2:
                        return "Dr.H User ID";
                    case 3:
                        return "Dr.H Serial ID.";
                    case 4:
                        return "Dealer Code";
                    case 5:
                        return "Product Name";
                    case 6:
                        return "Language Pack";
                    case 7:
                        return "Model Name";
                    case 8:
                        return "Frame Number";
                    case 9:
                        return "Communication Result ---------------";
                    case 10:
                        return "Program version. During connecting ---------";
                    case 11:
                        return "Repro.mot version -------------";
                    case 12:
                        return "Read mot file name ----------------";
                    case 13:
                        return "Program version --------------------------------------------------";
                    case 14:
                        return "Version during connecting";
                    case 15:
                        return "Version read to PC";
                    case 16:
                        return "Setting ECU program --------------";
                    case 17:
                        return "Erasing ECU program -------------------------------";
                    case 18:
                        return "Writing ECU program --------------------------------";
                    case 19:
                        return "Confirming ECU program -----------";
                    case 20:
                        return "Program Ver after re-write";
                    case 21:
                        return "Program Ver";
                    case 22:
                        return "Date and Time of updating ----------";
                    case 23:
                        return "Update correctly completed";
                    case 24:
                        return "Rewrite completed in normal rewrite mode.";
                    default:
                        return "";
                }
            }
        }
    }
}
