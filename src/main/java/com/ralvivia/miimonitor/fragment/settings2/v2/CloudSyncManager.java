/*
 * Brings the local settings save folder and the cloud file list into step over EventBusCloud. It
 * compares recorded save dates with server datetimes, downloads newer server files, and uploads
 * newer or server-unknown local ones. A sync runs in two file-list rounds. In the first, while
 * mCommCompList is null, it plans and sends all transfers and counts each result. Once all have
 * answered, it fetches the list again and records its datetimes as local save dates. The outcome
 * goes out as one RxOnSync on CloudSyncBus, false if the list request or any transfer failed;
 * registerBus must be called before startSync.
 */
package com.ralvivia.miimonitor.fragment.settings2.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.cloud.gson.MyGson;
import com.ralvivia.miimonitor.fragment.settings2.download.UtilXorEncrypt;
import com.ralvivia.miimonitor.utility.ManagerLocalLogging;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudSyncManager {

    public static class RxOnSync {
        public boolean isSuccess;

        public RxOnSync(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    private Context mContext;

    /**
     * Names queued for download in the current round; together with mCommUpdList it sets how many
     * results must arrive.
     */
    private LinkedList<String> mCommDwnList;

    private LinkedList<String> mCommUpdList;

    /**
     * Names whose transfer result has arrived, successful or not; it stays null until the first
     * file list is handled, which keeps isCommComplete false for that list.
     */
    @Nullable
    private LinkedList<String> mCommCompList;

    /** 全ファイルの同期に成功したかのフラグ */
    private boolean isSuccessSync;

    @Nullable
    private ManagerLocalLogging mDebugSyncLog;

    public CloudSyncManager(Context context) {
        mContext = context;
    }

    public void registerBus() {
        EventBusCloud.get().register(this);
        logWrite(">> register");
    }

    public void unregisterBus() {
        EventBusCloud.get().unregister(this);
        logWrite(">> unregister");
    }

    public void startSync() {
        logWrite(">> start sync");

        mCommCompList = null;   // 同期前に必ず初期化しておく
        isSuccessSync = true;   // 同期前に必ず初期化しておく
        sendSync();
    }

    private void sendSync() {
        // *******************************************************************************************
        // ここでサーバーからファイルの一覧を取得し、動き出す
        // *******************************************************************************************
        EventBusCloud.get().post(new MyCloud.PostGetFileList());
    }

    /** 同期開始前の初期化 */
    private void initSync(MyCloud.ResultGetFileList event) {
        logWrite(">> initSync");

        // Fresh lists each round; the now non-null completion list makes isCommComplete compare
        // real counts from here on.
        mCommUpdList = new LinkedList<>();
        mCommDwnList = new LinkedList<>();
        mCommCompList = new LinkedList<>();

        List<MyGson.FileInfo> entities = event.getList();
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        ArrayList<String> createList = new ArrayList<>();
        HashMap<String, byte[]> bytes = new HashMap<>();

        ArrayList<String> serverList = new ArrayList<>();
        for (MyGson.FileInfo entity : entities) {
            String name = entity.name;
            serverList.add(name);

            // **************************************************
            // サーバーから取得した同期日時
            // **************************************************
            String serverDate = entity.datetime;

            // **************************************************
            // Android側に記録された同期日時
            // **************************************************
            String localDate = UtilSaveV2.getSaveDate(mContext, name);
            // Decision per server file: no local date means download, and no server date means
            // upload. Otherwise the newer side wins the string comparison, and equal dates
            // transfer nothing.
            boolean isDownload = false;
            if (TextUtils.isEmpty(localDate)) {
                isDownload = true;  // Android側にデータが一切ない場合はダウンロードさせる
            } else {
                // *******************************************************************************************
                // Android側に同期日時が記録されているときは日時比較をして処理
                // - サーバーのほうが新しければDL
                // - Androidのほうが新しければUP
                // - どちらも同じ日時であれば無視
                // *******************************************************************************************
                if (TextUtils.isEmpty(serverDate)) {
                    isDownload = false;
                } else {
                    // Plain string comparison, so both sides must use the same fixed-width date
                    // layout for the result to follow time order.
                    isDownload = (localDate.compareTo(serverDate) < 0);
                }
            }

            if (isDownload) {
                mCommDwnList.add(name);
            } else {
                boolean isCreate = TextUtils.isEmpty(serverDate);
                // localDate is non-empty here because an empty one always chose download, so this
                // compareTo never meets null.
                isCreate = isCreate || (localDate.compareTo(serverDate) > 0);
                if (isCreate) {
                    createList.add(name);
                }
            }
        }

        // *******************************************************************************************
        // サーバーに存在しないローカルファイルもアップロード対象に追加する
        // *******************************************************************************************
        for (File file : UtilSaveV2.getSaveFiles(mContext)) {
            // Local files the server does not list are uploaded as well; names the server does
            // list were already decided above.
            String name = file.getName();
            if (!serverList.contains(name)) {
                createList.add(name);
            }
        }

        // *******************************************************************************************
        // XMLを読み込んでbytes(Hash)にストックする
        // *******************************************************************************************
        File saveFolder = UtilSaveV2.getSaveFolder(mContext);
        for (String createName : createList) {
            File file = new File(saveFolder, createName);
            try {
                // Skips any name that resolves outside the save folder, for example one containing
                // a parent-directory step.
                if (!isInFolder(saveFolder, file)) {
                    continue;
                }
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    // The buffer is sized by available() and filled by a single read call.
                    byte[] byteArray = new byte[inputStream.available()];
                    int read = inputStream.read(byteArray);
                    // Only files that yielded at least one byte are queued for upload; a read
                    // error just skips that file.
                    if (read > 0) {
                        mCommUpdList.add(createName);
                        bytes.put(createName, byteArray);
                    }
                } finally {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        logWrite("Count of dwn " + mCommDwnList.size());
        logWrite("Count of upd " + mCommUpdList.size());

        // *******************************************************************************************
        // REGISTER / GET
        // *******************************************************************************************
        for (String name : mCommDwnList) {
            // One request per download; each answer arrives in onGetRoboFile.
            EventBusCloud.get().post(
                    new MyCloud.PostGetRoboFile(
                            name,
                            MyCloud.FileKind.SETTING));
        }

        // *******************************************************************************************
        // - サーバーに対してXMLの登録要求を送る
        // *******************************************************************************************
        for (String createName : mCommUpdList) {
            byte[] data = bytes.get(createName);
            // Passes the bytes through the same endecrypt call that afterDownload applies to
            // received bytes.
            data = UtilXorEncrypt.endecrypt(data);
            // Each answer arrives in onRegisterRoboFile.
            EventBusCloud.get().post(
                    new MyCloud.PostRegisterRoboFile(
                            createName,
                            MyCloud.FileKind.SETTING,
                            data));
        }

        // With nothing to transfer, no result will ever call checkCommComplete, so the outcome is
        // posted here and the second list round is skipped.
        if (mCommDwnList.size() == 0 && mCommUpdList.size() == 0) {
            postRxOnSync();
        }
    }

    private void syncDate(MyCloud.ResultGetFileList event) {
        if (!event.isSuccess()) {
            return;
        }

        // The .xml preference entries are logged before and after; each getString sits in a try
        // because a non-string value under such a key throws ClassCastException.
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        logWrite("> before sync" + mCommDwnList.size());
        for (String key : prefs.getAll().keySet()) {
            try {
                if (key.contains(".xml")) {
                    logWrite(key + " " + prefs.getString(key, ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // **************************************************
        // 既存ファイルの同期日時を記録
        // **************************************************
        List<MyGson.FileInfo> fileList = event.getList();
        // Records each server datetime as the local save date, so the next sync finds those files
        // equal and transfers nothing for them.
        for (MyGson.FileInfo info : fileList) {
            UtilSaveV2.setSaveDate(mContext, info.name, info.datetime);
        }

        logWrite("> after sync" + mCommDwnList.size());
        for (String key : prefs.getAll().keySet()) {
            try {
                if (key.contains(".xml")) {
                    logWrite(key + " " + prefs.getString(key, ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        postRxOnSync();
    }

    private boolean isCommComplete() {
        boolean isComplete = false;
        if (mCommCompList != null) {
            // Example: 2 downloads and 1 upload make the round complete once 3 results, successes
            // or failures alike, have been counted.
            int countAdc = mCommDwnList.size();
            countAdc = countAdc + mCommUpdList.size();
            int countCom = mCommCompList.size();

            isComplete = (countAdc == countCom);

            logWrite("("
                             + "d" + mCommDwnList.size() + " "
                             + "u" + mCommUpdList.size() + " "
                             + "c" + mCommCompList.size()
                             + ")");
        }
        logWrite("isCommComplete" + isComplete);
        return isComplete;
    }

    private void checkCommComplete() {
        if (isCommComplete()) {
            // All transfers have answered, so the list is fetched again and onGetFileList routes
            // it to syncDate.
            sendSync();
        }
    }

    private void postRxOnSync() {
        CloudSyncBus.get().post(new RxOnSync(isSuccessSync));
    }

    @Subscribe
    public void onGetFileList(MyCloud.ResultGetFileList event) {
        logWrite(">> onGetFileList " + event.isSuccess());

        if (event.isSuccess()) {
            // *******************************************************************************************
            // リストによる次の処理
            // *******************************************************************************************
            if (!isCommComplete()) {
                // First list of a sync, since mCommCompList is still null.
                initSync(event);
            } else {
                // Second list after all transfers, used only to record dates.
                syncDate(event);
            }
        } else {
            // *******************************************************************************************
            // リクエスト自体に失敗した場合は、同期させない
            // *******************************************************************************************
            isSuccessSync = false;
            postRxOnSync();
        }
    }

    @Subscribe
    public void onGetRoboFile(MyCloud.ResultGetRoboFile event) {
        logWrite("> onGetRoboFile " + event.isSuccess);

        if (event.isSuccess) {
            afterDownload(event);
        } else {
            // A failed download is still counted below, so the round completes and reports the
            // failure instead of waiting.
            isSuccessSync = false;
        }

        if (mCommCompList != null) {
            String name = event.request.robofile.fileName;
            mCommCompList.add(name);
        }

        checkCommComplete();
    }

    private void afterDownload(MyCloud.ResultGetRoboFile event) {
        if (!event.isSuccess) {
            return;
        }

        File saveFolder = UtilSaveV2.getSaveFolder(mContext);
        File destFile;
        // The destination name comes from the result, so it is checked against the save folder
        // before anything is written.
        destFile = new File(saveFolder, event.xmlName);

        try {
            if (!isInFolder(saveFolder, destFile)) {
                return;
            }

            // byte[] to String
            byte[] bytes = UtilXorEncrypt.endecrypt(event.bytes);
            // Decoded bytes are turned into a String and back with the platform default charset
            // before writing.
            String xmlString = new String(bytes);

            FileOutputStream out = new FileOutputStream(destFile);
            out.write(xmlString.getBytes());
            out.close();

            // XMLから設定名を正規表現で取り出す
            String pattern = "<SettingName>(.*)</SettingName>";
            // Without DOTALL the tag must sit on one line, and the greedy group runs to the last
            // closing tag on that line; the captured text becomes the slot's setting name.
            Pattern p = Pattern.compile(pattern);
            Matcher matcher = p.matcher(xmlString);

            if (matcher.find()) {
                String settingName = matcher.group(1);
                // The save date is not set here; syncDate records it from the second file list.
                UtilSaveV2.setSaveName(mContext, event.xmlName, settingName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onRegisterRoboFile(MyCloud.ResultRegisterRoboFile event) {
        // Results without a request or file, and other file kinds, are ignored and not counted, so
        // only setting uploads count toward completion.
        if (event.request == null) {
            return;
        }
        if (event.request.robofile == null) {
            return;
        }
        if (event.request.robofile.fileKind != MyCloud.FileKind.SETTING) {
            // FileKind.SETTING以外は対象外
            return;
        }

        logWrite("> onRegisterRoboFile " + event.isSuccess);

        if (!event.isSuccess) {
            // A failed upload still counts toward completion below.
            isSuccessSync = false;
        }

        if (mCommCompList != null) {
            String name = event.request.robofile.fileName;
            mCommCompList.add(name);
        }

        checkCommComplete();
    }

    private static boolean isInFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Canonical paths resolve parent steps and links, and the trailing separator keeps a
        // sibling such as SaveFolder2 from matching the SaveFolder prefix.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    private void logWrite(String message) {
        // Writes only when a debug log has been set; otherwise messages are dropped.
        if (mDebugSyncLog != null) {
            mDebugSyncLog.write(message);
        }
    }

}
