/*
 * Static helpers for settings saved per device. Files live in a folder under the app's private
 * files directory named after the full device serial. Each numbered slot from 1 to 10 maps to a
 * Dealer_ or User_ XML file name, depending on whether the app runs in dealer mode. Display names
 * and timestamps for each slot are kept in default SharedPreferences under keys that combine the
 * serial and the slot's file name, so each device gets separate entries. getOldestDataIndex reads
 * those timestamps to pick a slot, and the offline pair writes and reads one serialized settings
 * file in the same folder.
 */
package com.ralvivia.miimonitor.fragment.settings2.v2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.xml.MySettingXml;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class UtilSaveV2 {

    public static final int SAVEFILE_START_NUM = 1;
    public static final int SAVEFILE_END_NUM = 10;
    public static final String MASTER_FILE_NAME = "DealerSetting";
    public static final String MASTER_FILE_XML = "DealerSetting.xml";
    public static final String FORMAT_USER = "User_%03d.xml";
    public static final String FORMAT_DEALER = "Dealer_%03d.xml";
    /**
     * Matches any name ending in _000.xml, a slot number outside the 1..10 range that the loops
     * below walk.
     */
    public static final String REGEX_ZERO = ".*_000\\.xml";
    public static final String REGEX_DEALER = "Dealer_[0-9]{3}\\.xml";
    public static final String REGEX_USER = "User_[0-9]{3}\\.xml";
    public static final String REGEX_SETTING_NAME = "<SettingName>(.*)</SettingName>";

    public static final String FILENAME_FOR_OFFLINE = "forOffline";

    public static final int DIALOG_REQUEST_CODE_COMPLETE_SAVE = 349831233;
    private static final String SAVE_FOLDER = "SaveFolder";
    /**
     * Both key formats take the full serial first and the XML file name second, so a dealer's slot
     * 3 reads the key with suffix _<serial>_Dealer_003.xml.
     */
    public static final String PREF_KEY_CLOUD_SYNC_NAME = "PREF_KEY_CLOUD_SYNC_NAME_%s_%s";
    public static final String PREF_KEY_CLOUD_SYNC_DATE = "PREF_KEY_CLOUD_SYNC_DATE_%s_%s";
    public static final int DIALOG_REQUEST_CODE_FAILURE_SYNC = 671231287;
    public static final int DIALOG_REQCODE_COMPLETE_LOAD = 98376122;

    public static File getSaveFolder(Context context) {
        // The path is SaveFolder/<full serial> inside the private files directory; mkdirs creates
        // both levels on first use, and its result is not checked.
        File saveFolder = new File(new File(context.getFilesDir(), SAVE_FOLDER), MiimoCanPageTable.Miimo.getMiimoSerialFull(context));
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }
        return saveFolder;
    }

    public static ArrayList<File> getSaveFiles(Context context) {
        File[] files = UtilSaveV2.getSaveFolder(context).listFiles();
        ArrayList<File> fileList = new ArrayList<>();
        // Every entry in the folder is kept except the offline snapshot, which is matched by
        // substring, so any name containing forOffline is left out.
        for (File file : files) {
            if (!file.getName().contains(FILENAME_FOR_OFFLINE))
                fileList.add(file);
        }
        return fileList;
    }

    public static ArrayList<String> getFileName(Context context) {
        ArrayList<String> fileNames = new ArrayList<>();
        // Builds one entry per slot in order, so index i holds slot i+1; an entry is null when no
        // name was ever stored for that slot.
        for (int num = SAVEFILE_START_NUM; num <= SAVEFILE_END_NUM; num++) {
            String fileName = getXmlFileName(context, num);
            fileNames.add(getSaveName(context, fileName));
        }
        return fileNames;
    }

    //-- Name Shared Preference ------------------------------------------------------------------
    public static void setSaveName(Context context, String xmlFileName, String saveName) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a following getSaveName already sees the new value.
        editor.putString(String.format(PREF_KEY_CLOUD_SYNC_NAME, MiimoCanPageTable.Miimo.getMiimoSerialFull(context), xmlFileName), saveName);
        editor.apply();
    }

    //-- Date Shared Preference ------------------------------------------------------------------
    public static void setSaveDate(Context context, String xmlFileName, String dateTimeStamp) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(String.format(PREF_KEY_CLOUD_SYNC_DATE, MiimoCanPageTable.Miimo.getMiimoSerialFull(context), xmlFileName), dateTimeStamp);
        editor.apply();
    }

    @Nullable
    public static String getSaveName(Context context, String xmlFileName) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null, not an empty string, when no name was stored for this device and file.
        String name = pref.getString(String.format(PREF_KEY_CLOUD_SYNC_NAME, MiimoCanPageTable.Miimo.getMiimoSerialFull(context), xmlFileName), null);
        return name;
    }

    @Nullable
    public static String getSaveDate(Context context, String xmlFileName) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String date = pref.getString(String.format(PREF_KEY_CLOUD_SYNC_DATE, MiimoCanPageTable.Miimo.getMiimoSerialFull(context), xmlFileName), null);
        return date;
    }

    @Nullable
    public static String getSaveDate(Context context, int dataIndexNum) {
        // Resolves the slot number to the dealer or user file name first, so the same number reads
        // different keys in the two modes.
        String dateTimeStamp = getSaveDate(context, getXmlFileName(context, dataIndexNum));
        return dateTimeStamp;
    }

    @Nullable
    public static ArrayList<String> getSaveDates(Context context) {
        ArrayList<String> dateList = new ArrayList<>();

        // As in getFileName, entry i belongs to slot i+1 and may be null.
        for (int dataIndexNum = SAVEFILE_START_NUM; dataIndexNum <= SAVEFILE_END_NUM; dataIndexNum++) {
            String dateTimeStamp = getSaveDate(context, dataIndexNum);
            dateList.add(dateTimeStamp);
        }
        return dateList;
    }

    @Nullable
    public static Integer getOldestDataIndex(Context context) {
        ArrayList<String> dateTimeList = UtilSaveV2.getSaveDates(context);
        if (dateTimeList == null) return null;

        // Index 0 is the first candidate, and a later entry replaces it only when it is strictly
        // older. The result is a list index, so the slot number is the result plus 1. With stamps
        // ["20", "10", null], index 1 wins and the null is skipped. With [null, "10"], nothing
        // compares older than the null, so 0 is returned and an empty first slot is picked.
        int oldestIndex = 0;
        for (int dateIndex = 0; dateIndex < dateTimeList.size(); dateIndex++) {
            if (dateIndex == 0) continue;

            String dateTimeStampA = dateTimeList.get(oldestIndex);
            String dateTimeStampB = dateTimeList.get(dateIndex);

            if (isOlderAthanB(dateTimeStampB, dateTimeStampA)) {
                oldestIndex = dateIndex;
            }
        }
        return oldestIndex;
    }

    //--------------------------------------------------------------------------------------------

    public static String getXmlFileName(Context context, int dataIndexNum) {
        String xmlName;
        if (UtilAppli.isDealer(context))
            xmlName = String.format(Locale.US, FORMAT_DEALER, dataIndexNum);
        else
            xmlName = String.format(Locale.US, FORMAT_USER, dataIndexNum);
        return xmlName;
    }

    /**
     * Uses plain lexical String.compareTo, which follows time order only when both stamps share a
     * fixed-width, most-significant-first format; a null on either side gives false.
     */
    public static boolean isNewerAthanB(String A, String B) {
        if (A != null && B != null) {
            if (A.compareTo(B) > 0) return true;
        }
        return false;
    }

    /**
     * Mirror of isNewerAthanB: strictly smaller by lexical order, and false whenever either side
     * is null.
     */
    public static boolean isOlderAthanB(String A, String B) {
        if (A != null && B != null) {
            if (A.compareTo(B) < 0) return true;
        }
        return false;
    }

    public static void showSavedDialog(Context ct) {
        // The cast requires an Activity context. The wait dialog is dismissed before the OK dialog
        // opens, and the request code lets dialog-event subscribers tell which OK was pressed.
        Activity act = (Activity) ct;
        UtilDialog.disWaitDialog(act);
        UtilDialog.showOkDialog(act, ct.getString(R.string.msg_save_complete), DIALOG_REQUEST_CODE_COMPLETE_SAVE);
    }

    public static void showLoadedDialog(Context ct) {
        Activity act = (Activity) ct;
        UtilDialog.disWaitDialog(act);
        UtilDialog.showOkDialog(act, ct.getString(R.string.label_load_complete), DIALOG_REQCODE_COMPLETE_LOAD);
    }


    //--------------------------------------------------------------------------------------------

    public static void showFSyncDialog(Context context) {
        Activity act = (Activity) context;
        // Unlike the save and load dialogs, this one dismisses no wait dialog first.
        UtilDialog.showOkDialog(act, context.getString(R.string.msg_cloud_sync_failed), DIALOG_REQUEST_CODE_FAILURE_SYNC);
    }

    //-- Only Offline ----------------------------------------------------------------------------

    public static void saveForOffline(Context ct) {
        try {
            // The current settings are serialized to XML and written with the platform default
            // charset via getBytes, replacing any earlier snapshot.
            String rawXml = MySettingXml.serialize("", ct);
            File offlineFile = new File(getSaveFolder(ct), FILENAME_FOR_OFFLINE);
            FileOutputStream fos = new FileOutputStream(offlineFile);
            try {
                fos.write(rawXml.getBytes());
            } finally {
                // The stream is closed even when the write fails; exceptions from either step are
                // only logged, so the caller gets no failure signal.
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadForOffline(Context ct) {
        File file = new File(getSaveFolder(ct), FILENAME_FOR_OFFLINE);
        // With no snapshot file nothing is loaded and nothing is reported; parse or load errors
        // are only logged.
        if (file.exists()) {
            try {
                MySettingXml.deserialize(file).loadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
