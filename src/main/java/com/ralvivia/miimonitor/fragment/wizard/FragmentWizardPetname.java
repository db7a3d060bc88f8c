/*
 * Shows the pet-name step, the first step of the wizard. The ViewHolder prefills the text field
 * from a preference keyed by the mower's full serial, "PREFKEY_PETNAME_" plus the serial. The Next
 * button is a CvButtonEnableD3. Its before-check hook saves the typed name, and its after-listener
 * tells the host to move on. Loading and saving both read the serial again from MiimoCanPageTable
 * each time rather than keeping it.
 */
package com.ralvivia.miimonitor.fragment.wizard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

public class FragmentWizardPetname extends Fragment {

    private ViewHolder mVH;
    private OnPetnameListener petnameListener;

    public interface OnPetnameListener {
        public void onClickNext();
    }

    private static class ViewHolder {
        private EditText edit_petname;
        private CvButtonEnableD3 btn_next;

        /**
         * Runs in onActivityCreated; with serial "A1" it reads key "PREFKEY_PETNAME_A1", and it
         * shows "" when nothing is stored.
         */
        public ViewHolder(Activity activity) {
            edit_petname = (EditText) activity.findViewById(R.id.edit_petname);
            btn_next = (CvButtonEnableD3) activity.findViewById(R.id.f_wpn_btn_next);

            String serial = MiimoCanPageTable.Miimo.getMiimoSerialFull(activity);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            String petName = prefs.getString(String.format("PREFKEY_PETNAME_%s", serial), "");
            edit_petname.setText(petName);
        }

        public void saveName(Activity activity) {
            String petname = edit_petname.getText().toString();
            String serial = MiimoCanPageTable.Miimo.getMiimoSerialFull(activity);
            // Saving is skipped when the serial is null or empty, so no name is written under a
            // key without a serial; loading has no such guard.
            if (TextUtils.isEmpty(serial)) return;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            String prefKey = String.format("PREFKEY_PETNAME_%s", serial);
            // Clearing the field removes the key instead of storing "", and the next load then
            // falls back to the "" default.
            if (TextUtils.isEmpty(petname)) {
                editor.remove(prefKey);
            } else {
                editor.putString(prefKey, petname);
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizerd_petname, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        mVH = new ViewHolder(getActivity());

        if (getActivity() instanceof ActivityManageWizard) {
            ((ActivityManageWizard) getActivity()).setStepImage(R.drawable.img_wizerd_step_1);
        }

        initListener();
    }

    private void initListener() {
        mVH.btn_next.setIsSkipPlay(true);
        mVH.btn_next.setEnableSuccessMessage(false);
        mVH.btn_next.setOnClickListenerBefore(new CvButtonEnableD3.OnClickListenerBefore() {
            @Override
            public boolean isBeforeCheck() {
                // The save runs inside the check, and true is returned whatever the text holds, so
                // this hook never rejects the click itself.
                mVH.saveName(getActivity());
                return true;
            }
        });

        // Runs after the button's own handling; it only forwards to the host listener when one is
        // set.
        mVH.btn_next.setOnAfterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (petnameListener != null) {
                    petnameListener.onClickNext();
                }
            }
        });
    }

    public void setOnPetnameListener(OnPetnameListener petnameListener) {
        this.petnameListener = petnameListener;
    }
}
