package com.ralvivia.miimonitor.activity.remocon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityBasis;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.fragment.menu.FragmentToolBar;
import com.ralvivia.miimonitor.fragment.remocon.FragmentRemoconNotice;
import com.ralvivia.miimonitor.fragment.remocon.FragmentRemoconPrepare;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.utility.UtilActivityTrans;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.squareup.otto.Subscribe;

/**
 * Hosts the two preparation pages and then starts ActivityRemocon. Page changes arrive as events
 * on CustomViewBus, not as direct calls from the fragments.
 */
public class ActivityRemoconPre extends ActivityBasis {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_base);
		transFragment(FragmentRemoconPrepare.class);

		UtilAppli.setIsAutoReload(this, false);

		try {
			// Registered here and unregistered in onDestroy, so page events still arrive while the
			// activity is stopped. A failed registration is only logged.
			CustomViewBus.get().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		final FragmentToolBar frgToolBar = (FragmentToolBar) getSupportFragmentManager().findFragmentById(R.id.amb_fragment_top_banner);
		frgToolBar.setVisible(false, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			CustomViewBus.get().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// REQ_CODE_REMOCON is the request code passed when ActivityRemocon is started below. Its
		// result is handed on to this activity's caller, and this screen closes.
		if (requestCode == ActivityRemocon.REQ_CODE_REMOCON) {
			setResult(resultCode, data);
			finish();
		}
	}

	@Subscribe
	public void onEvent(FragmentRemoconPrepare.Event event) {
		if (event.action == FragmentRemoconPrepare.Event.ACTION.NEXT_PAGE) {
			transFragment(FragmentRemoconNotice.class);
		}
	}

	@Subscribe
	public void onEvent(FragmentRemoconNotice.Event event) {
		if (event.action == FragmentRemoconNotice.Event.ACTION.NEXT_PAGE) {
			UtilActivityTrans.transActivityForResult(this, ActivityRemocon.class, null, ActivityRemocon.REQ_CODE_REMOCON);
		} else if (event.action == FragmentRemoconNotice.Event.ACTION.CANCEL) {
			// Cancelling sends the remote-control-off request before the screen closes.
			MiimoRequest.Req0xd6.requestRemoconOff();
			finish();
		}
	}
	
	/**
	 * Each call creates a new instance, so the class needs a public no-argument constructor. If
	 * creation fails, the error is only logged and the current page stays.
	 */
	public void transFragment(Class<? extends Fragment> cls) {
		try {
			Fragment frg = cls.getConstructor().newInstance();
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.frg_container, frg);
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
