package com.ralvivia.miimonitor.cloud.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.concurrent.TimeUnit;

public class CaAlarmReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent notificationService = new Intent(context, CaNotificationService.class);
		// startWakefulService holds a wake lock until CaNotificationService calls
		// completeWakefulIntent.
		startWakefulService(context, notificationService);
	}

	public void setAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, CaAlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		// A trigger time of 0 elapsed milliseconds is already past, so the first alarm fires at
		// once. Later alarms come about every two hours and wake the device.
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				0, TimeUnit.HOURS.toMillis(2), pendingIntent);
	}

	public void cancelAlarm(Context context) {
		Intent intent = new Intent(context, CaAlarmReceiver.class);
		// Same intent and request code 0 as in setAlarm, so this matches the registered
		// PendingIntent.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent);
	}
}
