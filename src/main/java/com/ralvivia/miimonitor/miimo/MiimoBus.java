/*
 * Holds one static Otto bus that every caller of get() shares.
 */
package com.ralvivia.miimonitor.miimo;

import com.squareup.otto.Bus;

public class MiimoBus {

    private static final Bus mBus = new Bus();

    public static Bus get() {
        return mBus;
    }
}
