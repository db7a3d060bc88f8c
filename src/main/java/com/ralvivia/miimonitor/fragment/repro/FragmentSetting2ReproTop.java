/*
 * Runs a repro job on the main and display units from a settings screen: it shows the installed
 * versions, lists downloaded packages in two spinners and, on Update, hands the chosen files to a
 * ManagerReproProgressForSmh. The inner ViewHolder, built once in onActivityCreated, starts two
 * independent checks, a version query through ManagerVersion and a package download through
 * ReproDownloadManager. Each check sets a flag and calls checkUpdatable, which fills and enables
 * the spinners only once both flags are true. When the job finishes, one result record per unit is
 * posted to EventBusCloud, and a CustomViewBus event closes the progress dialog.
 */
package com.ralvivia.miimonitor.fragment.repro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.cloud.gson.MyGson;
import com.ralvivia.miimonitor.cloud.utility.EasyLogger;
import com.ralvivia.miimonitor.cloud.utility.MotAnalyzer;
import com.ralvivia.miimonitor.cloud.utility.UtilFiles;
import com.ralvivia.miimonitor.common.data.MgVersion;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.fragment.repro.manager.ManagerVersion;
import com.ralvivia.miimonitor.fragment.repro.manager.ReproDownloadManager;
import com.ralvivia.miimonitor.fragment.settings2.download.UtilXorEncrypt;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.bluetooth.BluetoothBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.utility.UtilActivityTrans;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.ralvivia.miimonitor.utility.xml.repro.XmlReproResult;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import timber.log.Timber;

public class FragmentSetting2ReproTop extends Fragment {
    /** 設定を開いた直後はfalse */
    public boolean isRequestTurnOn = false;

    /**
     * Null until onActivityCreated first runs; the null check there means a later call on the same
     * instance does not build a second holder or repeat the startup checks and bus registrations.
     */
    @Nullable
    private ViewHolder mVH;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so onReproRequestTurnOn receives events
        // for the whole fragment lifetime, not just while the view exists.
        CustomViewBus.get().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting2_repro_top, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //画面遷移直後、起動直後に行うべきこと
        if (mVH == null) {
            // ViewHolder looks its views up through activity.findViewById, so it can only be built
            // once this fragment's layout is attached to the activity.
            mVH = new ViewHolder(getActivity());
            // Offline, reproMan is never registered; the try/catch blocks in unregister absorb the
            // resulting unregister calls.
            if (UtilAppli.isOnline(getActivity())) {
                MiimoBus.get().register(mVH.reproMan);
                BluetoothBus.get().register(mVH.reproMan);
            }
            // In demo mode no download starts, so isCheckedDownloadVersion stays false and
            // checkUpdatable never fills or enables the spinners and the Update button.
            if (!UtilAppli.isDemo(getActivity())) {
                mVH.showSpinnerVersion(false);
                mVH.checkDownloadVersion();
            }
            // Offline, isCheckedCurrentVersion likewise stays false and mVersionManager stays
            // null, so the controls also stay disabled.
            if (UtilAppli.isOnline(getActivity())) mVH.checkCurrentVersion();
            // Shown whenever the holder is first built, whatever the mode or connectivity.
            UtilDialog.showOkDialog(getActivity(), getString(R.string.msg_jira_198), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mVH is null if onActivityCreated never ran, and then only the CustomViewBus registration
        // needs undoing.
        if (mVH != null) {
            mVH.unregister();
            mVH.onDestroy();
        }
        CustomViewBus.get().unregister(this);

    }

    /**
     * Closes the progress dialog added in the Update click handler, found by the same class-name
     * tag; dismissAllowingStateLoss lets this run even after the activity has saved its state.
     */
    @Subscribe
    public void onReproRequestTurnOn(ManagerReproProgressBase.PostOnReproRequestTurnOn event) {
        isRequestTurnOn = event.isRequestTurnOn;
        String tag = DialogFragmentReproProgress.class.getSimpleName();
        android.support.v4.app.Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (f != null && f instanceof DialogFragment) ((DialogFragment) f).dismissAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for this request code advances reproMan through finishReload; any other
        // code or result is ignored.
        if (requestCode == UtilActivityTrans.REQUEST_CODE_RELOAD_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                if (mVH != null) mVH.finishReload();
            }
        }
    }

    private static void log(String msg) {
    }

    /**
     * Holds the views and per-screen state, and links the version check, package download and
     * repro job, with checkUpdatable joining the two checks.
     */
    private class ViewHolder {

        private ManagerVersion mVersionManager;
        /**
         * Filled by setSpinner in spinner order after the leading "---" entry, so spinner position
         * p maps to index p-1.
         */
        private ArrayList<MyGson.ReproSoftInfo> mainFiles;
        private ArrayList<MyGson.ReproSoftInfo> dispFiles;
        /**
         * Selections from the last Update click, null for a unit left at "---"; read again by
         * mOnFinishRepro.
         */
        MyGson.ReproSoftInfo mainInfo, dispInfo;

        @NonNull
        private Context mContext;

        @NonNull
        private ManagerReproProgressForSmh reproMan;

        @Nullable
        private ReproDownloadManager mReproDownloadManager;
        /**
         * Set true by either outcome of the version query, so a failed query still lets the
         * spinners open.
         */
        boolean isCheckedCurrentVersion = false;
        boolean isSuccessCurrentVersion = false;
        boolean isCheckedDownloadVersion = false;

        private TextView txtMainVerCurrent;
        private TextView txtDispVerCurrent;
        private Spinner spnMainVerLatest;
        private Spinner spnDispVerLatest;
        private Button btnUpdate;
        /**
         * pbarMain and pbarDisp cover the version query; pbarMain2 and pbarDisp2 stand in place of
         * the spinners until both checks are done.
         */
        private ProgressBar pbarDisp, pbarMain, pbarDisp2, pbarMain2;

        ViewHolder(@NonNull Context context) {
            mContext = context;
            Activity activity = (Activity) mContext;
            reproMan = new ManagerReproProgressForSmh(mContext);

            txtMainVerCurrent = (TextView) activity.findViewById(R.id.f_s2r_textView_main_current_ver);
            txtDispVerCurrent = (TextView) activity.findViewById(R.id.f_s2r_textView_display_current_ver);
            spnMainVerLatest = (Spinner) activity.findViewById(R.id.f_s2r_textView_main_latest_ver);
            spnDispVerLatest = (Spinner) activity.findViewById(R.id.f_s2r_textView_display_latest_ver);
            btnUpdate = (Button) activity.findViewById(R.id.f_s2r_btn_update);
            pbarDisp = (ProgressBar) activity.findViewById(R.id.f_s2r_progressbar_display);
            pbarMain = (ProgressBar) activity.findViewById(R.id.f_s2r_progressbar_main);
            pbarDisp2 = (ProgressBar) activity.findViewById(R.id.f_s2r_progressbar_display_2);
            pbarMain2 = (ProgressBar) activity.findViewById(R.id.f_s2r_progressbar_main_2);

            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both spinners on "---" means no unit was chosen, so no dialog opens and no
                    // job starts.
                    if (spnMainVerLatest.getSelectedItemPosition() == 0
                     && spnDispVerLatest.getSelectedItemPosition() == 0) {

                        return;
                    }
                    File mot;
                    File disp;
                    ViewHolder.this.mainInfo = null;
                    ViewHolder.this.dispInfo = null;

                    if (spnMainVerLatest.getSelectedItemPosition() > 0) {
                        // Position 2 selects mainFiles.get(1), the second entry after setSpinner's
                        // sort.
                        ViewHolder.this.mainInfo = mainFiles.get(spnMainVerLatest.getSelectedItemPosition() -1);
                        mot = UtilFiles.getFileByReproInfo(mContext, mainInfo);

                    } else {
                        mot = null;
                    }

                    if (spnDispVerLatest.getSelectedItemPosition() > 0) {
                        ViewHolder.this.dispInfo = dispFiles.get(spnDispVerLatest.getSelectedItemPosition() -1);
                        disp = UtilFiles.getFileByReproInfo(mContext, dispInfo);

                    } else {
                        disp = null;
                    }
                    android.support.v4.app.FragmentManager fm = getFragmentManager();
                    android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                    // The dialog cannot be cancelled by the user; it is closed by onReproRequestTurnOn.
                    DialogFragment dialog = new DialogFragmentReproProgress();
                    dialog.setCancelable(false);
                    ft.add(dialog, DialogFragmentReproProgress.class.getSimpleName());
                    // commitAllowingStateLoss lets the dialog be added even if the state was
                    // already saved.
                    ft.commitAllowingStateLoss();

                    // A null file marks a unit that this run leaves out.
                    reproMan.setReproFile(mot, disp);
                    reproMan.startReproProgress();
                }
            });

            // Kept disabled until checkUpdatable finds at least one real version.
            btnUpdate.setEnabled(false);
            spnDispVerLatest.setEnabled(false);
            spnMainVerLatest.setEnabled(false);

            reproMan.setOnFinishRepro(mOnFinishRepro);
        }

        /**
         * Runs when reproMan reports the job finished, using the mainInfo and dispInfo from the
         * click that started it.
         */
        private ManagerReproProgressBase.OnFinishRepro mOnFinishRepro = new ManagerReproProgressBase.OnFinishRepro() {
            @Override
            public void onFinishRepro(EasyLogger.ResultInfo result) {
                // A unit that was not chosen passes null; setVersionCurrent skips it, so its label
                // keeps the old text, while MgVersion receives null for it.
                String vm = null, vd = null;
                if (mainInfo != null) vm = mainInfo.getVersion();
                if (dispInfo != null) vd = dispInfo.getVersion();
                // Must run before setVersionCurrent, because it reads the current-version labels
                // as versionBefore; in the other order both fields would hold the new version.
                writeReproCount();
                setVersionCurrent(vm, vd);
                MgVersion.setMainVersion(vm);
                MgVersion.setDispVersion(vd);

                Timber.d("M" + vm + " D" + vd);
            }

            private void writeReproCount() {
                XmlReproResult.ReproInfo info = new XmlReproResult.ReproInfo();
                String sd = DateFormat.format("yyyy/MM/dd HH:mm:ss", Calendar.getInstance()).toString();
                info.date = sd;
                info.serialCode = MiimoCanPageTable.Miimo.getMiimoSerialFull(mContext);

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                String dealerCode = pref.getString("PREFKEY_DEALER_CODE", null);
                info.dealerCode = dealerCode;
                String dealerId = pref.getString("PREFKEY_DEALER_ID", null);
                info.dealerId = dealerId;

                // Builds one record per unit whose type.getFile() is non-null; the same info
                // instance serves both passes, so a field not reassigned in the second pass keeps
                // its first-pass value.
                MotAnalyzer.MotType[] types = {MotAnalyzer.MotType.MAIN, MotAnalyzer.MotType.DISP};

                for (MotAnalyzer.MotType type : types) {
                    File dir = type.getFile();
                    if (dir != null) {
                        File file = MotAnalyzer.MotType.REPROSOFT.fileHash.get(type);
                        if (file != null) {
                            info.softName = file.getName();
                            info.softVersion = MotAnalyzer.getVersionMot(file);
                        }

                        TextView txtViewBefore;
                        if (type == MotAnalyzer.MotType.DISP) {
                            txtViewBefore = txtDispVerCurrent;
                        } else {
                            txtViewBefore = txtMainVerCurrent;
                        }
                        info.versionBefore = txtViewBefore.getText().toString();

                        MyGson.ReproSoftInfo softInfo;
                        if (type == MotAnalyzer.MotType.DISP) {
                            softInfo = dispInfo;
                        } else {
                            softInfo = mainInfo;
                        }
                        info.versionAfter = softInfo.getVersion();

                        try {
                            // The serialized XML is passed through UtilXorEncrypt.endecrypt and
                            // posted under a name built from a timestamp, the unit type name (MAIN
                            // or DISP) and the serial number.
                            byte[] xmlBytes = XmlReproResult.serialize(info).getBytes();
                            byte[] fileBytes = UtilXorEncrypt.endecrypt(xmlBytes);
                            String resultFileName = String.format(
                                    "%s_Repro_OK_%s_%s_HRM3000_MBFF.xml",
                                    DateFormat.format("yyMMdd_HHmmss", Calendar.getInstance()),
                                    type.name(),
                                    MiimoCanPageTable.Miimo.getMiimoSerialNum(mContext)
                            );
                            EventBusCloud.get().post(new MyCloud.PostRegisterRoboFile(resultFileName, MyCloud.FileKind.REPRO, fileBytes));
                        } catch (Exception e) {
                            UtilLogy.e(FragmentSetting2ReproTop.class.getSimpleName(), e.getMessage());
                        }

                    }
                }
            }
        };

        /**
         * Starts the version query; either callback goes through enableGoNext, which unregisters
         * the manager, hides the progress bars, marks the check done and tries checkUpdatable.
         */
        void checkCurrentVersion() {
            isCheckedCurrentVersion = false;
            mVersionManager = new ManagerVersion();
            mVersionManager.register();
            mVersionManager.setOnGetVersionListener(new ManagerVersion.OnGetVersionListener() {
                @Override
                public void onGetVersion(String verMain, String verDisp) {
                    isSuccessCurrentVersion = true;
                    enableGoNext();
                    setVersionCurrent(verMain, verDisp);
                }

                @Override
                public void onFailure() {
                    isSuccessCurrentVersion = false;
                    enableGoNext();

                }

                void enableGoNext() {
                    try {
                        mVersionManager.unregister();
                    } catch (Exception e) {
                        log(e.getMessage());
                    }

                    pbarMain.setVisibility(View.GONE);
                    pbarDisp.setVisibility(View.GONE);
                    isCheckedCurrentVersion = true;
                    checkUpdatable();
                }
            });

            // The bars are shown after the request is sent and hidden again by enableGoNext.
            mVersionManager.requestGetVersion();
            pbarMain.setVisibility(View.VISIBLE);
            pbarDisp.setVisibility(View.VISIBLE);
        }

        /**
         * Registers the download manager on EventBusCloud before starting it; the listener then
         * unregisters it, marks the check done and tries checkUpdatable, whether or not the
         * download succeeded.
         */
        void checkDownloadVersion() {
            isCheckedDownloadVersion = false;

            mReproDownloadManager = new ReproDownloadManager(mContext);
            EventBusCloud.get().register(mReproDownloadManager);
            mReproDownloadManager.startDownload();

            mReproDownloadManager.setOnDownloadedListener(new ReproDownloadManager.OnDownloadedListener() {
                @Override
                public void onDownloaded(boolean isDownloaded) {
                    log("Repro downloaded " + isDownloaded);
                    try {
                        EventBusCloud.get().unregister(mReproDownloadManager);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    isCheckedDownloadVersion = true;
                    checkUpdatable();
                }

            });

        }

        /**
         * Runs from both completion callbacks but acts only after the second one. Each adapter
         * holds "---" plus one entry per version, so a total above 2 means at least one real
         * version: 1 main and 2 display entries give 2 + 3 = 5 and enable the controls, while two
         * empty lists give 2 and leave them disabled.
         */
        private void checkUpdatable() {
            if (isCheckedCurrentVersion && isCheckedDownloadVersion) {
                setVersion();
                showSpinnerVersion(true);
                int cnt1 = spnMainVerLatest.getAdapter().getCount();
                int cnt2 = spnDispVerLatest.getAdapter().getCount();
                if (cnt1 + cnt2 > 2) {
                    btnUpdate.setEnabled(true);
                    spnDispVerLatest.setEnabled(true);
                    spnMainVerLatest.setEnabled(true);
                }
            }
        }

        void setVersion() {
            setSpinner();
        }

        /**
         * true shows the spinners and hides pbarMain2 and pbarDisp2; false does the reverse.
         */
        void showSpinnerVersion(boolean visibility) {
            int vs = visibility ? View.VISIBLE : View.INVISIBLE;
            int vn = visibility ? View.INVISIBLE : View.VISIBLE;

            pbarDisp2.setVisibility(vn);
            pbarMain2.setVisibility(vn);
            spnDispVerLatest.setVisibility(vs);
            spnMainVerLatest.setVisibility(vs);
        }

        /**
         * Null or empty values leave the matching label as it is.
         */
        void setVersionCurrent(String mainV, String dispV) {
            if (!TextUtils.isEmpty(mainV)) txtMainVerCurrent.setText(mainV);
            if (!TextUtils.isEmpty(dispV)) txtDispVerCurrent.setText(dispV);
        }

        /**
         * Main packages are kept only when their Major equals the first character of the serial
         * number, and display packages are not filtered. Position 0 of each adapter is the "---"
         * placeholder, which keeps the index offset used in the Update click handler.
         */
        private void setSpinner() {
            mainFiles = UtilFiles.getVP9AReproInfo(mContext, MotAnalyzer.MotType.MAIN);
            dispFiles = UtilFiles.getVP9AReproInfo(mContext, MotAnalyzer.MotType.DISP);

            String vp9 = MiimoCanPageTable.Miimo.getMiimoSerialNum(mContext);
            String str = TextUtils.substring(vp9, 0, 1);

            {//読み込んだ中から対応するVP9のみ抽出
                ArrayList<MyGson.ReproSoftInfo> listTemp = new ArrayList<>();

                for (MyGson.ReproSoftInfo mot : mainFiles) {
                    if (TextUtils.equals(str, mot.Major)) {
                        listTemp.add(mot);
                    }
                }

                mainFiles = listTemp;

            }

            UtilFiles.sortDescendOrder(mainFiles);
            UtilFiles.sortDescendOrder(dispFiles);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.spinner);
            adapter.setDropDownViewResource(R.layout.custom_list_item);
            adapter.add("---");
            for (MyGson.ReproSoftInfo item : mainFiles) {
                adapter.add(item.getVersion());
            }
            spnMainVerLatest.setAdapter(adapter);

            ArrayAdapter<String> adapter2 = new ArrayAdapter<>(mContext, R.layout.spinner);
            adapter2.setDropDownViewResource(R.layout.custom_list_item);
            adapter2.add("---");
            for (MyGson.ReproSoftInfo item : dispFiles) {
                adapter2.add(item.getVersion());
            }
            spnDispVerLatest.setAdapter(adapter2);

            // Defaults to the first entry after the sort, or to "---" when the list is empty.
            spnMainVerLatest.setSelection(spnMainVerLatest.getCount() > 1 ? 1 : 0);
            spnDispVerLatest.setSelection(spnDispVerLatest.getCount() > 1 ? 1 : 0);
        }


        /**
         * Called only from onActivityResult after a successful reload.
         */
        void finishReload() {
            reproMan.rankupState();
        }

        void onDestroy() {
            try {
                // mVersionManager is null if checkCurrentVersion never ran; the exception this
                // throws is caught and passed to log.
                mVersionManager.unregister();
            } catch (Exception e) {
                log(e.getMessage());
            }
        }

        /**
         * Each unregister is wrapped in its own try, so one failure does not skip the rest.
         */
        public void unregister() {
            try {
                MiimoBus.get().unregister(reproMan);
            } catch (Exception e) {
                log(e.getMessage());
            }
            try {
                BluetoothBus.get().unregister(reproMan);
            } catch (Exception e) {
                log(e.getMessage());
            }

            try {
                if (mReproDownloadManager != null) EventBusCloud.get().unregister(mReproDownloadManager);
            } catch (Exception e) {
                log(e.getMessage());
            }

        }
    }
}
