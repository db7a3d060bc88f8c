/*
 * Holds one process-wide Otto Bus, created when the class loads, that get() always returns.
 */
package com.ralvivia.miimonitor.miimo.bluetooth;

import com.squareup.otto.Bus;

/**
 * Bluetooth用専用のBUS
 *
 */
public class BluetoothBus {
    private static final Bus mBus = new Bus();

    public static Bus get() {
        return mBus;
    }
}
