package com.ralvivia.miimonitor.cloud.alarm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvivia.miimonitor.cloud.MyCloudService;
import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.cloud.utility.UtilEventBusCloud;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Runs on each alarm. It makes sure MyCloudService is running, asks it for notifications, and
 * releases the alarm's wake lock once the result event arrives.
 */
public class CaNotificationService extends IntentService {
	private static final boolean IS_LOG = true;

	private static final String CA_NOTIFICATION_SERVICE = "CaNotificationService";
	private static final String ON_CREATE = ">> onCreate";
	private static final String ON_DESTROY = ">> onDestroy";
	private static final String RESULT = "result: ";
	private static final String SUCCESS = "success";
	private static final String FAILURE = "failure";

	private Intent mHandleIntent;

	public CaNotificationService() {
		super(CA_NOTIFICATION_SERVICE);
	}

	public CaNotificationService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (IS_LOG) {
			log(ON_CREATE);
		}
		// Unregistration happens in the result handler rather than here or in onDestroy, because
		// the result comes back as a later event.
		EventBusCloud.get().register(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Kept so the wake lock taken by CaAlarmReceiver can be released when the result arrives.
		mHandleIntent = intent;
		boolean isAwake = isAwakeService(MyCloudService.class);
		if (IS_LOG) {
			log(" >> isAwake ? " + isAwake);
		}
		if (!isAwake) {
			// MyCloudService is started first so that it can answer the notification request.
			MyCloudService.startService(this);
		}
		UtilEventBusCloud.requestNotification();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (IS_LOG) {
			log(ON_DESTROY);
		}
	}

	@Subscribe
	public void onResultGetNotification(MyCloud.ResultGetNotification event) {
		if (IS_LOG) {
			log(RESULT + (event.isResult ? SUCCESS : FAILURE));
		}
		CaUtilNotification.startNotify(event, this);

		// Still null if the result event arrives before any intent has been handled.
		if (mHandleIntent != null) {
			CaAlarmReceiver.completeWakefulIntent(mHandleIntent);
		}

		try {
			EventBusCloud.get().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches on the full class name against running services.
	 */
	private boolean isAwakeService(@NonNull Class<?> cls) {
		String className = cls.getName();
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList
				= manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : serviceList) {
			if (TextUtils.equals(className, info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void log(String logText) {
		UtilLogy.d(CaNotificationService.class.getSimpleName(), logText);
	}
}
