/*
 * Opens the device session and routes to the next screen by app mode. In online or offline mode it
 * adds four headless fragments and watches for Bluetooth ACL disconnects. One of these fragments
 * is an UnsungWip kept in the application object, with the launch extras as its arguments. Online
 * mode waits behind a spinner for a MiimoConnectEvent, then opens the dealer screen or reloads to
 * load data. Offline mode loads saved data and goes home, and demo mode goes home directly.
 * onActivityResult chains the dealer screen, the reload step and ActivityRepro.
 */
package com.ralvivia.miimonitor.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.menu.ActivityReload;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.fragment.settings2.v2.UtilSaveV2;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.UnsungWip;
import com.ralvivia.miimonitor.miimo.UtilCommFragment;
import com.ralvivia.miimonitor.miimo.bluetooth.BluetoothBus;
import com.ralvivia.miimonitor.miimo.bluetooth.MiimoConnectEvent;
import com.ralvivia.miimonitor.miimo.bluetooth.MiimoDisconnectEvent;
import com.ralvivia.miimonitor.miimo.bluetooth.UtilBluetoothFragment;
import com.ralvivia.miimonitor.utility.UtilActivityTrans;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilFragmentLogging;
import com.squareup.otto.Subscribe;

/**
 * 接続・データ読み込み開始
 */
public class Main2Activity extends AppCompatActivity {
    public static final String TAG = Main2Activity.class.getName();
    /**
     * Tags for the headless fragments added in onCreate.
     */
    private static final String COMM_BUS = "comm bus";
    private static final String UNSUNG_WIP = "unsung wip";
    /** ダイアログ */
    private ProgressDialog mConnectDialog;

    /**
     * Registered only in online or offline mode, it turns a system ACL disconnect into a
     * MiimoDisconnectEvent on BluetoothBus, and only while in online mode.
     */
    private BroadcastReceiver mBroadcaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UtilAppli.isOnline(Main2Activity.this)) {
                if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    // 切断を通知
                    MiimoDisconnectEvent disconnect = new MiimoDisconnectEvent();
                    // Marks the disconnect as one that asks for a reconnect, for subscribers on
                    // BluetoothBus.
                    disconnect.isReconnectRequest = true;
                    BluetoothBus.get().post(disconnect);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final GlobalContainer application = (GlobalContainer) getApplication();
        // チェックロジック
        if (UtilAppli.isOnline(this) || UtilAppli.isOffline(this)) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // 通信も行うユーティリティ
            transaction.add(new UtilCommFragment(), COMM_BUS);
            // 画面遷移ログ
            transaction.add(new UtilFragmentLogging(), UtilFragmentLogging.class.getName());
            transaction.add(new UtilBluetoothFragment(), UtilBluetoothFragment.class.getName());
            application.gUnsungWip = new UnsungWip();
            // This is null when the intent has no extras; the value is passed on unchanged as the
            // fragment arguments.
            Bundle args = getIntent().getExtras();
            // Intentからパラメータ引き継ぐ
            application.gUnsungWip.setArguments(args);
            transaction.add(application.gUnsungWip,UNSUNG_WIP);

            transaction.commit();

            // 切断レシーバー
            final IntentFilter onDisconnect = new IntentFilter();
            onDisconnect.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            registerReceiver(mBroadcaseReceiver, onDisconnect);

            if (UtilAppli.isOnline(this)) {
                // 接続中のダイアログ
                mConnectDialog = new ProgressDialog(this);
                mConnectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mConnectDialog.setCancelable(false);
                mConnectDialog.setMessage(getString(R.string.msg_bluetooth_connecting));
                mConnectDialog.show();

            } else if (UtilAppli.isOffline(this)) {
                // オフライン用データの読み込み
                if (UtilAppli.isOffline(this)) {
                    UtilSaveV2.loadForOffline(this);
                }
                moveHomeActivity();
            }

        } else if (UtilAppli.isDemo(this)) {
            // 操作画面へ
            moveHomeActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Demo mode never talks to the device, so neither bus is joined; onPause repeats the check
        // so each register has its unregister.
        if (!UtilAppli.isDemo(this)) {
            MiimoBus.get().register(this);
            BluetoothBus.get().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!UtilAppli.isDemo(this)) {
            MiimoBus.get().unregister(this);
            BluetoothBus.get().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!UtilAppli.isDemo(this)){
            GlobalContainer application = (GlobalContainer) getApplication();
            if (application.gUnsungWip != null) {
                // Releases the communication held by the shared UnsungWip before this activity
                // goes away.
                application.gUnsungWip.closeWipComm();
            }
            // ダイアログを除去
            dismissDiag();
            // unregisterReceiver throws IllegalArgumentException for a receiver never registered,
            // which is the case when onCreate matched no mode.
            try {
                // 切断処理解除
                unregisterReceiver(mBroadcaseReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissDiag() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed when it exists and is showing.
        if (mConnectDialog != null && mConnectDialog.isShowing()) {
            mConnectDialog.dismiss();
        }
    }

    @Subscribe
    public void onMiimoConnect(MiimoConnectEvent event) {
        // A connect event carrying an exception means the connection failed; the user is told and
        // the activity closes.
        if (event.event != null && event.event.mException != null) {
            // Bluetooth接続に失敗しました。
            Toast.makeText(Main2Activity.this, getString(R.string.msg_bluetooth_error_fail_connect2), Toast.LENGTH_LONG).show();
            finish();

        } else if (event.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            // 接続完了
            dismissDiag();
            // Dealers go to the waiting screen and a result is expected back; other users go
            // straight to data loading.
            if (UtilAppli.isDealer(Main2Activity.this)) {
                // dealerのみの処理
                moveActDealerHideout();
            } else {
                // 接続してデータ受信後に表示
                startLoadingData();
            }
        }
    }

    /**
     * データ読み込み開始
     */
    private void startLoadingData() {
        // 再起動する
        ActivityReload.BundleCreater bBundle = new ActivityReload.BundleCreater();
        // The reload arguments are built with the version-fetch flag turned off.
        bBundle.setIsGetVersion(false);
        UtilActivityTrans.reloadActivity(Main2Activity.this, bBundle.build());
    }

    /**
     * 実際のアプリ処理に遷移
     */
    private void moveHomeActivity() {
        // Home is started without finishing this activity, so it stays below in the task.
        Intent intent = new Intent(this, ActivityManageHome.class);
        startActivity(intent);
    }

    /**
     * dealerモード画面へ遷移する
     */
    private void moveActDealerHideout() {
        // 待機モード
        UtilActivityTrans.transActivityForResult(this, ActivityDealerHideout.class, null, UtilActivityTrans.REQUEST_CODE_DEALER_HIDEOUT);
    }

    /**
     * Any result from ActivityRepro, whatever its code, reopens the dealer screen, so a dealer
     * loops between the two until choosing home or cancelling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For REQUEST_CODE_RELOAD_ACTIVITY, RESULT_OK goes home and any other result closes this
        // activity.
        if (requestCode == UtilActivityTrans.REQUEST_CODE_RELOAD_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // ホームへ
                UtilActivityTrans.transActivity(Main2Activity.this, ActivityManageHome.class);
            } else {
                finish();
            }

        } else if (requestCode == UtilActivityTrans.REQUEST_CODE_DEALER_HIDEOUT) {
            // For the dealer screen, a cancel or an OK without data closes this activity; other
            // result codes are ignored.
            if (resultCode == RESULT_CANCELED) {
                finish();

            } else if (resultCode == RESULT_OK) {
                if (data == null) {
                    finish();

                } else {
                    // Both flags default to false, and home is checked first. Home true starts
                    // data loading whatever hus is. Home false with hus true opens ActivityRepro.
                    // Both false opens nothing and leaves this activity in place.
                    boolean isSelectHome = data.getBooleanExtra("EXTRA_IS_SELECT_HOME", false);
                    boolean isSelectHus = data.getBooleanExtra("EXTRA_IS_SELECT_HUS", false);

                    if (isSelectHome) {
                        // データ読み込みへ
                        startLoadingData();


                    } else if (isSelectHus) {
                        // A separate request code lets its return be told apart from the dealer
                        // screen's.
                        UtilActivityTrans.transActivityForResult(this, ActivityRepro.class, null, UtilActivityTrans.REQUEST_CODE_DEALER_HIDEOUT_REPRO);
                    }
                }

            }

        } else if (requestCode == UtilActivityTrans.REQUEST_CODE_DEALER_HIDEOUT_REPRO) {
            // 画面待機へ戻る
            moveActDealerHideout();
        }
    }
}
