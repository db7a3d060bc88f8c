/*
 * Save screen that starts a cloud upload of the current settings and steers the dialogs that
 * follow. The fragment subscribes to two Otto buses in onCreate and leaves them in onDestroy, and
 * its nested holder owns a CloudSaveManager whose bus registration follows the same lifecycle.
 * Next builds a save name and hands it to the manager. The manager's completion or failure event
 * opens an OK dialog, and the completion dialog's event tells the host through OnEvent that saving
 * is finished. After a sync failure, the completion dialog is still shown once the failure
 * dialog's event arrives.
 */
package com.ralvivia.miimonitor.fragment.settings2.v2.save;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.fragment.settings2.v2.CloudSaveManager;
import com.ralvivia.miimonitor.fragment.settings2.v2.CloudSyncBus;
import com.ralvivia.miimonitor.fragment.settings2.v2.UtilSaveV2;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.squareup.otto.Subscribe;

import java.util.Calendar;

public class FragmentSetting2v2Save extends Fragment {
    private ViewHolder mVH;
    private OnEvent saveListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomViewBus.get().register(this);
        CloudSyncBus.get().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting2_v2_save, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This guard makes the manager's bus registration happen only once, even if
        // onActivityCreated runs again; the views and click listeners are bound every time.
        if (mVH == null) {
            mVH = new ViewHolder(getActivity());
            mVH.register();
        } else {
            mVH.bindViews(getActivity());
        }
        mVH.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVH.startSend();
            }
        });
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (saveListener != null) {
                    saveListener.onClickBack();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomViewBus.get().unregister(this);
        CloudSyncBus.get().unregister(this);
        mVH.unregister();
    }

    //--------------------------------------------------------------------------------------------

    private static class ViewHolder {
        /**
         * Created once per holder. Because the holder survives rebinding, the same manager keeps
         * its single bus registration across repeated onActivityCreated calls.
         */
        private CloudSaveManager mSaveManager;
        private Activity act;
        private CheckBox chkDealer;
        private Button btn_next, btn_back;

        public ViewHolder(Activity activity) {
            if (mSaveManager == null) {
                mSaveManager = new CloudSaveManager(activity);
            }
            bindViews(activity);
        }

        /**
         * Views are looked up in the whole activity, not in this fragment's view, so these ids
         * have to be unique in the activity's layout. The dealer checkbox is shown only in dealer
         * mode.
         */
        private void bindViews(Activity activity) {
            this.act = activity;
            btn_next = activity.findViewById(R.id.btn_next);
            btn_back = activity.findViewById(R.id.btn_back);
            chkDealer = activity.findViewById(R.id.f_svs_chk_dealer);
            chkDealer.setVisibility(UtilAppli.isDealer(activity) ? View.VISIBLE : View.GONE);
        }

        public void startSend() {
            String name;
            // A checked dealer box saves under the fixed name DealerSetting. Otherwise the name is
            // <full serial>_yyyy_MMdd_HHmmss, taken from the device clock when Next is pressed.
            if (chkDealer.isChecked()) {
                name = UtilSaveV2.MASTER_FILE_NAME;
            } else {
                CharSequence currentDate = DateFormat.format("yyyy_MMdd_HHmmss", Calendar.getInstance());
                name = String.format("%s_%s", MiimoCanPageTable.Miimo.getMiimoSerialFull(act), currentDate);
            }
            mSaveManager.start(name);
        }

        public void register() {
            mSaveManager.registerBus();
        }

        public void unregister() {
            mSaveManager.unregisterBus();
        }
    }

    //--------------------------------------------------------------------------------------------

    @Subscribe
    public void onCompleteSave(CloudSaveManager.OnCompleteSave ev) {
        // Its request code is what onDialogEvent later matches to report that saving has finished.
        UtilSaveV2.showSavedDialog(getActivity());
    }

    @Subscribe
    public void onFailureSync(CloudSaveManager.OnFailureSync ev) {
        UtilSaveV2.showFSyncDialog(getActivity());
    }

    @Subscribe
    public void onDialogEvent(CvDialogEvent event) {
        // Dismissing the failure dialog chains into the save-complete dialog, so onFinishSave is
        // reached even after a failed sync, once that second dialog reports back.
        if (event.requestCode == UtilSaveV2.DIALOG_REQUEST_CODE_FAILURE_SYNC) {
            UtilSaveV2.showSavedDialog(getActivity());
        } else if (event.requestCode == UtilSaveV2.DIALOG_REQUEST_CODE_COMPLETE_SAVE) {
            if (saveListener != null)
                saveListener.onFinishSave();
        }
    }

    /**
     * The listener is optional; when none is set, back clicks and the finish event are ignored.
     */
    public void setOnEvent(OnEvent onEvent) {
        this.saveListener = onEvent;
    }

    public interface OnEvent {
        void onClickBack();

        void onClickNext(Bundle args);

        void onFinishSave();
    }
}
