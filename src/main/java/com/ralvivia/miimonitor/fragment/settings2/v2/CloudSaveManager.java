/*
 * Saves the current settings as an XML file in the save folder, either to DealerSetting.xml or to
 * a free or oldest user slot, and keeps that folder in step with the cloud. Online, start runs a
 * sync first; onCloudSync then writes the file and starts a second sync to upload it.
 * OnCompleteSync is posted after the first round and OnCompleteSave after the second. Offline, the
 * file is written at once and a successful RxOnSync is posted so the flow still ends in
 * OnCompleteSave. isShowDialogAfterSync tells onCloudSync which round is ending, and registerBus
 * must precede start.
 */
package com.ralvivia.miimonitor.fragment.settings2.v2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.ralvivia.miimonitor.utility.xml.MySettingXml;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class CloudSaveManager {

  private boolean IS_LOG = true;

  public static class OnCompleteSave {
    public static void post() {
      CloudSyncBus.get().post(new OnCompleteSave());
    }
  }

  public static class OnCompleteSync {
    public static void post() {
      CloudSyncBus.get().post(new OnCompleteSync());
    }
  }

  public static class OnFailureSync {
    public static void post() {
      CloudSyncBus.get().post(new OnFailureSync());
    }
  }

  private Context mContext;

  /**
   * True when the file name is exactly DealerSetting, which sends the save to DealerSetting.xml
   * instead of a user slot.
   */
  private boolean isMaseterSetting;

  /**
   * Marks that the next RxOnSync ends the save; it stays false while the first sync round is
   * pending.
   */
  private boolean isShowDialogAfterSync;

  private String mFileName;

  private String mHistoryName;

  /**
   * Slot file picked by the last user save; a dealer save leaves it unchanged.
   */
  private String mXmlName;

  private CloudSyncManager mManagerCloudSync;

  public CloudSaveManager(Context context) {
    mContext = context;
    mManagerCloudSync = new CloudSyncManager(mContext);
  }

  public void registerBus() {
    CloudSyncBus.get().register(this);
    mManagerCloudSync.registerBus();
  }

  public void unregisterBus() {
    CloudSyncBus.get().unregister(this);
    mManagerCloudSync.unregisterBus();
  }

  public void start(String fileName) {
    start(fileName, true);
  }

  public void start(String fileName, boolean isShowSyncDialog) {
    DatSave datSave = new DatSave();
    // historyName stays null on this path.
    datSave.fileName = fileName;

    start(datSave, isShowSyncDialog);
  }

  public void start(@NonNull DatSave datSave,
                    boolean isShowSyncDialog) {
    mFileName = datSave.fileName;
    mHistoryName = datSave.historyName;

    isMaseterSetting = TextUtils.equals(mFileName, "DealerSetting");
    // Reset on each call so that a flag left set by an earlier save does not let the first sync
    // result end this one early.
    isShowDialogAfterSync = false;

    if (UtilAppli.isOnline(mContext)) {
      if (isShowSyncDialog) {
        showSyncDialog();
      }
      mManagerCloudSync.startSync();
    } else {
      isShowDialogAfterSync = true;
      // Offline, the file is written immediately; the posted result reaches onCloudSync with the
      // flag already set, which only posts OnCompleteSave.
      saveToSlot();
      CloudSyncBus.get().post(new CloudSyncManager.RxOnSync(true));
    }
  }

  @Subscribe
  public void onCloudSync(CloudSyncManager.RxOnSync event) {
    log("TwiceSync:" + isShowDialogAfterSync + " Event:" + event.isSuccess);

    if (isShowDialogAfterSync) {
      OnCompleteSave.post();
      return;
    }

    // The save runs after the first sync, so downloaded server files are already in the folder
    // when a free or oldest slot is picked.
    saveToSlot();

    if (event.isSuccess) {
      OnCompleteSync.post();

      // *******************************************************************************************
      // 保存完了を通知してから再度同期する
      // *******************************************************************************************
      isShowDialogAfterSync = true;
      mManagerCloudSync.startSync();
    } else {
      // After a failed first sync the file is still saved locally, but no second sync runs and
      // OnCompleteSave is not posted.
      OnFailureSync.post();
    }
  }

  /**
   * The master file goes to DealerSetting.xml, any other save to the free or oldest slot.
   */
  private void saveToSlot() {
    if (isMaseterSetting) {
      save("DealerSetting.xml");
    } else {
      mXmlName = getOldestFileName();
      save(mXmlName);
    }
  }

  @Nullable
  private Integer getOldestDataIndex() {
    ArrayList<String> names = UtilSaveV2.getFileName(mContext);

    Integer index = null;

    // *******************************************************************************************
    // 保存データの空き容量チェック
    // *******************************************************************************************
    for (int i = 0; i < names.size(); ++i) {
      String name = names.get(i);
      if (name == null) {
        if (index == null) {
          index = i;
        }
      }
    }

    // *******************************************************************************************
    // 全部のファイルがIN USEの場合は更新日がいちばん古いものを使う
    // *******************************************************************************************
    if (index == null) {
      index = UtilSaveV2.getOldestDataIndex(mContext);
    }

    return index;
  }

  @Nullable
  private String getOldestFileName() {
    String fileName = null;
    Integer index = getOldestDataIndex();
    if (index != null) {
      // getXmlFileName takes a 1-based slot, so index 1 becomes slot 2.
      fileName = UtilSaveV2.getXmlFileName(mContext, index + 1);
    }
    return fileName;
  }

  @Nullable
  public String getSavedXmlName() {
    return mXmlName;
  }

  @Nullable
  public String getSavedFileName() {
    return mFileName;
  }

  @Nullable
  public String getSavedHisotyName() {
    return mHistoryName;
  }

  public void save(String xmlName) {
    try {
      String serialized = MySettingXml.serialize(mFileName, mHistoryName, mContext);
      File xmlFile = new File(UtilSaveV2.getSaveFolder(mContext), xmlName);

      // The bytes come from getBytes with the platform default charset.
      FileOutputStream out = new FileOutputStream(xmlFile);
      try {
        out.write(serialized.getBytes());
      } finally {
        out.close();
      }

      SharedPreferences prefs;
      prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
      SharedPreferences.Editor editor = prefs.edit();

      CharSequence date;
      // This zero-padded, largest-unit-first layout makes string comparison of save dates, as
      // CloudSyncManager does, follow time order.
      date = DateFormat.format("yyyy/MM/dd HH:mm:ss", Calendar.getInstance());
      // Date and name are recorded under the XML file name only after the write succeeded; an
      // earlier exception leaves both unchanged and is only printed.
      UtilSaveV2.setSaveDate(mContext, xmlName, date.toString());
      UtilSaveV2.setSaveName(mContext, xmlName, mFileName);

      editor.apply();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 同期ダイアログを表示する
   */
  private void showSyncDialog() {
    // This cast requires the context to be an Activity.
    UtilDialog.showWaitDialog((Activity) mContext,
                              null,
                              mContext.getString(R.string.msg_cloud_sync));
  }

  private void log(String message) {
    if (IS_LOG) {
      UtilLogy.d(CloudSaveManager.class.getSimpleName(), message);
    }
  }

  /**
   * Name pair for one save: fileName is recorded as the slot's setting name, and both fields are
   * passed to serialization.
   */
  public static class DatSave {
    public String fileName;

    public String historyName;
  }

}
