/*
 * Drives the exit and logout flow from dialog results delivered on CustomViewBus. A caller builds
 * it with an Activity, calls register with the exit route, then shows the exit dialog.
 * onDialogEvent reacts to the exit-app and exit-save request codes by stopping the app, opening
 * the save screen or logging out. It unregisters itself when the flow ends, and offline state
 * skips the save step. startLogout and forceStopApp are static and work without registering.
 */
package com.ralvivia.miimonitor.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageLogin;
import com.ralvivia.miimonitor.activity.ActivityManageSetting2;
import com.ralvivia.miimonitor.activity.sp.ActivityClearTop;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.squareup.otto.Subscribe;

public class ManagerExitApp {

    public enum ExitWay {
        BACK_KEY,
        LOGOUT,
    }

    private Activity mAct;
    /**
     * Exit route set in register; it decides whether a declined save ends in forceStopApp or
     * startLogout, and which flag startFinalSave passes.
     */
    private ExitWay mExitWay;

    public ManagerExitApp(Activity act) {
        mAct = act;
    }

    public void register(ExitWay exitWay) {
        mExitWay = exitWay;
        try {
            CustomViewBus.get().register(this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Bus exceptions, such as unregistering an object that is not registered, are printed and
     * swallowed, so calling unregister twice is harmless.
     */
    public void unregister() {
        try{
            CustomViewBus.get().unregister(this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Subscribe
    public void onDialogEvent(CvDialogEvent event) {
        // Offline, a positive answer stops the app at once, and the listener is dropped either
        // way. Online, a positive answer keeps the listener registered so the follow-up save
        // dialog's result reaches the branch below.
        if (event.requestCode == UtilDialog2.DIALOG_CODE_EXIT_APP) {
            if (UtilAppli.isOffline(mAct)) {
                if (event.isPositiveEvent()) {
                    forceStopApp(mAct);
                }
                unregister();
            } else {
                if (event.isPositiveEvent()) {
                    // Settings保存ダイアログ(最終保存)へ遷移
                    UtilDialog2.showSaveConfirmDialog(mAct, false);
                } else {
                    unregister();
                }
            }
        } else if (event.requestCode == UtilDialog2.DIALOG_CODE_EXIT_SAVE) {
            if (event.isPositiveEvent()) {
                startFinalSave();
            } else {
                if (mExitWay == ExitWay.BACK_KEY) {
                    forceStopApp(mAct);
                } else if (mExitWay == ExitWay.LOGOUT) {
                    startLogout(mAct);
                }
            }
            unregister();
        }
    }

    /**
     * Removes every stored login entry and the registered miimo key, then opens the login screen
     * as a fresh task; FLAG_ACTIVITY_CLEAR_TASK removes the earlier screens so back cannot return
     * to them.
     */
    public static void startLogout(Context context) {
        // ログイン情報を削除
        UtilAuthLogin.del(context);

        // Miimo情報を削除
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove("PREFKEY_REGI_MIIMO");
        editor.apply();

        // ログイン画面へ
        Intent intent = new Intent(context, ActivityManageLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds the extras for the settings save screen.
     */
    private void startFinalSave() {
        Bundle bundle = new Bundle();
        // SCREEN_ID carries a string resource id, and the exit flags from the builder are merged
        // into the same extras.
        bundle.putInt("SCREEN_ID", R.string.label_save);
        ActivityManageSetting2.BundleBuilder bundleBuilder = new ActivityManageSetting2.BundleBuilder();
        // Exactly one of the two flags is true when mExitWay is set: LOGOUT gives isLogout,
        // BACK_KEY gives isQuit.
        bundleBuilder.setIsLogout(mExitWay == ExitWay.LOGOUT);
        bundleBuilder.setIsQuit(mExitWay == ExitWay.BACK_KEY);
        bundle.putAll(bundleBuilder.create());
        UtilActivityTrans.transActivity(mAct, ActivityManageSetting2.class, bundle);
    }


    /**
     * Uses the same clear-top start that UncaughtExceptionReporter uses after a crash.
     */
    public static void forceStopApp(Context context) {
        ActivityClearTop.startClearTop(context);
    }
}
