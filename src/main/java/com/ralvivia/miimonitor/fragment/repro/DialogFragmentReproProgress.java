/*
 * Shows a horizontal progress bar for the reprogramming transfer that cannot be cancelled. It is
 * driven by PostOnReproProgress events received from CustomViewBus while the dialog is resumed.
 * The bar's maximum is fixed once in onCreateDialog from MotAnalyzer file sizes. Each present DISP
 * or MAIN file adds one REPROSOFT share plus its own change-soft share. Every event recomputes the
 * position from the file, the phase and the remaining packet count. The DISP share is counted
 * first, so events for MAIN include the whole DISP share.
 */
package com.ralvivia.miimonitor.fragment.repro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.cloud.utility.MotAnalyzer;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.squareup.otto.Subscribe;

public class DialogFragmentReproProgress extends DialogFragment  {


    private ProgressDialog mDialog;

    private boolean isMain;
    private boolean isDisp;

    private int SOFT_CNT;
    private int MAIN_CNT;
    private int DISP_CNT;

    private int MAX;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A file counts as present when MotAnalyzer holds a file for it; absent files add nothing
        // to MAX.
        isMain  = null != MotAnalyzer.MotType.MAIN.getFile();
        isDisp  = null != MotAnalyzer.MotType.DISP.getFile();


        // Integer division truncates: a REPROSOFT size of 4000 gives SOFT_CNT 1000, and a MAIN
        // size of 10240 gives MAIN_CNT 20, while 1023 gives 0.
        SOFT_CNT = MotAnalyzer.MotType.REPROSOFT.getSize() / 4;
        MAIN_CNT = 2 * (MotAnalyzer.MotType.MAIN.getSize() / 1024);
        DISP_CNT = 2 * (MotAnalyzer.MotType.DISP.getSize() / 1024);

        // Using the counts above with DISP_CNT also 20 and both files present, MAX = (1000 + 20) +
        // (1000 + 20) = 2040; with neither file present it is 0.
        MAX = (isMain?SOFT_CNT + MAIN_CNT:0) + (isDisp?SOFT_CNT + DISP_CNT:0);


        ProgressDialog  progressDialog = new ProgressDialog(getActivity());

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(MAX);

        progressDialog.setProgress(0);
        progressDialog.setMessage(getString(R.string.label_wait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);



        mDialog = progressDialog;



        return progressDialog;


    }



    @Override
    public void onResume() {
        super.onResume();

        CustomViewBus.get().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        CustomViewBus.get().unregister(this);

    }


    //
    // 進捗情報を受け取る
    //
    @Subscribe
    public void onReproProgress(PostOnReproProgress ev) {
        // The progress value to show.
        int progress = 0;

        if (null == ev.state) {
            return;
        }

        final boolean dispFile = ev.state.mot == MotAnalyzer.MotType.DISP;
        final boolean mainFile = ev.state.mot == MotAnalyzer.MotType.MAIN;

        final boolean sendSoft = ev.state.state == ManagerReproProgressBase.STATE_LEAD_ANDROID.A03_SEND_REPRO_SOFT;
        final boolean chngSoft = ev.state.state == ManagerReproProgressBase.STATE_LEAD_ANDROID.A07_SEND_CHANGE_SOFT;

        // Events for any phase other than sending the REPROSOFT file or the change-soft data leave
        // the bar where it is.
        if (sendSoft || chngSoft ) {

            if (isDisp) {
                if (dispFile) {
                    if (sendSoft) {
                        // restPackets counts down, so the position rises as packets go out.
                        progress += SOFT_CNT - ev.restPackets;
                    } else if (chngSoft) {
                        progress += SOFT_CNT + (DISP_CNT - ev.restPackets);
                    }
                } else {
                    // An event for a file other than DISP means the DISP part has already
                    // finished, so its full share is added.
                    progress += SOFT_CNT + DISP_CNT;
                }
            }

            if (isMain && mainFile) {
                if (sendSoft) {
                    progress += SOFT_CNT - ev.restPackets;
                } else if (chngSoft) {
                    // With the example counts, a MAIN change-soft event with 5 packets left gives
                    // 1020 + 1000 + (20 - 5) = 2035.
                    progress += SOFT_CNT + (MAIN_CNT - ev.restPackets);
                }


            }

            // The value is capped at MAX, so it cannot exceed the bar's maximum.
            progress = progress > MAX ? MAX : progress;

            mDialog.setProgress(progress);


        }
    }

    public static class PostOnReproProgress {

        /**
         * The file and the phase the progress refers to; events with no state are ignored.
         */
        public ManagerReproProgressBase.StateMot state;

        public int restPackets;

    }


    private void log(String msg) {
    }


}
