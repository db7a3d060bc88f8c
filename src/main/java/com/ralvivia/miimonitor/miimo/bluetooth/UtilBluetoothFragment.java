/*
 * Runs Bluetooth reconnection for the device link in response to events on BluetoothBus. A
 * disconnect that asks for reconnection, when none is running, posts RECONNECT_ING, sets
 * isReconnecting and calls reconnectBluetooth on the shared UnsungWip. Each connect event during a
 * reconnect either ends it, posting RECONNECT_SUCCESS and an empty packet list to MiimoBus, or
 * carries an exception and triggers RECONNECT_ING and another attempt. Both handlers ignore events
 * while offline, and onDestroy closes the shared communication.
 */
package com.ralvivia.miimonitor.miimo.bluetooth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.UnsungWip;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Bluetooth接続に関するFragment<br>
 *
 */
public class UtilBluetoothFragment extends Fragment {
    private final String TAG = UtilBluetoothFragment.class.getSimpleName();

    public class xLog{
        private static final String ON_MIIMO_CONNECT = "onMiimoConnect";
        private static final String ON_MIIMO_DISCONNECT = "onMiimoDisconnect";
        private static final String RECONNET_SEUCCESS = "*** reconnet seuccess.";
    }
    /**
     * IM通信クラス<br>
     */
    private UnsungWip mUnsungWip;
    /**
     * Bluetooth再接続実行の有無
     */
    private boolean isReconnecting = false;

    public UtilBluetoothFragment() {}
    /**
     * バス・リスナ登録を行う<br>
     * @param savedInstanceState Bundle
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application object must be a GlobalContainer; the shared UnsungWip is taken from it.
        GlobalContainer container = (GlobalContainer) getActivity().getApplication();
        // Demo mode skips registration, and onDestroy uses the same check, so unregister is never
        // called on an unregistered fragment.
        if (!UtilAppli.isDemo(getActivity())) {
            BluetoothBus.get().register(this);
        }
        // Captured once here; onMiimoDisconnect skips reconnection while it is null.
        mUnsungWip = container.gUnsungWip;
    }
    /**
     * アクティビティーのdestroyイベントにより、バス・リスナ解除を行う<br>
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The container is read again, so the release below closes whatever UnsungWip the
        // application holds now, if any.
        GlobalContainer container = (GlobalContainer) getActivity().getApplication();
        if (!UtilAppli.isDemo(getActivity())) {
            BluetoothBus.get().unregister(this);
        }
        //RELEASE
        if (container.gUnsungWip!=null) container.gUnsungWip.closeWipComm();
    }
    /**
     * MiimoConnectEvent#eventに例外がある場合は成功と判断しない
     *
     * @param event MiimoConnectEvent
     *
     */
    @Subscribe
    public void onMiimoConnect(MiimoConnectEvent event){
        //オンラインチェック
        if (!UtilAppli.isOnline(getActivity())){
            return;
        }

        UtilLogy.d(TAG, xLog.ON_MIIMO_CONNECT);
        // Failure needs both a nested event and an exception in it. A connect event with a null
        // event counts as success.
        boolean isFailed = 
        		(event.event!=null && event.event.mException!=null) ? true : false;

        // Connect events that arrive while no reconnect is running are ignored.
        if( isReconnecting){
            //再開処理
            if(!isFailed){
                //再接続成功通知
                BluetoothBus.get().post(new MiimoReconnectEvent(MiimoReconnectEvent.EventKind.RECONNECT_SUCCESS));
                //再実行フラグをクリアする。
                this.isReconnecting = false;
                MiimoBus.get().post( new ArrayList<>());                

                UtilLogy.d(TAG, xLog.RECONNET_SEUCCESS);
                return;
            }else{     
                //再接続を再度実行
                BluetoothBus.get().post(new MiimoReconnectEvent(MiimoReconnectEvent.EventKind.RECONNECT_ING));
                // isReconnecting stays true, so every failed connect triggers another attempt
                // until one succeeds or the device goes offline.
                mUnsungWip.reconnectBluetooth();
            }
        }
    }
    /**
     * MiimoのBluetooth切断<br>
     * 再接続指示ありの場合は再接続する
     * @param event MiimoDisconnectEvent
     */
    @Subscribe
    public void onMiimoDisconnect(MiimoDisconnectEvent event){
        UtilLogy.d(TAG, xLog.ON_MIIMO_DISCONNECT);
        //オンラインチェック
        if (!UtilAppli.isOnline(getActivity())) {
            return;
        }
        // 再接続
        if (event.isReconnectRequest && !isReconnecting && mUnsungWip !=null) {
            BluetoothBus.get().post(new MiimoReconnectEvent(MiimoReconnectEvent.EventKind.RECONNECT_ING));
            // The flag is set before reconnectBluetooth is called, so the connect events from this
            // attempt are handled as reconnect results.
            this.isReconnecting = true;
            mUnsungWip.reconnectBluetooth();
        }
    }
}
