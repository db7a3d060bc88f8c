package com.ralvivia.miimonitor.activity.sp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityClearTop extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		finish();
	}

	/**
	 * The new-task and clear-task flags empty the app's task, and this activity finishes at once
	 * in onCreate.
	 */
	public static void startClearTop(Context context) {
		Intent intent = new Intent(context, ActivityClearTop.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
