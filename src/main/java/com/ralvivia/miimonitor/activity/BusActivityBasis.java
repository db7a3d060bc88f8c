/*
 * One process-wide Otto bus; ThreadEnforcer.ANY lets any thread register on it and post.
 */
package com.ralvivia.miimonitor.activity;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusActivityBasis {

    private static final Bus mBus = new Bus(ThreadEnforcer.ANY);

    public static Bus get(){
        return mBus;
    }
}
