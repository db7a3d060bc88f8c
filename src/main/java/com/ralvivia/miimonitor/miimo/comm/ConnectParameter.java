/*
 * Carries a connection request into ConnectTask and its outcome back out. The type and target
 * string go in; on success the socket and its two streams come out, and on failure mException
 * records the cause.
 */
package com.ralvivia.miimonitor.miimo.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 接続パラメータ
 */
class ConnectParameter {
    /** 接続タイプ */
    protected WipCommunicationManager.ConnectType m_Type = null;
    /** 接続先(Bluetoothデバイスアドレス、またはWi-Fiの「IP:ポート」) */
    protected String m_ConnectString = null;

    /** Bluetoothアダプタ */
    protected BluetoothAdapter m_BtAdapter = null;
    /** Bluetoothデバイス */
    protected BluetoothDevice m_BtDevice = null;
    /** Bluetoothソケット */
    protected BluetoothSocket m_BtSocket = null;
    /** Wi-Fiソケット */
    protected Socket m_WifiSocket = null;

    /** 入力ストリーム */
    protected InputStream m_inputStream = null;
    /** 出力ストリーム */
    protected OutputStream m_outputStream = null;

    public Exception mException = null;

    /**
     * Returns this, so a failing step can store the exception and return the parameter in a single
     * statement.
     */
    public ConnectParameter setException(Exception theException) {
        mException = theException;

        return this;
    }
}
