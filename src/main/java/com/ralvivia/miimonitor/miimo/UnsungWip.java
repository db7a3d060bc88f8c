/*
 * Owns one WipCommunicationManager and connects it to the app's Otto buses. When the activity is
 * created it builds the manager and opens a Bluetooth link to the address in its arguments;
 * RequestConnectEvent rebuilds and reconnects it, and RequestDisconnectEvent closes it. Each
 * MiimoRequest posted on MiimoBus becomes a send. Connect results go out on BluetoothBus as
 * MiimoConnectEvent. Communication results go back to MiimoBus wrapped in UcfCommEvent, so the
 * queue can act on them first. A send the manager refuses is answered at once with a synthetic
 * WipCommunicationEvent.
 */
package com.ralvivia.miimonitor.miimo;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.miimo.bluetooth.BluetoothBus;
import com.ralvivia.miimonitor.miimo.bluetooth.MiimoConnectEvent;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationManager;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.squareup.otto.Subscribe;

public class UnsungWip extends Fragment {
    private static final boolean IS_LOG = true;
    /**
     * Argument key whose String value onActivityCreated passes to connectBluetooth.
     */
    public static final String KEY_BLUETOOTH_DEVICE_MAC_ADDRESS = "KEY_BLUETOOTH_DEVICE_MAC_ADDRESS";
    /**
     * Null until initWipComm runs; with no manager, connects, reconnects and sends all return
     * false.
     */
    @Nullable
    private WipCommunicationManager mWipCommManage;
    /**
     * Address reused by reconnectBluetooth; null until connectBluetooth(String) first runs.
     */
    private String mBluetoothAddress;
    /**
     * The connecting dialog currently shown, or null; showConnectingDialog keeps at most one.
     */
    private AlertDialog _ad;

    /* ---------------------------------------------------------------------------
        onCreate / onDestroy
     ----------------------------------------------------------------------------*/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy, so requests on MiimoBus are only handled in that
        // window; Otto's default Bus expects these calls on the main thread.
        MiimoBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MiimoBus.get().unregister(this);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The manager must exist before connecting, because connectBluetooth returns false without
        // one; mOnWCEL is already set by its field initializer here.
        initWipComm();
        Bundle args = this.getArguments();
        // Without arguments no link is opened; a RequestConnectEvent can open one later.
        if(args != null) {
            connectBluetooth(args.getString(KEY_BLUETOOTH_DEVICE_MAC_ADDRESS));
        }
    }


    /* ---------------------------------------------------------------------------
        WipCommunication関連
     ----------------------------------------------------------------------------*/
    /**
     * WipCommunication関連の初期化を行う
     * CommunicationManagerが既に存在していた場合、先にClose処理を実行してから
     * 新たなCommunicationManagerを生成する。
     */
    public void initWipComm() {
        // Disconnecting the old manager first keeps the replaced instance from holding a link that
        // nothing references any more.
        if (mWipCommManage != null) {
            mWipCommManage.disconnect();
        }

        mWipCommManage = new WipCommunicationManager();
        try {
            // If adding the listener throws, the manager is kept but its callbacks never reach
            // mOnWCEL, so no results get posted.
            mWipCommManage.addEventListener(mOnWCEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WipCommunication関連の終了処理を行う
     */
    public void closeWipComm() {
        // The manager is kept after disconnecting, so reconnectBluetooth can reuse it with the
        // stored address.
        if (mWipCommManage != null) {
            mWipCommManage.disconnect();
        }
    }

    /**
     * Bluetooth接続を行う。
     * @param device 接続するBluetoothデバイス
     */
    public boolean connectBluetooth(BluetoothDevice device) {
        // A null device returns false and leaves the stored address unchanged.
        return device != null ? connectBluetooth(device.getAddress()) : false;
    }

    /**
     * Bluetooth接続を行う。
     * @param address 接続するBluetoothデバイスのMacアドレス
     */
    public boolean connectBluetooth(String address) {
        boolean retVal = false;
        WipCommunicationManager mManager = mWipCommManage;
        if(mManager != null) {
            // WipCommunicationManager:Bluetooth接続方法の設定
            mManager.setConnectType(WipCommunicationManager.ConnectType.BLUETOOTH);
            retVal = mManager.connect(address);
        }

        // Stored whether or not connect succeeded, and even when no manager exists.
        mBluetoothAddress = address;
        return retVal;
    }

    public boolean reconnectBluetooth() {
        boolean retVal = false;
        if(mBluetoothAddress != null) {
            WipCommunicationManager mManager = mWipCommManage;
            if (mManager != null) {
                // Drops any current link before connecting to the same address again; returns
                // false if no address was stored or no manager exists.
                mManager.disconnect();
                retVal = mManager.connect(mBluetoothAddress);
            }
        }
        return retVal;
    }

    /**
     * @param isShow if true:Show Dialog
     */
    private void showConnectingDialog(boolean isShow) {
        // Together with the inner null check, any existing dialog is dismissed in both cases: when
        // showing, it is replaced; when hiding, it is closed.
        if((isShow && _ad != null) || !isShow) {
            if (_ad != null) {
                _ad.dismiss();
                _ad = null;
            }
        }

        if(isShow) {
            FragmentActivity context = this.getActivity();
            // With no activity the fragment is detached, so nothing is shown and _ad stays null.
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.dialog_progress, null, false);
                ((TextView) view.findViewById(R.id.text1)).setText(getString(R.string.msg_bluetooth_connecting));
                builder.setView(view);
                _ad = builder.create();
                _ad.show();
            }
        }
    }

    /**
     * 電文を送信する
     * @param packet 送信データ
     * @return 通信開始できなかった時はfalseを返す。
     */
    public boolean startCommunicate(WipDataBasicPacket packet) {
        boolean result = false;
        // False when no manager exists or the manager refuses the packet; miimoRequest turns that
        // into a synthetic result.
        if (mWipCommManage != null) {
            result = mWipCommManage.startCommunication(packet);
        }
        return result;
    }

    /**
     * Miimoからのイベントを受け取る
     */
    private WipCommunicationManager.WipCommunicationEventListener mOnWCEL = new WipCommunicationManager.WipCommunicationEventListener() {

        // Every connect attempt is posted with action ACL_CONNECTED, so subscribers must read
        // isSuccess, which is true only for RESULT_OK.
        @Override
        public void onWipConnect(WipCommunicationEvent event) {
            if (mOnWipCommunicationEventListener != null) {
                mOnWipCommunicationEventListener.onWipConnect(event);
            }
            MiimoConnectEvent e = new MiimoConnectEvent();
            e.event = event;
            e.isSuccess = event.getResult() == WipCommunicationEvent.Result.RESULT_OK;
            e.setAction(BluetoothDevice.ACTION_ACL_CONNECTED);

            BluetoothBus.get().post(e);
        }

        // Results are not posted raw: UtilCommFragment consumes the UcfCommEvent, updates its
        // queue and then reposts the inner event.
        @Override
        public void onWipCommunication(WipCommunicationEvent wipCommEv) {
            if (mOnWipCommunicationEventListener != null) {
                mOnWipCommunicationEventListener.onWipCommunication(wipCommEv);
            }
            // WipCommunicationEventを処理する
            UtilCommFragment.UcfCommEvent event = new UtilCommFragment.UcfCommEvent();
            event.event = wipCommEv;
            event.post();
        }
    };

    /**
     * Optional extra receiver of both callbacks, called before anything is posted; null means
     * none.
     */
    private WipCommunicationManager.WipCommunicationEventListener mOnWipCommunicationEventListener;

    public void setWipCommunicationEventListener(WipCommunicationManager.WipCommunicationEventListener listener) {
        mOnWipCommunicationEventListener = listener;
    }

    /* ---------------------------------------------------------------------------
        Miimoコマンドリクエスト
     ----------------------------------------------------------------------------*/

    /**
     * Miimoリクエストを受け取った
     * @param request リクエストデータ
     */
    @Subscribe
    public void miimoRequest(MiimoRequest request) {
        // Receives the queue head posted by UtilCommFragment; MiimoRequest is passed to
        // startCommunicate as a WipDataBasicPacket.
        log(">> onMiimoRequest");
        boolean result = startCommunicate(request);
        if (!result) {
            log(">> onMiimoRequest > Reject");
            // A refused send gets an event with no response: DISCON only when a manager exists and
            // reports isNotConnected, otherwise BUSY, including when there is no manager.
            WipCommunicationEvent event = new WipCommunicationEvent(this);
            event.setRequestPacket(request);
            event.setResponsePacket(null);
            if(mWipCommManage != null && mWipCommManage.isNotConnected) {
                event.setResult(WipCommunicationEvent.Result.RESULT_DISCON);
            } else {
                event.setResult(WipCommunicationEvent.Result.RESULT_BUSY);
            }
            // Posted as a plain WipCommunicationEvent, not a UcfCommEvent, so UtilCommFragment's
            // queue handler does not see it, while WipCommunicationEvent subscribers do.
            MiimoBus.get().post(event);
        }
    }

    @Subscribe
    public void onRequestConnect(RequestConnectEvent e) {
        // A null address is ignored; otherwise the manager is rebuilt, which disconnects the old
        // one, before connecting.
        if(e.address != null) {
            initWipComm();
            connectBluetooth(e.address);
        }
    }

    @Subscribe
    public void onRequestDisconnect(RequestDisconnectEvent e) {
        // Only disconnects; the manager and stored address stay for a later reconnect.
        closeWipComm();
    }

    public static class RequestConnectEvent {
        public String address;
    }

    public static class RequestDisconnectEvent {
    }



    /* ---------------------------------------------------------------------------
        log
     ----------------------------------------------------------------------------*/
    private void log(String str) {
        // IS_LOG is a compile-time constant, so setting it false removes the logging call.
        if (IS_LOG) {
            UtilLogy.d(UnsungWip.class.getSimpleName(), str);
        }
    }
}
