/*
 * Holds one process-wide Otto Bus, created at class load, which every get call returns.
 */
package com.ralvivia.miimonitor.utility;

import com.squareup.otto.Bus;

public class EventBusLogging {
    private static final Bus mBus = new Bus();

    public static Bus get() {
        return mBus;
    }
}
