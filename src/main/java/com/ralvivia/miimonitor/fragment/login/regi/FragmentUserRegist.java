package com.ralvivia.miimonitor.fragment.login.regi;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.view.TextWatcherOnlyAlphanumeric;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Last registration step: the password, the terms agreement and the registration itself. The user
 * information entered before arrives from UserInfoManager through UserRegisterBus; the registration
 * is MyCloud.RegisterLogin.Post on EventBusCloud.
 */
public class FragmentUserRegist extends Fragment
{
	/**
	 * Raised when the server refuses the registered values (HTTP 4xx). ActivityManageLogin answers
	 * it: positive enters the frame number again, negative goes back to the user information.
	 */
	public static final int			DIALOG_CODE_REFRAME				= 398712;
	/**
	 * Registration done; OK goes back to the login screen.
	 */
	private static final int		DIALOG_CODE_REGIST_COMPLETE		= 398713;
	/**
	 * yyyyMMddHHmmss, local time, as the other cloud requests send their dates.
	 */
	private static final String		REGISTER_DATETIME_FORMAT		= "yyyyMMddHHmmss";

	private ViewHolder				mVH;
	@NonNull
	private OnUserRegisterListener	userRegisterListener			= new OnUserRegisterListener()
																	{
																		@Override
																		public void onClickRegist()
																		{

																		}

																		@Override
																		public void onClickBack()
																		{

																		}

																		@Override
																		public void onClickTerms()
																		{

																		}
																	};
	/**
	 * Set by UserInfoManager's producer when this screen registers on UserRegisterBus.
	 */
	@Nullable
	private EntityUserInfo			mUserInfo;
	/**
	 * True from the post of the registration until its result, so results of other requests are
	 * not taken for it.
	 */
	private boolean					isRequesting					= false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_user_regist, container, false);
		mVH = new ViewHolder(rootView);
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		UserInfoManager.UserRegisterBus.get().register(this);
		EventBusCloud.get().register(this);
		CustomViewBus.get().register(this);
		// The terms page sets the agreement while this screen is on the back stack.
		mVH.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		UserInfoManager.UserRegisterBus.get().unregister(this);
		EventBusCloud.get().unregister(this);
		CustomViewBus.get().unregister(this);
	}

	public void setOnUserRegistListener(OnUserRegisterListener userRegisterListener)
	{
		this.userRegisterListener = userRegisterListener;
	}

	public interface OnUserRegisterListener
	{
		/**
		 * The input was accepted and the registration is being sent.
		 */
		void onClickRegist();

		void onClickBack();

		void onClickTerms();
	}

	@Subscribe
	public void onUserInfo(EntityUserInfo userInfo)
	{
		mUserInfo = userInfo;
		if (userInfo.privacy != null)
		{
			mVH.txtLoginId.setText(userInfo.privacy.id);
		}
	}

	@Subscribe
	public void onResultRegister(MyCloud.ResultRegisterLogin result)
	{
		if (!isRequesting)
		{
			return;
		}
		isRequesting = false;

		Activity activity = getActivity();
		UtilDialog.disWaitDialog(activity);
		if (result.isSuccess)
		{
			UtilDialog.showOkDialog(activity, getString(R.string.msg_user_regist_complete), DIALOG_CODE_REGIST_COMPLETE);
		}
		else if (400 <= result.responseCode && result.responseCode < 500 && activity instanceof AppCompatActivity)
		{
			// The server refused a value: the frame number may be wrong or already registered, or
			// the login id may be taken.
			UtilDialog.showCustomDialog((AppCompatActivity) activity,
					getString(R.string.label_error),
					getString(R.string.msg_user_regist_reframe),
					getString(R.string.label_user_regist_reframe_serial),
					getString(R.string.label_user_regist_reframe_user_info),
					DIALOG_CODE_REFRAME);
		}
		else
		{
			// No answer, or the server is busy.
			UtilDialog.showErrorDialog(activity, getString(R.string.msg_register_login_error_3));
		}
	}

	@Subscribe
	public void onDialogEvent(CvDialogEvent event)
	{
		if (event.requestCode == DIALOG_CODE_REGIST_COMPLETE && event.isPositiveEvent())
		{
			// Back to the login screen, the root of the activity, which is kept off the back
			// stack.
			getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	private class ViewHolder
	{
		private TextView	txtLoginId;
		private EditText	edtPassword, edtPasswordConfirm;
		private CheckBox	chkShowPassword;
		private TextView	txtTerms;
		private CheckBox	chkAgree;
		private Button		btnRegist, btnBack;

		public ViewHolder(View rootView)
		{
			txtLoginId = (TextView) rootView.findViewById(R.id.f_urg_txt_id);
			edtPassword = (EditText) rootView.findViewById(R.id.f_urg_edt_password);
			edtPasswordConfirm = (EditText) rootView.findViewById(R.id.f_urg_edt_password2);
			chkShowPassword = (CheckBox) rootView.findViewById(R.id.f_urg_chk_show);
			txtTerms = (TextView) rootView.findViewById(R.id.f_urg_txt_terms);
			chkAgree = (CheckBox) rootView.findViewById(R.id.f_urg_chk_agree);
			btnRegist = (Button) rootView.findViewById(R.id.f_urg_btn_regist);
			btnBack = (Button) rootView.findViewById(R.id.f_urg_btn_back);

			// Passwords follow the login screen's rule for users: half-width letters and digits.
			for (EditText edt : new EditText[] { edtPassword, edtPasswordConfirm })
			{
				edt.addTextChangedListener(new TextWatcherOnlyAlphanumeric(edt));
			}
			// The agreement is given on the terms page only; this box just shows it.
			chkAgree.setEnabled(false);
			txtTerms.setText(Html.fromHtml("<u>" + txtTerms.getText() + "</u>"));

			initListener();
		}

		private void initListener()
		{
			chkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					int type = isChecked ?
							InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
							InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
					edtPassword.setInputType(type);
					edtPasswordConfirm.setInputType(type);
				}
			});
			txtTerms.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					userRegisterListener.onClickTerms();
				}
			});
			btnBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					userRegisterListener.onClickBack();
				}
			});
			btnRegist.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!checkInput())
					{
						return;
					}
					userRegisterListener.onClickRegist();
					startRegist();
				}
			});
		}

		public void onResume()
		{
			chkAgree.setChecked(isAgree());
		}

		private boolean isAgree()
		{
			return ((GlobalContainer) getActivity().getApplication()).regist_agree;
		}

		/**
		 * Shows the first problem found in an error dialog.
		 */
		private boolean checkInput()
		{
			Activity activity = getActivity();
			String message = null;
			String password = edtPassword.getText().toString();
			if (mUserInfo == null || mUserInfo.privacy == null)
			{
				message = getString(R.string.err_msg_user_regist_no_user_info);
			}
			else if (TextUtils.isEmpty(password))
			{
				message = getString(R.string.err_msg_password);
			}
			else if (!TextUtils.equals(password, edtPasswordConfirm.getText().toString()))
			{
				message = getString(R.string.err_msg_user_regist_password_mismatch);
			}
			else if (!isAgree())
			{
				message = getString(R.string.err_msg_user_regist_not_agreed);
			}
			else if (!UtilAppli.isEnabledNetwork(activity))
			{
				message = getString(R.string.msg_register_login_error_3);
			}

			if (message != null)
			{
				UtilDialog.showErrorDialog(activity, message);
				return false;
			}
			return true;
		}

		private void startRegist()
		{
			// The kept user information is completed here; the service reads it when the one-time
			// token has arrived.
			mUserInfo.password = edtPassword.getText().toString();
			mUserInfo.registerDatetime = new SimpleDateFormat(REGISTER_DATETIME_FORMAT, Locale.US).format(Calendar.getInstance().getTime());

			MyCloud.RegisterLogin.Post post = new MyCloud.RegisterLogin.Post();
			post.user = mUserInfo;

			isRequesting = true;
			UtilDialog.showWaitDialog(getActivity());
			EventBusCloud.get().post(post);
		}
	}
}
