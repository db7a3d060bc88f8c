package com.ralvivia.miimonitor.cloud.alarm;

import com.squareup.otto.Bus;

public class CaNotificationBus {
	/**
	 * One process-wide Otto bus carries the notification count events.
	 */
	private static final Bus mBus = new Bus();
	public static Bus get() {
		return mBus;
	}
}
