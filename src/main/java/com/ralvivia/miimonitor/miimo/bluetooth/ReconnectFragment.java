/*
 * Listens on BluetoothBus for reconnect progress and forwards it to a listener so a screen can
 * react while the device reconnects. Registration happens in onActivityCreated except in demo
 * mode, and unregistration in onDestroy. onMiimoReconnectEvent drops events while offline and maps
 * each event kind to one listener callback.
 */
package com.ralvivia.miimonitor.miimo.bluetooth;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.squareup.otto.Subscribe;

/**
 * 再接続監視Fragment<br>
 */
public class ReconnectFragment extends Fragment {
    public static final String TAG = "ReconnectFragment";
    /**
     * default
     */
    public OnListener mOnListener = new OnListener(){
        // The default listener ignores both callbacks, so events that arrive before setOnListener
        // have no effect.
        public void onReconneting(){}
        public void onReconneted(){}
    };

    public static class xLog{
        private static final String REGISTER = "*** register *** ";
        private static final String UNREGISTER = "*** unregister *** ";
        private static final String ON_MIIMO_RECONNECT_EVENT = "onMiimoReconnectEvent";
    }
    /**
     * リスナイベント
     */
    public interface OnListener{
        void onReconneting();
        void onReconneted();
    }

    public ReconnectFragment(){
        super();
    }
    /**
     * バス・リスナ登録を行う<br>
     * @param savedInstanceState Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In demo mode the fragment never registers, so it receives no reconnect events at all.
        if (UtilAppli.isDemo(getActivity())) {
            return;
        }
        BluetoothBus.get().register(this);
        UtilLogy.d(TAG, xLog.REGISTER);
    }
    /**
     * アクティビティーのdestroyイベントにより、バス・リスナ解除を行う<br>
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The try is needed because in demo mode the fragment was never registered, and Otto
        // throws on unregistering it; the exception is only logged.
        try{
            BluetoothBus.get().unregister(this);
            UtilLogy.d(TAG, xLog.UNREGISTER);
        }catch(Exception e){
            UtilLogy.w(TAG, e.getMessage());
        }
    }

    @Subscribe
    public void onMiimoConnect(MiimoConnectEvent event){
    }
    /**
     * onMiimoReconnectEvent<br>
     * アプリ・サービスの再接続制御<br>
     * 再接続中<br>
     * 再接続成功<br>
     * @param event MiimoReconnectEvent
     */
    @Subscribe
    public void onMiimoReconnectEvent(MiimoReconnectEvent event){
        UtilLogy.d(TAG, xLog.ON_MIIMO_RECONNECT_EVENT+":"+event.kind.name());
        //オンラインチェック
        if (!UtilAppli.isOnline(getActivity()))  return;

        if (event.kind==MiimoReconnectEvent.EventKind.RECONNECT_ING) {
            mOnListener.onReconneting();
        } else if (event.kind==MiimoReconnectEvent.EventKind.RECONNECT_SUCCESS) {
            mOnListener.onReconneted();
        }
    }
    /**
     * リスナのセット<br>
     * @param onListener
     */
    public void setOnListener(OnListener onListener){
        // Replaces the default no-op listener; a null here would fail on the next reconnect event.
        mOnListener = onListener;
    }
}
