/*
 * Registration form screen that wraps a CvUserInfo custom view with OK and Back buttons. The
 * ViewHolder is built in onActivityCreated because it finds its views through the activity, and it
 * seeds the form with serial numbers from the arguments. OK validates the form, stores the login
 * id as the app-wide email, notifies the listener and posts the built EntityUserInfo on the
 * registration bus. Lifecycle resume and pause are forwarded to the custom view.
 */
package com.ralvivia.miimonitor.fragment.login.regi;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.customviews.user.CvUserInfo;

import java.util.ArrayList;

public class FragmentRegisterUserInfo extends Fragment
{

	public static final String		BUNDLE_KEY_SERIAL	= "BUNDLE_KEY_SERIAL";
	private ViewHolder				mVH;
	/**
	 * No-op default until setOnUserInfoListener replaces it.
	 */
	@NonNull
	private OnUserInfoListener		userInfoListener	= new OnUserInfoListener()
														{


															@Override
															public void onClickOk()
															{

															}

															@Override
															public void onClickBack()
															{

															}
														};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_user_info, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mVH = new ViewHolder();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		mVH.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mVH.onPause();
	}

	public void setOnUserInfoListener(OnUserInfoListener userInfoListener)
	{
		this.userInfoListener = userInfoListener;
	}

	public interface OnUserInfoListener
	{
		void onClickOk();

		void onClickBack();
	}

	public class ViewHolder
	{
		private CvUserInfo	cvUserInfo;
		public Button		btnPos, btnNeg;

		public ViewHolder()
		{
			Activity activity = getActivity();
			cvUserInfo = (CvUserInfo) activity.findViewById(R.id.f_uin_cvUserInfo);

			btnPos = (Button) activity.findViewById(R.id.btn_ok);
			btnNeg = (Button) activity.findViewById(R.id.btn_back);

			{
				// Arguments must be set before this runs; a missing serial list leaves the form
				// unseeded.
				Bundle					args	= getArguments();
				ArrayList<String>	serials = args.getStringArrayList(BUNDLE_KEY_SERIAL);
				if (serials != null)
				{
					cvUserInfo.setSerials(serials);
				}
			}
			initListener();
		}

		private void initListener()
		{
			btnPos.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Invalid input stops here, so nothing is stored, reported or posted.
					if (!cvUserInfo.checkInputText())
					{
						return;
					}
					GlobalContainer g = (GlobalContainer) getActivity().getApplication();
					g.email = cvUserInfo.getLoginId();
					// The listener is notified before the user info is built; if building or
					// posting throws, the exception is only printed and the listener has already
					// been told OK.
					userInfoListener.onClickOk();
					try
					{
						EntityUserInfo userInfo = cvUserInfo.createUserInfo();
						UserInfoManager.UserRegisterBus.get().post(userInfo);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			btnNeg.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View c)
				{
					userInfoListener.onClickBack();
				}
			});
		}

		public void onResume()
		{
			cvUserInfo.onResume();
		}

		public void onPause()
		{
			cvUserInfo.onPause();
		}

	}

}
