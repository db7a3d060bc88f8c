/*
 * Carries a Bluetooth connection outcome: a success flag, an optional communication event whose
 * exception receivers treat as failure, and an action string.
 */
package com.ralvivia.miimonitor.miimo.bluetooth;

import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;

/**
 * MiimoConnection
 */
public class MiimoConnectEvent {
    public boolean isSuccess;
    public WipCommunicationEvent event;
    private String bluetoothAcl;
    /**
     * Returns this so construction and setting the action can be chained.
     */
    public MiimoConnectEvent setAction(String action) {
        bluetoothAcl = action;
        return this;
    }

    /**
     * @return アクション文字列
     */
    public String getAction() {
        return bluetoothAcl;
    }
}
