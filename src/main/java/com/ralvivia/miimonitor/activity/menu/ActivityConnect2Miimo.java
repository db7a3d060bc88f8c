/*
 * Lets the user pick a Bluetooth device through ManagerBluetoothList, then connects in one of two
 * ways: it posts a connect request on MiimoBus, or, when the device already counts as connected,
 * it fakes a successful connect event. After a successful connection it opens the dealer screen in
 * dealer mode and starts ActivityReload otherwise, and onActivityResult chains these screens
 * together. Bus subscriptions last only from onResume to onPause, while the list manager stays
 * registered from onCreate to onDestroy. A reload that does not return RESULT_OK ends in a
 * disconnect request, and the disconnect event brings the device list back.
 */
package com.ralvivia.miimonitor.activity.menu;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityDealerHideout;
import com.ralvivia.miimonitor.activity.ActivityRepro;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.fragment.login.ManagerBluetoothList;
import com.ralvivia.miimonitor.fragment.login.UtilMgrBl;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.UnsungWip;
import com.ralvivia.miimonitor.miimo.bluetooth.BluetoothBus;
import com.ralvivia.miimonitor.miimo.bluetooth.MiimoConnectEvent;
import com.ralvivia.miimonitor.miimo.bluetooth.MiimoDisconnectEvent;
import com.ralvivia.miimonitor.utility.UtilActivityTrans;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

public class ActivityConnect2Miimo extends AppCompatActivity {
    /* --------------------------------------------------
	 * field
	 * -------------------------------------------------- */
    private ManagerBluetoothList mMgrBluetoothList;		// ブルートゥース管理
    /**
     * Cleared on the first onResume so the device list is shown only once; later resumes go
     * through isReshowBluetooth instead.
     */
    private boolean isInitBluetooth = true;				// 1回目のブルートゥース処理か
    /**
     * Set in onActivityResult after a reload that did not return RESULT_OK. Android calls
     * onActivityResult before onResume, so the next onResume sees this flag and shows the wait
     * dialog.
     */
    private boolean isReshowBluetooth = false;			// ほかの画面から戻ってきたか
    /**
     * Set when the disconnect after a failed reload is requested, and cleared when
     * MiimoDisconnectEvent arrives.
     */
    private boolean isWaitDisconnect = false;			// 切断処理待ちか

    /* --------------------------------------------------
	 * super method
	 * -------------------------------------------------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_base);

        // デモ時の処理
        if (UtilAppli.isDemo(this)) {
            // finish() does not return from onCreate, so the setup below still runs and
            // mMgrBluetoothList is non-null when onDestroy unregisters it.
            doFinish();
        }

        // 背景色変更
        View v = findViewById(R.id.frg_container);
        if(v != null){
            // Fully opaque ARGB colour (alpha FF) for the fragment container background.
            v.setBackgroundColor(0xFFEEEEEE);
        }

        // インスタンス
        mMgrBluetoothList = new ManagerBluetoothList(this);

        /* 初期化 */

        // シリアル自動選択無し
        mMgrBluetoothList.setIsLoadSavedSerial(false);

        // 接続待ちダイアログはキャンセル不可
        mMgrBluetoothList.setIsCancelableDialog(false);

        // イベントの登録処理
        mMgrBluetoothList.register();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribed only while resumed, so events posted while another screen is in front are not
        // delivered here.
        CustomViewBus.get().register(this);
        BluetoothBus.get().register(this);
        MiimoBus.get().register(this);

        // 初回処理
        if(isInitBluetooth){
            isInitBluetooth = false;

            // ブルートゥース一覧の表示
            mMgrBluetoothList.showBluetoothList();

        }
        // 別画面からの戻り
        else if(isReshowBluetooth){
            // The wait dialog stays up until onMiimoDisconnect closes it and calls reBluetooth to
            // show the list again.
            isReshowBluetooth = false;

            // 待機画面表示
            UtilDialog.showWaitDialog(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CustomViewBus.get().unregister(this);
        BluetoothBus.get().unregister(this);
        MiimoBus.get().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // イベントの登録解除処理
        mMgrBluetoothList.unregister();
    }

    /** 画面を終了する */
    private void doFinish(){
        finish();
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0, 0);
    }

    @Subscribe
    public void onSelectedDevice(ManagerBluetoothList.Tx.OnSelectedBluetoothDevice event){

        // isConnect false means the user chose to disconnect, which also closes this screen.
        if(event.isConnect){

            // 接続処理
            if(event.device != null){

                final String address = event.device.getAddress();

                if(address != null){

                    // 既に接続されているかのチェック
                    boolean isConnected = UtilMgrBl.isConnectedDevice(this, event.device.getName());
                    if(isConnected){
                        // 既に接続されている場合は接続処理を飛ばしてそのまま通信処理へ
                        MiimoConnectEvent rxEvent = new MiimoConnectEvent();
                        rxEvent.isSuccess = true;
                        rxEvent.event = null;
                        rxEvent.setAction(BluetoothDevice.ACTION_ACL_CONNECTED);

                        onMiimoConnect(rxEvent);
                    }
                    else{
                        // 通常の接続処理
                        UnsungWip.RequestConnectEvent requestEvent = new UnsungWip.RequestConnectEvent();
                        requestEvent.address = address;
                        // The waiting dialog shown next is closed by disWaitDialog, either in
                        // onMiimoConnect's connected branch or in onMiimoDisconnect.
                        MiimoBus.get().post(requestEvent);

                        // 接続中ダイアログ表示
                        String msg = getString(R.string.msg_bluetooth_connecting);
                        UtilDialog.showWaitDialog(this, null, msg);
                    }

                    // ON/OFFLINEのフラグ変更
                    UtilAppli.setAppliState(GlobalContainer.AppliState.ONLINE, this);
                }
            }
        }
        // 切断処理
        else{
            MiimoBus.get().post(new UnsungWip.RequestDisconnectEvent());

            // ON/OFFLINEのフラグ変更
            UtilAppli.setAppliState(GlobalContainer.AppliState.OFFLINE, this);

            // 画面終了
            doFinish();
        }

        // シリアルを保持しておく
        if(event.device != null) {
            ((GlobalContainer) getApplicationContext()).serial_number = event.device.getName();
        }
    }

    @SuppressWarnings("UnusedParameters")
    @Subscribe
    public void onDialogEvent(CvDialogEvent event){

        // 該当するダイアログの場合は画面終了
        if(event.requestCode == ManagerBluetoothList.DIALOG_REQ_CODE_ERROR){
            // Only the list manager's error dialog ends this screen; other dialog events are
            // ignored.
            doFinish();
        }
    }

    @SuppressWarnings("UnusedParameters")
    @Subscribe
    public void onMiimoConnect(MiimoConnectEvent event){

        String action = event.getAction();

        // 接続に失敗した場合
        if(event.event != null && event.event.mException != null){
            String msg = getString(R.string.msg_bluetooth_error_fail_connect2);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            mMgrBluetoothList.reBluetooth();
            return;
        }

        // Only ACTION_ACL_CONNECTED leads on; any other action is ignored.
        if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

            // 接続中ダイアログを閉じる
            UtilDialog.disWaitDialog(this);

            // DealerHideOutの場合
            if(UtilAppli.isDealer(this)) {
                moveActDealerHideout();
            }
            // Miimoとの通信開始処理
            else{
                startLoadingData();
            }

        }
    }

    @Subscribe
    public void onMiimoDisconnect(MiimoDisconnectEvent event){
        // 接続中ダイアログを閉じる
        UtilDialog.disWaitDialog(this);

        // 処理待ちフラグOFF
        isWaitDisconnect = false;

        // ブルートゥース利用選択処理
        mMgrBluetoothList.reBluetooth();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the reload: RESULT_OK ends this screen, and any other result leads to a
        // disconnect and a fresh device list.
        if (requestCode == UtilActivityTrans.REQUEST_CODE_RELOAD_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                doFinish();
            } else {
                // 切断して再表示を待つ
                isReshowBluetooth = true;
                isWaitDisconnect = true;
                MiimoBus.get().post(new UnsungWip.RequestDisconnectEvent());
                // The app state goes back to OFFLINE, undoing the ONLINE set when the device was
                // selected.
                UtilAppli.setAppliState(GlobalContainer.AppliState.OFFLINE, this);
            }
        }
        // DealerHideoutからの戻り
        else if (requestCode == UtilActivityTrans.REQUEST_CODE_DEALER_HIDEOUT) {
            // Cancelling the dealer screen still goes on to read data, as does RESULT_OK with no
            // extras or with the home flag. The HUS flag opens ActivityRepro, and RESULT_OK with
            // neither flag does nothing.
            if(resultCode == RESULT_CANCELED){
                // データ読込処理
                startLoadingData();

            }else if(resultCode == RESULT_OK){

                if(data == null){
                    // データ読込処理
                    startLoadingData();
                }
                else{
                    boolean isSelectHome = data.getBooleanExtra("EXTRA_IS_SELECT_HOME", false);
                    boolean isSelectHus = data.getBooleanExtra("EXTRA_IS_SELECT_HUS", false);

                    if(isSelectHome){
                        startLoadingData();
                    }
                    else if(isSelectHus){
                        UtilActivityTrans.transActivityForResult(this, ActivityRepro.class, null, UtilActivityTrans.REQUEST_CODE_DEALER_HIDEOUT_REPRO);
                    }
                }
            }
        }
        // Reproからの戻り
        else if(requestCode == UtilActivityTrans.REQUEST_CODE_DEALER_HIDEOUT_REPRO){
            // Whatever the result, returning from ActivityRepro reopens the dealer screen.
            moveActDealerHideout();
        }
    }

    /* --------------------------------------------------
	 * private method
	 * -------------------------------------------------- */
    /** ActivityReloadの呼出処理 */
    private void startLoadingData(){

        ActivityReload.BundleCreater creater = new ActivityReload.BundleCreater();
        // The data flag is left unset, so ActivityReload reads all data (its default is true).
        // With version off, it finishes right after saving.
        creater.setIsGetVersion(false);

        UtilActivityTrans.reloadActivity(this, creater.build());
    }

    /** ActivityDealerHideout表示処理 */
    private void moveActDealerHideout(){
        UtilActivityTrans.transActivityForResult(this, ActivityDealerHideout.class, null, UtilActivityTrans.REQUEST_CODE_DEALER_HIDEOUT);
    }
}
