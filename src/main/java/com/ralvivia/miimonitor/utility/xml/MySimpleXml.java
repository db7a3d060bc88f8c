/*
 * Base for the XML mapping classes. serialize turns any annotated object into XML text. UtilLoad
 * parses loaded strings into integers or into values on signal enums, logging failures as warnings
 * instead of throwing them.
 */
package com.ralvivia.miimonitor.utility.xml;

import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.utility.UtilLogy;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.core.Persister;

public class MySimpleXml {

    /**
     * Writes with a fresh Persister into memory and decodes the bytes with the platform default
     * charset, which on Android is UTF-8; any write error propagates to the caller.
     */
    public static String serialize(Object object) throws Exception {
        Persister persister = new Persister();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        persister.write(object, os);
        return new String(os.toByteArray());
    }

    protected static class UtilLoad {

        // integer

        @Nullable
        public static Integer getInt(String str) {
            // Returns null, after logging, for null or non-numeric text.
            try {
                return Integer.valueOf(str);
            } catch (Exception e) {
                UtilLogy.w(UtilLoad.class.getSimpleName(), e.getMessage());
            }
            return null;
        }

        public static void setValInt(MiimoCanPageTable.SignalEnumInterface signal, String str) {
            try {
                signal.setVal(Integer.valueOf(str));
            } catch (Exception e) {
                UtilLogy.w(UtilLoad.class.getSimpleName(), e.getMessage());
            }
        }

        // boolean

        public static void setValBoolean(MiimoCanPageTable.SignalEnumInterface signal, String str) {
            if (signal == null) return;
            try {
                // Boolean.valueOf is true only for "true" in any letter case, so null or any other
                // text stores 0.
                signal.setVal(Boolean.valueOf(str) ? 1 : 0);
            } catch (Exception e) {
                UtilLogy.w(UtilLoad.class.getSimpleName(), e.getMessage());
            }
        }

        public static void setValBoolean(MiimoCanPageTable.SignalEnumInterface signal, String str, int tContactVal, int fContactVal) {
            try {
                signal.setVal(Boolean.valueOf(str) ? tContactVal : fContactVal);
            } catch (Exception e) {
                UtilLogy.w(UtilLoad.class.getSimpleName(), e.getMessage());
            }
        }

    }

}
