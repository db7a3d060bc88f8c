package com.ralvivia.miimonitor.fragment.login.regi;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Collects what the registration screens enter: the frame (serial) numbers confirmed on the serial
 * screen and the user information. The screens post on UserRegisterBus; the host activity keeps one
 * instance registered there while it is in the foreground.
 */
public class UserInfoManager
{
	/**
	 * Bus of the registration screens.
	 */
	public static class UserRegisterBus
	{
		private static final Bus BUS = new Bus();

		public static Bus get()
		{
			return BUS;
		}
	}

	/**
	 * Events of the serial screen.
	 */
	public static class OnSerial
	{
		/**
		 * A serial was confirmed.
		 */
		public static class AddFrame
		{
			public String serial;
		}

		/**
		 * A confirmed serial is being edited again.
		 */
		public static class RemoveFrame
		{
			public String serial;
		}
	}

	/**
	 * Confirmed serials, newest first. The user information screen shows element 0, so a serial
	 * entered again after a rejected registration replaces the rejected one there.
	 */
	public ArrayList<String>	arraySerialNumber	= new ArrayList<>();

	/**
	 * Last user information posted by the user information screen; null until then.
	 */
	@Nullable
	private EntityUserInfo		entityUserInfo;

	@Subscribe
	public void onAddFrame(OnSerial.AddFrame event)
	{
		if (TextUtils.isEmpty(event.serial))
		{
			return;
		}
		// A serial is kept once, at the head.
		arraySerialNumber.remove(event.serial);
		arraySerialNumber.add(0, event.serial);
	}

	@Subscribe
	public void onRemoveFrame(OnSerial.RemoveFrame event)
	{
		arraySerialNumber.remove(event.serial);
	}

	@Subscribe
	public void onUserInfo(EntityUserInfo userInfo)
	{
		entityUserInfo = userInfo;
	}

	/**
	 * Gives the kept user information to a screen as soon as it registers on the bus, so the
	 * password screen gets what was entered before it. Nothing is delivered while it is null.
	 */
	@Produce
	@Nullable
	public EntityUserInfo produceUserInfo()
	{
		return entityUserInfo;
	}

	@Nullable
	public EntityUserInfo getUserInfo()
	{
		return entityUserInfo;
	}
}
