/*
 * Loads a saved settings XML into the app and, when online, sends the full set of setting packets
 * to the mower over MiimoBus. The result is reported as OnCompleteLoad or OnFailureLoad on
 * CustomViewBus. start shows an overwrite confirmation, and a positive answer in onDialog runs a
 * cloud sync (or, offline, posts a successful RxOnSync directly). onCloudSync then offers the list
 * of saved slots or loads the dealer file. While packets are in flight, isResetting lets
 * onMiimoEvent advance a progress dialog and end on a cover-open status or the end packet.
 * registerBus must be called before start, and the context must be an AppCompatActivity.
 */
package com.ralvivia.miimonitor.fragment.settings2.v2;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.customviews.map.view.CvDialog;
import com.ralvivia.miimonitor.fragment.help.DialogFragmentProgressTroubleReport;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.UtilCommFragment;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoPacketMap;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.xml.MySettingXml;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

public class CloudLoadManager {

  /**
   * Request codes that let onDialog tell this manager's dialog results apart from other dialogs
   * posted on CustomViewBus.
   */
  private static final int DIALOG_LOAD_CONFIRM = 4089073;

  private static final int DIALOG_SAVE_SELECT = 8312760;

  /**
   * USER lets the user pick a slot after the sync; DEALER loads DealerSetting.xml directly.
   */
  public enum LoadType {
    USER,
    DEALER,
  }

  public static class OnCompleteLoad {
    public static void post() {
      CustomViewBus.get().post(new OnCompleteLoad());
    }
  }

  public static class OnFailureLoad {
    public static void post() {
      CustomViewBus.get().post(new OnFailureLoad());
    }
  }

  private Context mContext;

  /**
   * Set by start from the LoadType and read in onCloudSync to choose between slot selection and
   * the dealer file.
   */
  private boolean isUserSetting;

  /**
   * True only between sending the packet batch in load and the success or failure that ends it;
   * onMiimoEvent ignores mower events otherwise.
   */
  private boolean isResetting;

  private CloudSyncManager mManagerCloudSync;

  /**
   * Maps each position in the selection list to the 1-based slot number later passed to load(int);
   * rebuilt on every doFileSelect.
   */
  private ArrayList<Integer> mSlotIndexes = new ArrayList<>();

  public CloudLoadManager(Context context) {
    isResetting = false;
    mContext = context;
    mManagerCloudSync = new CloudSyncManager(mContext);
  }

  public void start(LoadType type) {
    // *******************************************************************************************
    // ディーラーの場合は選択肢が無いので一発コピー
    // *******************************************************************************************
    isUserSetting = type == LoadType.USER;

    String message = mContext.getString(R.string.msg_fo_confirm_overwrite);
    // Nothing is loaded yet; the answer comes back through onDialog under DIALOG_LOAD_CONFIRM.
    UtilDialog.showConfirmDialog((Activity) mContext, message, DIALOG_LOAD_CONFIRM);
  }

  @Subscribe
  public void onCloudSync(CloudSyncManager.RxOnSync event) {
    // Closes the wait dialog opened by showSyncDialog; the load continues even after a failed
    // sync, with the failure dialog shown on top.
    UtilDialog.disWaitDialog(mContext);
    if (isUserSetting) {
      doFileSelect();
    } else {
      load("DealerSetting.xml");
    }
    if (!event.isSuccess) {
      UtilSaveV2.showFSyncDialog(mContext);
    }
  }

  private void doFileSelect() {
    ArrayList<String> names = UtilSaveV2.getFileName(mContext);
    ArrayList<String> strings = new ArrayList<>();
    mSlotIndexes.clear();

    // *******************************************************************************************
    // 正確にはnullが含まれていれば、続行するかの確認ダイアログを表示しなければならない
    // *******************************************************************************************
    for (int i = 0; i < names.size(); i++) {
      String name = names.get(i);
      if (name != null) {
        strings.add(name);
        // Slots are 1-based: for names [null, A, B] the list shows A and B and mSlotIndexes holds
        // 2 and 3, so picking position 0 loads slot 2.
        mSlotIndexes.add(i + 1);
      }
    }

    // *******************************************************************************************
    // デモモードではDEMOを擬似的に追加する
    // *******************************************************************************************
    if (UtilAppli.isDemo(mContext)) {
      strings.add("DEMO-0123456");
      // The demo entry's slot number is its list position plus one; load never reads a file in
      // demo mode anyway.
      mSlotIndexes.add(strings.size());
    }

    // With no saved names and no demo entry there is nothing to pick, so an error dialog replaces
    // the list.
    if (strings.size() == 0) {
      showCantOpenDialog();
    } else {
      DialogFragment dialogFragment = null;

      dialogFragment = new CvDialog.Builder()
          .setRequestCode(DIALOG_SAVE_SELECT)
          .setTitle(mContext.getString(R.string.label_file_select))
          .setPositive(mContext.getString(android.R.string.ok))
          .setNegative(mContext.getString(android.R.string.cancel))
          .setStringArrayList(strings)
          .create();

      // The chosen position comes back through onDialog under DIALOG_SAVE_SELECT.
      UtilDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(),
                      dialogFragment,
                      String.valueOf(DIALOG_SAVE_SELECT));
    }
  }

  public void load(int index) {
    // Turns a 1-based slot number into its XML file name, then loads that file from the save
    // folder.
    String name = UtilSaveV2.getXmlFileName(mContext, index);
    load(name);
  }

  public void load(String xmlName) {
    // *******************************************************************************************
    // DEMOに対してのロード処理は、NOP
    // *******************************************************************************************
    if (UtilAppli.isDemo(mContext)) {
      // Demo mode reports success without reading a file or contacting the mower.
      OnCompleteLoad.post();
    } else {
      File file = new File(UtilSaveV2.getSaveFolder(mContext), xmlName);
      if (file.exists()) {
        try {
          MySettingXml.RobotMowerInformation data = MySettingXml.deserialize(file);
          // Applies the parsed values before any packet below is built.
          data.loadData();

          if (UtilAppli.isOnline(mContext)) {
            // Set before posting so the first mower response is already accepted by onMiimoEvent.
            isResetting = true;

            ArrayList packets = new ArrayList<>();
            packets.addAll(MiimoPacketMap.createAllSetPackets());
            // The end packet goes last; its response in onMiimoEvent marks the load as finished.
            packets.add(MiimoRequest.requestUx10EndPacket());
            MiimoBus.get().post(packets);

            // One progress step per packet, matching the single next() call made for each response
            // in onMiimoEvent.
            int max = packets.size();
            DialogFragmentProgressTroubleReport.Builder builder;
            builder = new DialogFragmentProgressTroubleReport.Builder();
            builder.setProgressMax(max);
            DialogFragment dialog = builder.create();
            // Not cancelable, so the dialog stays until the packet batch ends in success or
            // failure.
            dialog.setCancelable(false);
            UtilDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(),
                            dialog,
                            "f29c705e-8bb3-42f2-9870-4c7ab8dc3687");
          } else {
            // Offline, the settings are applied locally only and the load counts as complete.
            OnCompleteLoad.post();
          }

        } catch (Exception e) {
          e.printStackTrace();
          UtilDialog.showErrorDialog(mContext, mContext.getString(R.string.msg_write_check_ng));
        }
      } else {
        showCantOpenDialog();
      }
    }
  }

  /**
   * 同期ダイアログを表示する
   */
  private void showSyncDialog() {
    UtilDialog.showWaitDialog(mContext,
                              null,
                              mContext.getString(R.string.msg_cloud_sync));
  }

  private void showCantOpenDialog() {
    UtilDialog.showErrorDialog(mContext,
                               mContext.getString(R.string.msg_fo_not_exist));
  }

  @Subscribe
  public void onDialog(CvDialogEvent event) {
    if (event.requestCode == DIALOG_LOAD_CONFIRM) {
      if (event.isPositiveEvent()) {
        if (UtilAppli.isOnline(mContext)) {
          showSyncDialog();
          mManagerCloudSync.startSync();
        } else {
          // Offline, a successful result is posted straight to CloudSyncBus, so onCloudSync
          // continues exactly as it would after a real sync.
          CloudSyncBus.get().post(new CloudSyncManager.RxOnSync(true));
        }
      }
    } else if (event.requestCode == DIALOG_SAVE_SELECT) {
      if (event.isPositiveEvent()) {
        // Converts the chosen list position to its slot number through mSlotIndexes.
        load(mSlotIndexes.get(event.selectItemPostion));
      }
    }
  }

  @Subscribe
  public void onMiimoEvent(WipCommunicationEvent event) {
    if (!isResetting) {
      // *******************************************************************************************
      // リセット中以外のイベントは無視する
      // *******************************************************************************************
      return;
    }

    WipDataBasicPacket packet = event.getRequestPacket();
    // A result without a request packet ends the load as a failure.
    if (packet == null) {
      onFailure();
    } else {
      WipDataBasicPacket packResponse = event.getResponsePacket();
      MiimoResponse response = new MiimoResponse(packResponse);
      // Every response, including the last, advances the progress dialog by one step.
      DialogFragmentProgressTroubleReport.PostOnProgress.next();

      // An open cover reported in the status flags aborts the load even before the end packet
      // answers.
      if (response.getResponseHead().stot.contains(MiimoResponse.ResHead.STOT.OPENED_COVER)) {
        onFailure();
      } else if (packet.getCommand() == MiimoCommand.X10_UNOFFICIAL_PACKET_END) {
        onSuccess();
      }
    }
  }

  private void onSuccess() {
    isResetting = false;
    OnCompleteLoad.post();
  }

  /**
   * Ends the reset on failure; unlike onSuccess it also posts UtilCommFragment.OnQueueClear before
   * OnFailureLoad.
   */
  private void onFailure() {
    isResetting = false;
    UtilCommFragment.OnQueueClear.post();
    OnFailureLoad.post();
  }

  /**
   * Each registration sits in its own try, so an exception from one bus does not stop the
   * remaining ones; unregisterBus follows the same pattern.
   */
  public void registerBus() {
    try {
      CloudSyncBus.get().register(this);
    } catch (Exception e) {}
    try {
      CustomViewBus.get().register(this);
    } catch (Exception e) {}
    try {
      MiimoBus.get().register(this);
    } catch (Exception e) {}
    try {
      mManagerCloudSync.registerBus();
    } catch (Exception e) {}
  }

  public void unregisterBus() {
    try {
      CloudSyncBus.get().unregister(this);
    } catch (Exception e) {}
    try {
      CustomViewBus.get().unregister(this);
    } catch (Exception e) {}
    try {
      MiimoBus.get().unregister(this);
    } catch (Exception e) {}
    try {
      mManagerCloudSync.unregisterBus();
    } catch (Exception e) {}
  }
}
