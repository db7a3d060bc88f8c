package com.ralvivia.miimonitor.cloud.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivitySplash;
import com.ralvivia.miimonitor.activity.InfoListData;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.cloud.gson.MyGson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Read state lives in the default SharedPreferences. The set under KEY holds the delivery ids
 * already read, and KEY2 holds the editdatetime each id had when it was read.
 */
public class CaUtilNotification {
	private static final String TAG = CaUtilNotification.class.getSimpleName();

	private static final boolean IS_LOG = false;
	private static final String RESULT = "result: ";
	private static final String COUNT = "count ";

	private static final String KEY = CaUtilNotification.class.getSimpleName();
	/**
	 * For example, delivery id "42" gives the key "CaUtilNotification_42".
	 */
	private static final String KEY2 = KEY + "_%s";

	@NonNull
	public static List<MyGson.Notification> getNewNotify(MyCloud.ResultGetNotification event, Context context) {
		if (!event.isResult) {
			return new ArrayList<>();
		}
		List<MyGson.Notification> newNotify = new ArrayList<>(event.mNotifications);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// copy: the set returned by getStringSet must not be modified
		Set<String> pref = new HashSet<>(sp.getStringSet(KEY, new HashSet<String>()));

		Set<String> editedIds = new HashSet<>();
		for (MyGson.Notification notification : event.mNotifications) {
			String id = notification.deliveryid;

			for (String tmpId : pref) {
				if (!TextUtils.equals(id, tmpId)) {
					continue;
				}
				String tmpDate = sp.getString(String.format(KEY2, id), "");
				if (TextUtils.equals(tmpDate, notification.editdatetime)) {
					// already read and unchanged
					newNotify.remove(notification);
				} else {
					// edited since it was read: forget the read mark
					editedIds.add(tmpId);
				}
				break;
			}
		}
		// Ids whose date changed count as new until they are read again. setOldNotify then
		// rewrites their date key.
		pref.removeAll(editedIds);
		editor.putStringSet(KEY, pref);
		editor.apply();

		int cnt = newNotify.size();
		CaNotificationEvent.OnNotification.post(cnt);

		SharedPreferences cntStorage
				= PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor2 = cntStorage.edit();
		// This stored count is decremented by setOldNotify as items are read.
		editor2.putInt("PREFKEY_NOTIFY_CNT", cnt);
		editor2.apply();

		return newNotify;
	}

	public static void setOldNotify(InfoListData data, Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// copy: the set returned by getStringSet must not be modified
		Set<String> pref = new HashSet<>(sp.getStringSet(KEY, new HashSet<String>()));
		// An id already read returns early, so the count is never decremented twice for it.
		if (pref.contains(data.deliveryID)) {
			return;
		}
		pref.add(data.deliveryID);
		SharedPreferences.Editor editor = sp.edit();
		editor.putStringSet(KEY, pref);
		editor.putString(String.format(KEY2, data.deliveryID), data.updateDay);
		// Defaults to 1, so with no stored count the first read leaves 0. A stored 3 becomes 2.
		int count = sp.getInt("PREFKEY_NOTIFY_CNT", 1);
		--count;
		editor.putInt("PREFKEY_NOTIFY_CNT", count);
		editor.apply();
	}

	public static void notify(@NonNull List<MyGson.Notification> notifications, Context context) {
		int size = notifications.size();
		if (size == 0) {
			return;
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(context .getString(R.string.app_name));
		// A single notification shows its own title. Several show a formatted count instead.
		if (size == 1) {
			mBuilder.setContentText(notifications.get(0).title);
		} else {
			String newNotification = String.format(
					context.getString(R.string.label_info_cnt_new_notification), size);
			mBuilder.setContentText(newNotification);
		}
		mBuilder.setSmallIcon(R.drawable.ic_email_white_24dp);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				ActivitySplash.createIntentForNotification(context),
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setAutoCancel(true);
		Notification notification = mBuilder.build();
		NotificationManager mNManager
				= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 means each call replaces the previous notification rather than adding
		// another.
		mNManager.notify(0, notification);
	}

	@NonNull
	public static List<MyGson.Notification> startNotify(MyCloud.ResultGetNotification event, Context context) {
		List<MyGson.Notification> newNotification = new ArrayList<>();
		if (event.isResult) {
			newNotification = getNewNotify(event, context);
			notify(newNotification, context);
		}
		return newNotification;
	}
}
