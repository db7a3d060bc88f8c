/*
 * Hosts the login screen and a multi-step user registration flow in one container, switching
 * fragments through the inner HackFragment helper. Login is the root fragment with no back-stack
 * entry, and each registration step is pushed on top of it: serial number, user information,
 * registration, then legal pages. The legal pages share the TERMS name so they can be closed
 * together, and they record the user's choice in GlobalContainer.regist_agree. HackFragment must
 * be built in onCreate, because onResume registers it and its UserInfoManager on the event buses
 * and onPause unregisters both. Activity results and new intents go to the fragment tagged LOGIN.
 */
package com.ralvivia.miimonitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.fragment.login.FragmentLogin;
import com.ralvivia.miimonitor.fragment.login.regi.FragmentLegal;
import com.ralvivia.miimonitor.fragment.login.regi.FragmentLegalEula;
import com.ralvivia.miimonitor.fragment.login.regi.FragmentLegalTerms;
import com.ralvivia.miimonitor.fragment.login.regi.FragmentRegisterUserInfo;
import com.ralvivia.miimonitor.fragment.login.regi.FragmentSerialA;
import com.ralvivia.miimonitor.fragment.login.regi.FragmentTermsWeb;
import com.ralvivia.miimonitor.fragment.login.regi.FragmentUserRegist;
import com.ralvivia.miimonitor.fragment.login.regi.UserInfoManager;
import com.ralvivia.miimonitor.fragment.menu.FragmentToolBar;
import com.ralvivia.miimonitor.utility.UtilActivityTrans;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.squareup.otto.Subscribe;

public class ActivityManageLogin extends ActivityBasis {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_manage_base);

		if (savedInstanceState != null) {
			// After recreation the restored back stack is cleared so that the HackFragment built
			// next can install a new login fragment with its listeners attached.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// This must run before onResume, which registers mHF and mHF.registerManager on the buses.
		mHF = new HackFragment();
		mHF.initHack();

		UtilAppli.setAppliState(null, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mHF receives CvDialogEvent through onDialogEvent, and registerManager listens on the
		// registration bus; onPause undoes both so each register is matched by one unregister.
		CustomViewBus.get().register(mHF);
		UserInfoManager.UserRegisterBus.get().register(mHF.registerManager);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CustomViewBus.get().unregister(mHF);
		UserInfoManager.UserRegisterBus.get().unregister(mHF.registerManager);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The lookup is by the LOGIN tag, so the result is dropped when no fragment with that tag
		// is found.
		android.support.v4.app.Fragment fragment = mHF.fm.findFragmentByTag(mHF.LOGIN);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Intent myIntent = getIntent();
		myIntent.getAction();
		myIntent.getData();
		android.support.v4.app.Fragment fragment = mHF.fm.findFragmentByTag(mHF.LOGIN);
		// The intent handed to this method is passed on, but only to a FragmentLogin under the
		// LOGIN tag.
		if (fragment != null && fragment instanceof FragmentLogin) {
			((FragmentLogin) fragment).onNewIntent(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// HackFragment consumes Back while a legal page is showing; otherwise the default handling
		// runs.
		if (!mHF.onBackPressed()) {
			super.onBackPressed();
		}
	}

	private HackFragment mHF;

	/**
	 * Owns the FragmentManager, the tags and the listener wiring for each screen; each init method
	 * builds a fragment, attaches callbacks that lead to the next step, and commits it into
	 * frg_container.
	 */
	private class HackFragment {
		private final String LOGIN = "Login";
		private final String SERIAL_NUMBER = "SerialNumber";
		private final String SERIAL_NUMBER_QR = "SerialNumberQR";
		private final String USER_INFORMATION = "UserInformation";
		private final String USER_REGISTRATION = "UserRegistration";
		/**
		 * TERMS is used both as the fragment tag and as the back-stack name of every legal page,
		 * which is what lets popBackStack(TERMS, INCLUSIVE) and onBackPressed treat them as one
		 * group.
		 */
		private final String TERMS = "Terms";
		FragmentManager fm;
		FragmentLogin frgLogin;
		FragmentRegisterUserInfo frgUserInfo;
		FragmentUserRegist frgUserRegist;

		public UserInfoManager registerManager;
		private boolean isAgreeEula;

		private void initHack() {
			fm = getSupportFragmentManager();
			initFragmentLogin();

			// The manager is created here so it exists before onResume registers it.
			registerManager = new UserInfoManager();
		}

		private void initFragmentLogin() {
			frgLogin = new FragmentLogin();
			frgLogin.setOnClickLoginListener(new FragmentLogin.OnClickLoginListener() {
				@Override
				public void onClickRegist() {
					// Starting registration hides the top banner; the cast requires the fragment
					// in amb_fragment_top_banner to be a FragmentToolBar.
					initFragmentSerialNumQR();
					((FragmentToolBar) mHF.fm.findFragmentById(R.id.amb_fragment_top_banner)).setVisible(false, false);
				}
				
				@Override
				public void onClickDemo() {
					UtilActivityTrans.startDemoActivity(ActivityManageLogin.this);
				}
			});

			// Login is committed without a back-stack entry, so Back from login leaves the
			// activity.
			fragTransReplace(frgLogin, LOGIN, null, false);
		}

		private void initFragmentSerialNumQR() {
			final FragmentSerialA fg = new FragmentSerialA();
			fg.setOnSerialNumberListener(new FragmentSerialA.OnSerialNumberListener() {
				
				@Override
				public void onResult(String serial) {
					Bundle bundle = new Bundle();
					// The bundle carries the serial list gathered in registerManager, not the
					// single serial passed to this callback.
					bundle.putStringArrayList("BUNDLE_KEY_SERIAL", registerManager.arraySerialNumber);
					initFragmentUserInfo(bundle);
				}
				
				@Override
				public void onClickBack() {
					fm.popBackStack();
				}
			});
			// The back-stack name is the fragment's simple class name, so a plain popBackStack
			// from any later step returns here.
			fragTransReplace(fg, SERIAL_NUMBER_QR, FragmentSerialA.class.getSimpleName(), true);
		}

		private void initFragmentUserInfo(Bundle bundle) {
			frgUserInfo = new FragmentRegisterUserInfo();
			frgUserInfo.setArguments(bundle);
			frgUserInfo.setOnUserInfoListener(new FragmentRegisterUserInfo.OnUserInfoListener() {

				@Override
				public void onClickOk() {
					initFragmentUserRegist();
				}

				@Override
				public void onClickBack() {
					fm.popBackStack();
				}
			});
			fragTransReplace(frgUserInfo, USER_INFORMATION);
		}

		private void initFragmentUserRegist() {
			frgUserRegist = new FragmentUserRegist();
			frgUserRegist.setOnUserRegistListener(new FragmentUserRegist.OnUserRegisterListener() {

				@Override
				public void onClickRegist() {
				}

				@Override
				public void onClickBack() {
					fm.popBackStack();
				}

				@Override
				public void onClickTerms() {
					// The Europe domain shows the web terms page; other domains show the EULA
					// first.
					if (MyFlavor.isEuropaDomain()) {
						initFragmentLegalEuropa();
					}else{
						initFragmentLegalEula();
					}
				}
			});
			fragTransReplace(frgUserRegist, USER_REGISTRATION);
		}

		private void initFragmentLegalEuropa(){
			FragmentTermsWeb fg = new FragmentTermsWeb();
			fg.setOnClickTermsListener(new FragmentTermsWeb.OnClickTermsListener() {
				
				@Override
				public void onClickNo() {
					((GlobalContainer) getApplication()).regist_agree = false;
					// A plain pop removes only this single web terms entry.
					fm.popBackStack();
				}
				
				@Override
				public void onClickAgree() {
					((GlobalContainer) getApplication()).regist_agree = true;
					fm.popBackStack();
				}
			});
			fg.setArguments(FragmentTermsWeb.createBundle(true));
			fragTransReplace(fg, TERMS, TERMS, true);
		}
		private void initFragmentLegalEula() {
			FragmentLegalEula fg = new FragmentLegalEula();
			fg.onClickButtonListener = new FragmentLegal.OnClickButtonListener() {

				@Override
				public void onClickNo() {
					((GlobalContainer) getApplication()).regist_agree = false;
					// This pops the newest TERMS entry and every TERMS entry directly beneath it, so
					// the EULA and terms pages close together.
					fm.popBackStack(TERMS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}

				@Override
				public void onClickAgree() {
					// Outside the Europe domain, agreeing to the EULA pushes the terms page as a
					// second TERMS entry, so agreement is recorded only when that page is
					// accepted.
					if (MyFlavor.isEuropaDomain()) {
						((GlobalContainer) getApplication()).regist_agree = true;
						fm.popBackStack(TERMS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					} else {
						initFragmentTerms();
					}
				}
			};
			fragTransReplace(fg, TERMS, TERMS, true);
		}

		private void initFragmentTerms() {
			FragmentLegalTerms fg = new FragmentLegalTerms();
			fg.onClickButtonListener = new FragmentLegal.OnClickButtonListener() {

				@Override
				public void onClickNo() {
					((GlobalContainer) getApplication()).regist_agree = false;
					// For example, with the stack [serial, user info, registration, TERMS (EULA),
					// TERMS (terms)], this pop removes both TERMS entries and returns to the
					// registration page.
					fm.popBackStack(TERMS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}

				@Override
				public void onClickAgree() {
					((GlobalContainer) getApplication()).regist_agree = true;
					fm.popBackStack(TERMS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			};
			fragTransReplace(fg, TERMS, TERMS, true);
		}

		private void fragTransAdd(android.support.v4.app.Fragment fg, String tag) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(fg, tag);
			ft.commit();
		}

		/**
		 * Each call replaces whatever is in frg_container, so one screen shows at a time; the tag
		 * is used for later lookups, and the back-stack name is used only when isBackStack is
		 * true.
		 */
		private void fragTransReplace(android.support.v4.app.Fragment fg, String tag, String backStackName, boolean isBackStack) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.frg_container, fg, tag);
			if (isBackStack) {
				ft.addToBackStack(backStackName);
			}
			ft.commit();
		}

		private void fragTransReplace(android.support.v4.app.Fragment fg, String tag) {
			fragTransReplace(fg, tag, null, true);
		}

		final static int DIALOG_CODE_REFRAME = 398712;

		@Subscribe
		public void onDialogEvent(CvDialogEvent cvDialogEvent) {
			// Events with any other request code are ignored. POSITIVE restarts the serial step,
			// and NEGATIVE moves on to user information with the current serial list.
			if (cvDialogEvent.requestCode == DIALOG_CODE_REFRAME) {
				if (cvDialogEvent.posneg == CvDialogEvent.DialogEvent.POSITIVE){
					initFragmentSerialNumQR();
				}else if(cvDialogEvent.posneg == CvDialogEvent.DialogEvent.NEGATIVE){
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("BUNDLE_KEY_SERIAL", registerManager.arraySerialNumber);
					initFragmentUserInfo(bundle);
				}
			}
		}

		public boolean onBackPressed() {
			// A legal page is detected by tag, and the inclusive pop removes all of the TERMS
			// entries stacked together; returning true stops the activity's default Back.
			if (fm.findFragmentByTag(TERMS) != null) {
				fm.popBackStack(TERMS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				return true;
			}
			return false;
		}
	}

	/**
	 * Extras are copied only when the bundle is non-null.
	 */
	private void changeActivityMain2(Bundle bundle) {
		Intent intent = new Intent(this, Main2Activity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
