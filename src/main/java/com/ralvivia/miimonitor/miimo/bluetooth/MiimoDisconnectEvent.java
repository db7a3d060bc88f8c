/*
 * Reports a Bluetooth disconnect; isReconnectRequest asks the receiver to start reconnecting.
 */
package com.ralvivia.miimonitor.miimo.bluetooth;

import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;

/**
 * MiimoDisconnection
 */
public class MiimoDisconnectEvent {
    public boolean isReconnectRequest = false;
    public WipCommunicationEvent event;
}
