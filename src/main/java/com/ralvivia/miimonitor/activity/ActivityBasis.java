/*
 * Base activity that, while in the foreground, watches for a reconnection and covers the screen
 * with a progress dialog until it ends. Each onResume adds a new ReconnectFragment, by tag only
 * and without a container, and registers this activity on the BusActivityBasis bus. onPause
 * removes that fragment by the same tag and unregisters, so the two calls must stay paired. The
 * fragment's reconnecting callback shows ReconnectDialog, and its reconnected callback dismisses
 * the dialog and reloads the activity. Other code can turn both reactions off or on by posting
 * OnRequestIsShowReconnect, which sets the isShowReconnectDialog flag.
 */
package com.ralvivia.miimonitor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.fragment.home.FragmentHome;
import com.ralvivia.miimonitor.miimo.bluetooth.ReconnectFragment;
import com.ralvivia.miimonitor.utility.ManagerExitApp;
import com.ralvivia.miimonitor.utility.UtilActivityTrans;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.squareup.otto.Subscribe;

public class ActivityBasis extends AppCompatActivity {

    private final String TAG = ActivityBasis.class.getSimpleName();

    private static final String ON_RESUME = "onResume";
    /**
     * Gates both showing the dialog and the dismiss-and-reload step. It starts true and changes
     * only through onRequestIsShowRecconect, which the bus delivers only between onResume and
     * onPause.
     */
    private boolean isShowReconnectDialog = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null state bundle means the system is re-creating the activity rather than
        // starting it fresh, and in that case the logout flow is started through ManagerExitApp.
        if (savedInstanceState != null) {
            ManagerExitApp.startLogout(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UtilLogy.d(TAG, ON_RESUME);
        final FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction transaction = fragMgr.beginTransaction();

        // A new fragment is built on every resume, and onPause removes it by
        // ReconnectFragment.TAG, so only one is attached per resume/pause cycle.
        ReconnectFragment frag = new ReconnectFragment();
        frag.setOnListener(new ReconnectFragment.OnListener() {
            @Override
            public void onReconneting() {
                showReconnectDialog();
            }

            @Override
            public void onReconneted() {
                // While the flag is false, a finished reconnect is ignored here: there is no
                // dismiss and no reload.
                if (isShowReconnectDialog) {
                    UtilDialog.dismiss(ActivityBasis.this, ReconnectDialog.DIALOG_TAG);

                    // The reload through UtilActivityTrans runs only after the dialog is
                    // dismissed.
                    UtilActivityTrans.reloadActivity(ActivityBasis.this);
                }
            }
        });
        transaction.add(frag, ReconnectFragment.TAG);
        transaction.commit();

        // Registration comes last, after the fragment transaction is committed. Events posted
        // while the activity is paused do not reach it, because onPause unregisters.
        BusActivityBasis.get().register(this);
    }

    public void showReconnectDialog() {
        if (isShowReconnectDialog) {
            // The tag check keeps repeated reconnecting callbacks from stacking several dialogs.
            if (!UtilDialog.isShow(this, ReconnectDialog.DIALOG_TAG)) {
                ReconnectDialog dialog = new ReconnectDialog();
                dialog.setCancelable(false);

                // When a fragment tagged with FragmentHome's class name is attached, the dialog is
                // asked through BUNDLE_KEY_GLAVITY_BOTTOM to sit at the bottom of the window.
                if (getSupportFragmentManager().findFragmentByTag(FragmentHome.class.getName()) != null) {
                    Bundle args = new Bundle();
                    args.putBoolean(ReconnectDialog.BUNDLE_KEY_GLAVITY_BOTTOM, true);
                    dialog.setArguments(args);
                }

                UtilDialog.show(getSupportFragmentManager(), dialog, ReconnectDialog.DIALOG_TAG);
            }
        }
    }

    /**
     * Non-cancellable progress dialog with two modes chosen by its arguments. By default it shows
     * the reconnect message with a Cancel button. When BUNDLE_KEY_STRING_REPRO is true, it shows
     * label_hus_turn_on instead, without that button.
     */
    public static class ReconnectDialog extends DialogFragment {

        public static final String BUNDLE_KEY_STRING_REPRO = "BUNDLE_KEY_STRING_REPRO";

        public static final String DIALOG_TAG = "ActivityBasis$ReconnectDialog";
        private static final String CANCEL = "Cancel";
        private static final String BUNDLE_KEY_GLAVITY_BOTTOM = "GLAVITY_BOTTOM";

        /**
         * The empty public constructor lets the fragment manager re-create the dialog, so any
         * settings must come through its arguments.
         */
        public ReconnectDialog() {
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = View.inflate(getActivity(), R.layout.dialog_progress, null);

            TextView textview = (TextView) view.findViewById(R.id.text1);
            textview.setText(R.string.msg_bluetooth_reconnect);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setPositiveButton(CANCEL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), ActivityManageLogin.class);
                    // CLEAR_TASK together with NEW_TASK drops every activity in the current task,
                    // so the login screen becomes the task's only activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            Bundle bundle = getArguments();
            if (bundle != null) {
                boolean isRepro = bundle.getBoolean(BUNDLE_KEY_STRING_REPRO, false);
                if (isRepro) {
                    textview.setText(R.string.label_hus_turn_on);
                    // Null text and a null listener replace the Cancel button set above.
                    builder.setPositiveButton(null, null);
                }
            }
            // Gravity can only be set on the window of the built dialog, so the arguments are read
            // a second time after create().
            AlertDialog dialog = builder.create();

            if (bundle != null) {
                boolean isShow = bundle.getBoolean(BUNDLE_KEY_GLAVITY_BOTTOM, false);
                if (isShow) {
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    }
                }

                boolean isRepro = bundle.getBoolean(BUNDLE_KEY_STRING_REPRO, false);
                if (isRepro) {
                    dialog.setCanceledOnTouchOutside(false);
                }
            }

            return dialog;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction transaction = fragMgr.beginTransaction();
        Fragment frag = fragMgr.findFragmentByTag(ReconnectFragment.TAG);
        // Removes the ReconnectFragment added in the matching onResume, found by the same tag.
        transaction.remove(frag);
        transaction.commit();

        BusActivityBasis.get().unregister(this);
    }

    @Subscribe
    public void onRequestIsShowRecconect(OnRequestIsShowReconnect request) {
        isShowReconnectDialog = request.isShow;
    }

    /**
     * Event carried on BusActivityBasis. For example, new OnRequestIsShowReconnect(false).post()
     * stops the dialog and the reload in every ActivityBasis currently registered.
     */
    public static class OnRequestIsShowReconnect {
        boolean isShow;

        public OnRequestIsShowReconnect(boolean isShow) {
            this.isShow = isShow;
        }

        public void post() {
            BusActivityBasis.get().post(this);
        }
    }

    public static class OnRequestFinish {
    }
}
