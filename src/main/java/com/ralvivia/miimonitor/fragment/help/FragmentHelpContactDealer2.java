/*
 * Lets the user type a message to the dealer and send it through the cloud event bus, with or
 * without gathered machine history attached. Without history, a wait dialog is shown and a
 * PostRegisterNotice is posted, and its result decides between the success and failure dialogs.
 * With history, the reload activity runs first, and on RESULT_OK a cloud save starts along with a
 * chain that gathers operation, fault and DTC history in turn. Each stage advances the progress
 * dialog, and the DTC stage ends by uploading XOR-encrypted XML. The flags isFinishSave,
 * isFinishSendDtc and isFinishSendMessage gate sending the message with the saved file names and
 * then showing success.
 */
package com.ralvivia.miimonitor.fragment.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.menu.ActivityReload;
import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.customviews.map.view.CvDialog;
import com.ralvivia.miimonitor.fragment.settings2.download.UtilXorEncrypt;
import com.ralvivia.miimonitor.fragment.settings2.history.DtcHistoryManager;
import com.ralvivia.miimonitor.fragment.settings2.history.FaultHistoryManager;
import com.ralvivia.miimonitor.fragment.settings2.history.OperationHistoryManager;
import com.ralvivia.miimonitor.fragment.settings2.v2.CloudSaveManager;
import com.ralvivia.miimonitor.fragment.settings2.v2.CloudSyncBus;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.UtilCommFragment;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.utility.UtilActivityTrans;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDateFormat;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.xml.MyMaintenanceXml;
import com.ralvivia.miimonitor.utility.xml.MySimpleXml;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FragmentHelpContactDealer2 extends Fragment {

    private ViewHolder mVH;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder is created and put on its buses in onCreate, before any view exists, so it
        // receives events for the fragment's whole lifetime until onDestroy.
        mVH = new ViewHolder();
        mVH.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help_contact_dealer2, container, false);
        mVH.onViewCreated(rootView);
        // Null arguments leave isAttachHistory false, so the message is sent without history.
        mVH.setData(getArguments());
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mVH.onAttach(getActivity(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVH.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the reload activity started with history attached
        if (requestCode == UtilActivityTrans.REQUEST_CODE_RELOAD_ACTIVITY) {
            // Any result other than RESULT_OK, including a cancelled reload, ends the send with
            // the failure dialog.
            if (resultCode == Activity.RESULT_OK) {
                mVH.startGatherHistory();
            } else {
                mVH.showDialogSendFailed();
            }
        }
    }

    private class ViewHolder {

        private Activity act;
        private Fragment fragment;

        /**
         * Created on the first onAttach and unregistered from its bus in onDestroy.
         */
        private CloudSaveManager mSaveManager;

        /**
         * Request code given to the success OK dialog, and matched in onCvDialog to finish the
         * activity once the user confirms.
         */
        private final int DIALOG_SEND_SUCCESS = 677788797;
        private EditText editText;
        private Button btnBack, btnOk;
        private boolean isAttachHistory;
        private boolean isFinishSave = false;
        private boolean isFinishSendMessage = false;
        private boolean isFinishSendDtc = false;

        /**
         * Fixed share of the progress maximum for the fault-history stage, and part of the DTC
         * stage's progress offset.
         */
        private final int packSizeFault = 75;
        /**
         * Computed in startGatherHistory and used as the progress offset for the fault and DTC
         * stages.
         */
        private int packSizeOperation;
        private FaultHistoryManager.OnFinish mFaultEvent;

        private OperationHistoryManager operationHistoryManager;
        private FaultHistoryManager faultHistoryManager;
        private DtcHistoryManager dtcHistoryManager;

        private ViewHolder() {
        }

        public void onCreate() {
            // Registers on four buses, and onDestroy must unregister from the same four.
            MiimoBus.get().register(this);
            CustomViewBus.get().register(this);
            CloudSyncBus.get().register(this);
            EventBusCloud.get().register(this);
        }

        public void onDestroy() {
            MiimoBus.get().unregister(this);
            CustomViewBus.get().unregister(this);
            CloudSyncBus.get().unregister(this);
            EventBusCloud.get().unregister(this);
            mSaveManager.unregisterBus();
        }

        void onViewCreated(View view) {
            editText = (EditText) view.findViewById(R.id.f_hcd2_edt_message);
            btnBack = (Button) view.findViewById(R.id.f_hcd2_btn_back);
            btnOk = (Button) view.findViewById(R.id.f_hcd2_btn_ok);
        }

        void onAttach(Activity activity, Fragment fragment) {
            // Returns early once an activity is stored, so the listeners and the save manager are
            // set up only once per holder.
            if (this.act != null) {
                return;
            }

            this.act = activity;
            this.fragment = fragment;
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        showDialogPlzWriteMessage();
                        return;
                    } else if(UtilAppli.isDemo(act)){
                        showDialogSendSuccess();
                        return;
                    }

                    // With history all three flags start false and each is set by its own
                    // completion event, while without history they start true and the notice
                    // result alone decides the outcome.
                    isFinishSendDtc = isFinishSave = isFinishSendMessage =
                            !isAttachHistory;

                    if (isAttachHistory) {
                        ActivityReload.BundleCreater bundleCreater = new ActivityReload.BundleCreater();
                        // The reload activity fetches the version but not the data, and its result
                        // arrives in onActivityResult, which starts gathering on success.
                        bundleCreater.setIsGetData(false);
                        bundleCreater.setIsGetVersion(true);
                        UtilActivityTrans.reloadActivity(fragment, bundleCreater.build());
                    } else {
                        UtilDialog.showWaitDialog(act);
                        sendMessage();
                    }
                }
            });

            if (mSaveManager == null) {
                mSaveManager = new CloudSaveManager(act);
                mSaveManager.registerBus();
            }

        }

        public void setData(Bundle bundle) {
            if (bundle == null) return;
            isAttachHistory = bundle.getBoolean(FragmentHelpContactDealer.BUNDLE_KEY_IS_SEND_HISTORY);

        }

        public void startGatherHistory() {
            // The history file name joins a compact timestamp and the short serial number, while
            // the cloud save name below joins the full serial and a timestamp in another pattern.
            String fileSaveName = String.format("%s_TroubleReport_Serial%s_HRM3000_MBFF.xml", UtilDateFormat.getStringFormat("yyMMdd_HHmmss"), MiimoCanPageTable.Miimo.getMiimoSerialNum(act));
            String nowDateTime = UtilDateFormat.getStringFormat("yyyy_MMdd_HHmmss");
            String CLOUD_SAVE_NAME = String.format("%s_%s", MiimoCanPageTable.Miimo.getMiimoSerialFull(act), nowDateTime);

            CloudSaveManager.DatSave save = new CloudSaveManager.DatSave();
            save.fileName = CLOUD_SAVE_NAME;
            save.historyName= fileSaveName;
            // The save runs alongside gathering, and its completion arrives as OnCompleteSave and
            // its failure as OnFailureSync.
            mSaveManager.start(save, false);

            // Clears any managers left from an earlier run before the chain starts with the
            // operation-history stage.
            initHistoryManager();

            operationHistoryManager = new OperationHistoryManager();
            operationHistoryManager.requestGather();

            // Contributes nothing to the maximum.
            int packSizeGetStatus = 0;

            // The operation stage's share is the number of packets from request0xd2 for the
            // OperationHistory pages, plus the AutoCuttingHeightHistory pages when isEU9K is true.
            packSizeOperation = MiimoRequest.request0xd2(MiimoCanManager.getCanDataForGetStatus(MiimoCanPageTable.OperationHistory.values())).size();

            if ( MiimoCanPageTable.DataCluster.isEU9K() ) {
                packSizeOperation +=  MiimoRequest.request0xd2(MiimoCanManager.getCanDataForGetStatus(MiimoCanPageTable.AutoCuttingHeightHistory.values())).size();
            }

            int packSizeSaveXml = 50;
            // Example: 30 operation packets give 0 + 30 + 75 + 50 = 155, with fault progress
            // offset by 30 and DTC progress offset by 105.
            int PROGRESS_MAX = packSizeGetStatus + packSizeOperation + packSizeFault + packSizeSaveXml;
            DialogFragmentProgressTroubleReport.Builder builder = new DialogFragmentProgressTroubleReport.Builder();
            builder.setProgressMax(PROGRESS_MAX);
            DialogFragment dialog = builder.create();
            dialog.setCancelable(false);
            UtilDialog.show(getFragmentManager(), dialog, "f29c705e-8bb3-42f2-9870-4c7ab8dc3687");

        }

        void showDialogSendSuccess() {
            // Closes the wait dialog first so the result dialog is not shown underneath it.
            UtilDialog.dismiss(act);
            UtilDialog.showOkDialog(act, act.getString(R.string.msg_send_message_success), DIALOG_SEND_SUCCESS);
        }

        void showDialogSendFailed() {
            UtilDialog.dismiss(act);
            UtilDialog.showErrorDialog(act, act.getString(R.string.msg_send_message_error));
        }

        void showDialogPlzWriteMessage() {
            UtilDialog.dismiss(act);
            CvDialog dialog = new CvDialog();
            Bundle bundle = new Bundle();
            bundle.putString("TITLE", act.getString(R.string.label_error));
            bundle.putString("MESSAGE", act.getString(R.string.err_msg_empty_message));
            bundle.putString("OK", act.getString(android.R.string.ok));
            dialog.setArguments(bundle);
            dialog.setCancelable(false);
            UtilDialog.show(getFragmentManager(), dialog, "");
        }

        private void sendMessage() {
            sendMessage(null, null);
        }

        /**
         * A plain message passes null for both the file kind and the file name.
         */
        private void sendMessage(MyCloud.FileKind fileType, String fileURL) {
            MyCloud.PostRegisterNotice postRegisterNotice = new MyCloud.PostRegisterNotice();
            postRegisterNotice.note = editText.getText().toString();
            postRegisterNotice.fileType = fileType;
            postRegisterNotice.fileName = fileURL;
            postRegisterNotice.setProblemType(MyCloud.PostRegisterNotice.ProblemType.ERROR);
            EventBusCloud.get().post(postRegisterNotice);
        }

        private void sendMessageWithSavedFiles() {
            String fileKey = mSaveManager.getSavedXmlName();
            String matchFileKey = mSaveManager.getSavedFileName();

            String fileURL = null;
            // Names "A" and "B" give "A_B", and if either name is null the message still goes out
            // with SETTING kind but no file name.
            if (fileKey != null && matchFileKey != null) {
                fileURL = String.format("%s_%s", fileKey, matchFileKey);
            }


            sendMessage(MyCloud.FileKind.SETTING, fileURL);
        }


        /* history */

        private void forceStopGatherHistory() {
            // Nulling the managers first stops later WipCommunicationEvents from reaching them,
            // and then a queue-clear request wrapped in a list is posted to MiimoBus.
            initHistoryManager();

            ArrayList arrayList = new ArrayList<>();
            arrayList.add(new UtilCommFragment.OnQueueClear());

            MiimoBus.get().post(arrayList);
        }


        /* Bus */

        private void checkEnableToShowFinishDialog() {
            // Save and DTC upload may finish in either order, and whichever comes second triggers
            // the message send here. That send's success result sets isFinishSendMessage and calls
            // back here to show success.
            if (isFinishSave && isFinishSendDtc) {
                if (!isFinishSendMessage) {
                    Timber.d("start to send message with files");
                    sendMessageWithSavedFiles();
                } else {
                    Timber.d("finish to send message with files");
                    showDialogSendSuccess();
                }
            }
        }

        @Subscribe
        public void onFailureSync(CloudSaveManager.OnFailureSync syncFailure) {
            showDialogSendFailed();
            forceStopGatherHistory();
        }

        @Subscribe
        public void onCompleteSave(CloudSaveManager.OnCompleteSave syncFailure) {
            Timber.d("onCompleteSave");
            isFinishSave = true;
            checkEnableToShowFinishDialog();
        }

        @Subscribe
        public void onEvent(WipCommunicationEvent event) {
            // An error is reported only while a gather is in progress, meaning some manager is
            // non-null, and otherwise it is ignored.
            if (event.getResult() == WipCommunicationEvent.Result.RESULT_ERROR) {
                if (faultHistoryManager != null
                        || operationHistoryManager != null
                        || dtcHistoryManager != null
                        ) {
                    UtilDialog.showErrorDialog(act, act.getString(R.string.msg_error_communication_timeout));
                    forceStopGatherHistory();
                }
                return;
            }

            // Each event goes to whichever managers are non-null, and in the chain only one of
            // them is set at a time.
            if (faultHistoryManager != null) {
                faultHistoryManager.onEvent(event);
            }

            if (operationHistoryManager != null) {
                operationHistoryManager.onEvent(event);
            }

            if (dtcHistoryManager != null) {
                dtcHistoryManager.onEvent(event);
            }

        }

        @Subscribe
        public void onOpeHistory(OperationHistoryManager.OnFinish finish) {
            // Operation history done, so the fault-history stage starts.
            operationHistoryManager = null;
            faultHistoryManager = new FaultHistoryManager();
            faultHistoryManager.requestGather();
        }

        @Subscribe
        public void onFaultHistory(FaultHistoryManager.OnFinish event) {
            faultHistoryManager = null;
            // Kept so onDtcHistory can combine the fault results with the DTC results in one XML
            // document.
            mFaultEvent = event;

            List<Integer> indices = new ArrayList<>();
            // Fault slots 1 to SLOT_NUM are checked. Missing entries and entries whose status is -1
            // get no DTC request.
            for (int i = 1; i <= FaultHistoryManager.SLOT_NUM; i++) {
                FaultHistoryManager.FaultInfo faultInfo = event.hash.get(i);
                if (faultInfo != null && faultInfo.status != -1) {
                    indices.add(i);
                }
            }

            // Requests DTC history only for the selected slots, so an empty list still runs the
            // stage with no slots to fetch.
            dtcHistoryManager = new DtcHistoryManager();
            dtcHistoryManager.requestGather(indices);
        }

        @Subscribe
        public void onDtcHistory(DtcHistoryManager.PostOnFinish event) {
            dtcHistoryManager = null;

            // The wait dialog covers XML building and upload until the result events close it
            // through showDialogSendSuccess or showDialogSendFailed.
            UtilDialog.showWaitDialog(act);

            MyMaintenanceXml.HistoryInformation historyInformation = new MyMaintenanceXml.HistoryInformation();
            historyInformation.setData(mFaultEvent.hash, event.hash, act);

            try {
                String fileKey = mSaveManager.getSavedHisotyName();
                String xmlString = MySimpleXml.serialize(historyInformation);
                // getBytes uses the platform default charset, and the bytes are XOR-encrypted
                // before upload.
                byte[] robofile = xmlString.getBytes();
                MyCloud.PostRegisterRoboFile postRegisterRoboFile = new MyCloud.PostRegisterRoboFile(fileKey, MyCloud.FileKind.HISTORY, UtilXorEncrypt.endecrypt(robofile));

                // The upload result comes back in onResultRegisterRoboFile.
                EventBusCloud.get().post(postRegisterRoboFile);
            } catch (Exception e) {
                // A serialization or posting failure ends the send here, since gathering has
                // already finished.
                e.printStackTrace();
                showDialogSendFailed();
            }

        }

        @Subscribe
        public void onOpeHistoryProgress(OperationHistoryManager.OnProgress event) {
            // Operation progress covers the first span of the bar, so it is posted unchanged.
            CustomViewBus.get().post(new DialogFragmentProgressTroubleReport.PostOnProgress(event.progress));
        }

        @Subscribe
        public void onFaultHistoryProgress(FaultHistoryManager.OnProgress event) {
            // Example: with packSizeOperation 30, fault progress 10 is shown as 40.
            CustomViewBus.get().post(new DialogFragmentProgressTroubleReport.PostOnProgress(packSizeOperation + event.progress));
        }

        @Subscribe
        public void onDtcHistoryProgress(DtcHistoryManager.PostOnProgress event) {
            // Example: with packSizeOperation 30, DTC progress 5 is shown as 30 + 75 + 5 = 110.
            CustomViewBus.get().post(new DialogFragmentProgressTroubleReport.PostOnProgress(packSizeOperation + packSizeFault + event.progress));
        }

        /* bus2 */

        @Subscribe
        public void onResultRegisterNotice(MyCloud.ResultRegisterNotice res) {
            if (res.isSuccess) {
                // With history this result is the last gate, since the message is sent only after
                // save and DTC upload are done. checkEnableToShowFinishDialog then shows success.
                if (isAttachHistory) {
                    isFinishSendMessage = true;
                    checkEnableToShowFinishDialog();
                } else {
                    showDialogSendSuccess();
                }
            } else {
                showDialogSendFailed();
            }
        }

        @Subscribe
        public void onResultRegisterRoboFile(MyCloud.ResultRegisterRoboFile res) {

            // Results without a request, without a file, or for a file kind other than HISTORY are
            // ignored, so only the DTC history upload sets isFinishSendDtc.
            if (res.request == null)
                return;
            if(res.request.robofile == null)
                return;
            if(res.request.robofile.fileKind != MyCloud.FileKind.HISTORY)
                return;

            Timber.d("onResultRegisterRoboFile: "+ res.isSuccess);
            if (res.isSuccess) {
                isFinishSendDtc = true;
                checkEnableToShowFinishDialog();
            } else {
                showDialogSendFailed();
            }
        }

        @Subscribe
        public void onCvDialog(CvDialogEvent event) {
            // Only confirming the success dialog finishes the activity, and other CvDialog events
            // are ignored.
            if (event.requestCode == DIALOG_SEND_SUCCESS) {
                act.finish();
            }
        }

        private void initHistoryManager() {
            operationHistoryManager = null;
            faultHistoryManager = null;
            dtcHistoryManager = null;
        }

    }

}
