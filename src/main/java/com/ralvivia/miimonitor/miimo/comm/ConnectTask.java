/*
 * Opens a Bluetooth or Wi-Fi connection on a background thread, fills the given ConnectParameter
 * with the socket and its streams, and reports the parameter to a listener on the main thread. For
 * Bluetooth the connect string is a device address; for Wi-Fi it is host:port. Each failure is
 * logged, then either stored as the parameter's exception or, for a malformed Wi-Fi string,
 * reported as a null parameter. The listener should be set before execute, because onPostExecute
 * calls whichever listener is current at that point.
 */
package com.ralvivia.miimonitor.miimo.comm;

import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ralvivia.miimonitor.utility.UtilLogy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

/**
 * 接続タスク
 *
 */
class ConnectTask extends AsyncTask<ConnectParameter, Void, ConnectParameter> {
	
	private static final String CONNECT_TASK_CONNECT_SUCCESS = "ConnectTask: Connect success.";
	private static final String CONNECT_TASK_START_CONNECT = "ConnectTask: Start connect.";
	private static final String ILLEGAL_BLUETOOTH_DEVICE = "Illegal Bluetooth device: ";
	private static final String CAN_T_CREATE_BLUETOOTH_SOCKET = "Can't create Bluetooth socket. :";
    private static final String BLUETOOTH_CONNECT_ERROR = "Bluetooth connect error. :";
    private static final String WI_FI_PARAMETER_ERROR = "Wi-Fi parameter error. : ";
    private static final String WI_FI_CONNECT_ERROR = "Wi-Fi connect error. : ";
    private static final String ON_POST_EXECUTE = "onPostExecute";

    private static final String TAG = ConnectTask.class.getSimpleName();


	/** SPP uuid */
    private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

	/**
	 * コンストラクタ
	 */
    public ConnectTask() {
    }

    /**
     * Defaults to a no-op listener, so onPostExecute can call it without a null check when no
     * listener was set.
     */
    @NonNull
    public OnPostExecuteListener mOnPostExecuteListener = new OnPostExecuteListener() {
        @Override
        public void onConnectEvent(ConnectParameter param) {

        }
    };

    /**
     * 接続
     */
    @Override
	protected ConnectParameter doInBackground(ConnectParameter... params) {
		ConnectParameter param = params[0];
		
		UtilLogy.d(TAG, CONNECT_TASK_START_CONNECT + param.m_ConnectString);

        if (param.m_Type == WipCommunicationManager.ConnectType.BLUETOOTH) {
            param.m_BtAdapter =  BluetoothAdapter.getDefaultAdapter();
            try {
                // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
                // Bluetooth address. The failure is returned in the parameter rather than thrown.
                param.m_BtDevice = param.m_BtAdapter.getRemoteDevice(param.m_ConnectString);
            } catch (java.lang.IllegalArgumentException e) {
                UtilLogy.e(TAG, ILLEGAL_BLUETOOTH_DEVICE + param.m_ConnectString);
                return param.setException(e);
            }
            try {
                // The insecure variant opens RFCOMM without requiring an authenticated, encrypted
                // link.
                param.m_BtSocket = param.m_BtDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
            } catch (IOException e) {
                UtilLogy.e(TAG, CAN_T_CREATE_BLUETOOTH_SOCKET + e.toString());
                return param.setException(e);
            }
            try {
                // connect blocks until the link is up or fails. The streams are fetched only after
                // it succeeds, so on failure both stay null.
                param.m_BtSocket.connect();
                param.m_inputStream  = param.m_BtSocket.getInputStream();
                param.m_outputStream = param.m_BtSocket.getOutputStream();

            } catch (IOException e) {
                UtilLogy.e(TAG, BLUETOOTH_CONNECT_ERROR + e.toString());
                return param.setException(e);
            }
        } else

        if (param.m_Type == WipCommunicationManager.ConnectType.WIFI) {
            // Expects exactly one colon, as in host:8080. A missing port, or an IPv6 literal
            // containing colons, gives a different part count and ends the task with null instead
            // of a parameter.
            String[] ipAndPort = param.m_ConnectString.split(":");
            if (ipAndPort.length != 2) {
                UtilLogy.e(TAG, WI_FI_PARAMETER_ERROR + param.m_ConnectString);
                return null;
            }
            int portNo = 0;
            try {
                portNo = Integer.parseInt(ipAndPort[1]);
            } catch (NumberFormatException e) {
                UtilLogy.e(TAG, WI_FI_PARAMETER_ERROR + param.m_ConnectString);
                return null;
            }
            param.m_WifiSocket = new Socket();
            try {
                // The connect waits at most 4000 ms. Any exception, including an unresolvable host
                // or a timeout, is stored in the parameter.
                param.m_WifiSocket.connect(new InetSocketAddress(ipAndPort[0], portNo), 4000);
                param.m_inputStream  = param.m_WifiSocket.getInputStream();
                param.m_outputStream = param.m_WifiSocket.getOutputStream();

            } catch (Exception e) {
                UtilLogy.e(TAG, WI_FI_CONNECT_ERROR + e.toString());
                return param.setException(e);
            }
        }

		// Also reached when the type is neither Bluetooth nor Wi-Fi; then no socket is opened and
		// the parameter comes back unchanged.
		UtilLogy.e(TAG, CONNECT_TASK_CONNECT_SUCCESS);

		return param;
	}

	/**
	 * 接続完了
	 */
	@Override
    protected void onPostExecute(ConnectParameter param) {

	    UtilLogy.d(ConnectTask.class.getSimpleName(), ON_POST_EXECUTE);
	    // Runs on the main thread. param is null for a malformed Wi-Fi target; otherwise it
	    // carries either the streams or mException.
	    mOnPostExecuteListener.onConnectEvent(param);

    }

    public void setOnPostExecuteListener(OnPostExecuteListener listener){
	    mOnPostExecuteListener = listener;
    }

    public interface OnPostExecuteListener {
        void onConnectEvent(ConnectParameter param);
    }

}
