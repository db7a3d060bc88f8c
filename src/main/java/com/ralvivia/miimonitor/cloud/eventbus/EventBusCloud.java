/*
 * Keeps one process-wide Otto bus built with ThreadEnforcer.ANY, so any thread may post or
 * register, and every call to get returns that same instance.
 */
package com.ralvivia.miimonitor.cloud.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class EventBusCloud {
	
	private static final Bus mBus = new Bus(ThreadEnforcer.ANY);

	public static Bus get() {
		return mBus;
	}
	
}
