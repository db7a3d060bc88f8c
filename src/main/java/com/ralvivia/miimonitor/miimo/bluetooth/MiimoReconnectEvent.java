/*
 * Reports reconnect progress on BluetoothBus: RECONNECT_ING when an attempt starts or repeats,
 * RECONNECT_SUCCESS once a connection succeeds during a reconnect.
 */
package com.ralvivia.miimonitor.miimo.bluetooth;

/**
 * MiimoReconnection
 */
public class MiimoReconnectEvent {

    public enum EventKind{
        /**
         *再接続実行中
         */
        RECONNECT_ING,
        /**
         *再接続成功
         */
        RECONNECT_SUCCESS
    }

    public EventKind kind;

    public MiimoReconnectEvent(EventKind kind){
        this.kind =kind;
    }

}
