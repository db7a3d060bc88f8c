/*
 * Shows a non-cancelable horizontal progress dialog whose maximum comes from fragment arguments
 * filled by the nested Builder. The fragment registers on CustomViewBus in onCreate and
 * unregisters in onDestroy, and in between onProgress moves the bar for each PostOnProgress event
 * posted there. An event either adds one step (posted by next()) or sets an absolute value capped
 * at the maximum.
 */
package com.ralvivia.miimonitor.fragment.help;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.squareup.otto.Subscribe;

public class DialogFragmentProgressTroubleReport extends DialogFragment {

    private static final String PROGRESS_MAX = "PROGRESS_MAX";

    private ProgressDialog mDialog;

    public static class Builder {

        private Bundle bundle = new Bundle();

        public DialogFragment create() {
            DialogFragment fragment = new DialogFragmentProgressTroubleReport();
            fragment.setArguments(bundle);
            return fragment;
        }

        public Builder setProgressMax(int progressMax) {
            bundle.putInt(PROGRESS_MAX, progressMax);
            return this;
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment built without setProgressMax gets a maximum of 0.
        int progressMax = getArguments().getInt(PROGRESS_MAX, 0);

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(progressMax);
        dialog.setProgress(0);
        dialog.setMessage(getString(R.string.label_wait));
        dialog.setCancelable(false);
        // The fragment's own flag is set as well because DialogFragment applies its cancelable
        // setting to the dialog it hosts, which would otherwise override the dialog's false.
        setCancelable(false);
        // A null format hides the "current/max" counter text under the bar.
        dialog.setProgressNumberFormat(null);
        dialog.setCanceledOnTouchOutside(false);
        mDialog = dialog;

        return mDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomViewBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomViewBus.get().unregister(this);
    }

    @Subscribe
    public void onProgress(PostOnProgress event) {
        if (event.isNext) {
            mDialog.setProgress(mDialog.getProgress() + 1);
        } else {
            int max = mDialog.getMax();
            // Absolute progress is capped at the maximum: with max 155, progress 200 shows 155 and
            // progress 40 shows 40.
            this.mDialog.setProgress(max <= event.progress ? max : event.progress);
        }
    }

    private void log(String msg) {
    }

    public static class PostOnProgress {

        public boolean isNext;
        public int progress;

        public PostOnProgress(int progress) {
            this.progress = progress;
        }

        /**
         * The progress value 0 is ignored by the receiver because isNext makes onProgress add one
         * to the current progress instead.
         */
        public static void next() {
            PostOnProgress progress = new PostOnProgress(0);
            progress.isNext = true;
            CustomViewBus.get().post(progress);
        }

    }

}
