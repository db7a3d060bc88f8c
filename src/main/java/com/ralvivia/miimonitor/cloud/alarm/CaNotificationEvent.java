package com.ralvivia.miimonitor.cloud.alarm;

public class CaNotificationEvent {
	public static class OnNotification {
		public int count;
		/**
		 * count is the number of unread notifications found by getNewNotify.
		 */
		public static void post(int count) {
			OnNotification event = new OnNotification();
			event.count = count;
			CaNotificationBus.get().post(event);
		}
	}
}
