/*
 * Runs start-up work on each launch and then hands off, showing no layout of its own. It
 * initializes the application container and page table, creates the device UUID, re-arms the alarm
 * and starts the cloud service. It then opens the login screen when saved login information
 * exists, and the first-run screen otherwise.
 */
package com.ralvivia.miimonitor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvivia.miimonitor.cloud.MyCloudService;
import com.ralvivia.miimonitor.cloud.alarm.CaAlarmReceiver;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.entity.UserLoginInformation;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.utility.UtilAuthLogin;
import com.ralvivia.miimonitor.utility.UtilEncrypt;

/**
 * activity起動(スプラッシュ)
 */
public class ActivitySplash extends ActivityBasis {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalContainer container = (GlobalContainer) getApplication();
        container.init();

        MiimoCanPageTable.init();

        // 端末固有のUUIDを採番
        UtilEncrypt.createUUID(this);

        // The application context is used for the alarm and service setup because it outlives this
        // short-lived activity.
        final Context context = this.getApplicationContext();

        // (状態にかかわらず)アラームをセットし直す
        CaAlarmReceiver ar = new CaAlarmReceiver();
        // Cancelling and then setting re-arms the alarm on every launch, whatever state it was
        // left in.
        ar.cancelAlarm(context);
        ar.setAlarm(context);

        // クラウド定期通信サービス起動
        MyCloudService.startService(this);

        // localにデータが存在するか
        UserLoginInformation authLogin = UtilAuthLogin.loadLoginInformation(this);
        if (authLogin.isExistInfo()) {
            changeActivity(ActivityManageLogin.class);
        } else {
            changeActivity(ActivitySplash2.class);
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit animation so the splash disappears with no transition.
        overridePendingTransition( 0, 0 );
    }

    private void changeActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // NEW_TASK with CLEAR_TASK clears the current task, this splash included, so back never
        // returns here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Builds a launcher-style intent back to this activity, so opening from a notification repeats
     * the normal start-up path.
     */
    public static Intent createIntentForNotification(Context context) {
        final Intent intent = new Intent(context, ActivitySplash.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }
}
