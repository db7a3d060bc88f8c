/*
 * Holds one shared Otto Bus that carries sync results and save events between the cloud managers.
 */
package com.ralvivia.miimonitor.fragment.settings2.v2;

import com.squareup.otto.Bus;

public class CloudSyncBus {
    private static final Bus mBus = new Bus();

    public static Bus get() {
        return mBus;
    }
}
