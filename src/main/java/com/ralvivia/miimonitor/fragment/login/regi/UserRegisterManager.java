package com.ralvivia.miimonitor.fragment.login.regi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.UtilPreferenceKey;

/**
 * Adding a mower to the logged-in owner (menu "add frame number"). The caller subscribes to
 * MyCloud.ResultRegisterLogin on EventBusCloud and passes it to onResultRegister.
 */
public class UserRegisterManager
{
	/**
	 * Request code of the completion dialog. FragmentAddFrameNumber closes its screen on its
	 * positive answer.
	 */
	public static final int	DIALOG_CODE_REGISTERED	= 100;

	/**
	 * Shows the wait dialog and sends the request; the service answers with ResultRegisterLogin.
	 */
	public static void requestRegisterOwner(Activity activity, MyCloud.PostRegisterOwner post)
	{
		UtilDialog.showWaitDialog(activity);
		EventBusCloud.get().post(post);
	}

	public static void onResultRegister(Activity activity, MyCloud.ResultRegisterLogin result)
	{
		// A result can arrive after the screen has gone.
		if (activity == null)
		{
			return;
		}
		UtilDialog.disWaitDialog(activity);

		if (result.isSuccess)
		{
			// The Bluetooth list keeps the owner's serials; dropping them makes it ask the cloud
			// again, so the new mower is listed.
			String keySerial = UtilPreferenceKey.getPrefKeyRegSerial2(activity);
			if (keySerial != null)
			{
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
				editor.remove(keySerial);
				editor.apply();
			}
			UtilDialog.showOkDialog(activity, activity.getString(R.string.msg_register_owner_complete), DIALOG_CODE_REGISTERED);
		}
		else if (400 <= result.responseCode && result.responseCode < 500)
		{
			// The server refused the serial or the date.
			UtilDialog.showErrorDialog(activity, activity.getString(R.string.err_msg_register_owner_refused));
		}
		else
		{
			// No answer, or the server is busy.
			UtilDialog.showErrorDialog(activity, activity.getString(R.string.msg_register_login_error_3));
		}
	}
}
