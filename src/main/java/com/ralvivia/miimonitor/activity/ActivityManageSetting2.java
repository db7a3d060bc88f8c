/*
 * Shows one of three settings flows (save, reset or dealer settings) in a single fragment
 * container, chosen by the screen id in the launching intent. onCreate reads that id and the
 * logout and quit flags, sets the layout, then the inner helper installs the first fragment; any
 * other id finishes the activity at once. Fragment callbacks finish the activity, pop the back
 * stack or push a dealer sub-screen. The logout and quit flags are read by onStart, which hides
 * the top banner, and by the save flow, which turns leaving the save screen into a logout or an
 * app stop.
 */
package com.ralvivia.miimonitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.fragment.menu.FragmentToolBar;
import com.ralvivia.miimonitor.fragment.settings2.dealersetting.FragmentSetting2Dealer;
import com.ralvivia.miimonitor.fragment.settings2.dealersetting.FragmentSetting2DealerDemo;
import com.ralvivia.miimonitor.fragment.settings2.dealersetting.FragmentSetting2DealerShowRoom;
import com.ralvivia.miimonitor.fragment.settings2.history.FragmentSetting2History;
import com.ralvivia.miimonitor.fragment.settings2.reset.FragmentSetting2Reset;
import com.ralvivia.miimonitor.fragment.settings2.v2.save.FragmentSetting2v2Save;
import com.ralvivia.miimonitor.utility.ManagerExitApp;
import com.squareup.otto.Subscribe;

import java.io.File;

public class ActivityManageSetting2 extends ActivityBasis {
	/**
	 * Int extra holding a string resource id that initHack compares against three label ids; when
	 * absent it reads as 0, which hits the default branch and finishes the activity.
	 */
	public static final String EXTRA_SCREEN_ID = "SCREEN_ID";
	/**
	 * Builds the extras for launching this activity, and onCreate reads both flags back. create
	 * returns the same Bundle field each time, so calling a setter after create also changes a
	 * bundle already handed out.
	 */
	public static class BundleBuilder {
		static final String EXTRA_IS_LOGOUT = "EXTRA_IS_FINISHER";
		Bundle bundle = new Bundle();
		public void setIsLogout(boolean flag) {
			bundle.putBoolean(EXTRA_IS_LOGOUT, flag);
		}
		static final String EXTRA_IS_QUIT = "EXTRA_IS_QUIT";
		public void setIsQuit(boolean flag) {
			bundle.putBoolean(EXTRA_IS_QUIT, flag);
		}
		public Bundle create() {
			return bundle;
		}
		/**
		 * Returns defValue for a null bundle, which is what getIntent().getExtras() gives when the
		 * intent carries no extras.
		 */
		static boolean isLogout(Bundle bundle, boolean defValue) {
			if (bundle != null)
				return bundle.getBoolean(EXTRA_IS_LOGOUT, defValue);
			return defValue;
		}
	}
	
	/**
	 * Created in onCreate; holds the fragment manager and the fragment references for the whole
	 * flow.
	 */
	private HackFragment mHF;
	private int mScreenId = 0;
	
	private boolean isLogout = false;
	private boolean isQuit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		if (i != null) {
			mScreenId = i.getIntExtra(EXTRA_SCREEN_ID, 0);
			isLogout = BundleBuilder.isLogout(i.getExtras(), false);
			isQuit = i.getBooleanExtra(BundleBuilder.EXTRA_IS_QUIT, false);
		}
		// Must run before initFragment so that the frg_container view exists when the replace
		// transaction executes.
		setContentView(R.layout.activity_manage_base);
		initFragment();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the top banner is hidden again after the activity returns to the
		// foreground in the exit flows.
		if (isLogout || isQuit) {
			FragmentToolBar fragTopBar = (FragmentToolBar) getSupportFragmentManager().findFragmentById(R.id.amb_fragment_top_banner);
			fragTopBar.setVisible(false, false);
		}
	}

	// ===============================================================================================
	// HELPER - PART
	// ===============================================================================================

	private void initFragment() {
		mHF = new HackFragment();
		mHF.initHack();
	}

	private void changeActivity(Class<?> s) {
		startActivity(new Intent(this, s));
	}
	
	// ===============================================================================================
	// OVERRIDE - PART
	// ===============================================================================================

	@Override
	@Subscribe
	public void onRequestIsShowRecconect(OnRequestIsShowReconnect requestEvent) {
		super.onRequestIsShowRecconect(requestEvent);
	}

	/**
	 * Otto event handler that pops one back-stack entry per event and finishes only when the stack
	 * is empty. Example: on the dealer showroom screen (one entry), the first event returns to the
	 * dealer screen and the second finishes the activity.
	 */
	@Subscribe
	public void onRequestFinish(OnRequestFinish requestEvent) {
		FragmentManager fm = getSupportFragmentManager();
		int countFragment = fm.getBackStackEntryCount();
		if (countFragment != 0) {
			fm.popBackStack();
		} else {
			finish();
		}
	}

	// ===============================================================================================
	// INNER - PART
	// ===============================================================================================
	private class HackFragment {
		/**
		 * Tags given to each replace, so an installed fragment can be looked up by tag through the
		 * fragment manager.
		 */
		private static final String SAVE = "Save";
		private static final String RESET = "Reset";
		private static final String UPLOAD = "Upload";
		private static final String DOWNLOAD = "Download";
		private static final String FILE_OPEN = "FileOpen";
		
		private static final String SAVE_2 = "Save2";
		private static final String RESET_2 = "Reset2";
		private static final String DOWNLOAD_2 = "Download2";
		private static final String HISTORY = "History";
		
		private static final String SAVE_3 = "Save3";
		private static final String DOWNLOAD_3 = "Download3";
		private static final String DEALER = "Dealer";
		private static final String DEALER_SHOW_ROOM = "DealerShowRoom";
		private static final String DEALER_DEMO = "DealerDemo";
		
		FragmentManager fm;
		
		FragmentSetting2Reset frgReset;
		FragmentSetting2History frgHistory;
		FragmentSetting2Dealer frgDealer;
		FragmentSetting2DealerShowRoom frgDealerShowRoom;
		FragmentSetting2DealerDemo frgDealerDemo;
		
		private void initHack() {
			// fm must be set before any init method runs, since every one of them commits through
			// it.
			fm = getSupportFragmentManager();
			switch (mScreenId) {
			case R.string.label_save:
				initFragmentSettingSave();
				break;
			case R.string.label_reset_setting:
				initFragmentReset();
				break;
			case R.string.label_dealer_settings:
				initFragmentSettingDealer();
				break;
			default:
				finish();
				break;
			}
		}
		
		/**
		 * Replaces the current screen without a back-stack entry, so OK and back finish the
		 * activity instead of returning to the dealer screen.
		 */
		private void initFragmentSettingHistory() {
			frgHistory = new FragmentSetting2History();
			frgHistory.setOnClickHistoryListener(new FragmentSetting2History.OnClickHistoryListener() {
				@Override
				public void onClickOk() {
					finish();
				}
				
				@Override
				public void onClickBack() {
					finish();
				}
			});
			fragTransReplace(frgHistory, HISTORY, null, false);
		}
		
		private void initFragmentSettingSave() {
			FragmentSetting2v2Save frgSave = new FragmentSetting2v2Save();
			// commit only schedules the transaction, so the listener set just below is in place
			// before the fragment is attached.
			fragTransReplace(frgSave, SAVE, null, false);
			frgSave.setOnEvent(new FragmentSetting2v2Save.OnEvent() {
				@Override
				public void onFinishSave() {
					onFinish();
				}
				@Override
				public void onClickNext(Bundle bundle) {

				}
				
				@Override
				public void onClickBack() {
					onFinish();
				}
				
				// In the exit flows, leaving the save screen quits the app (back key) or runs the
				// logout sequence instead of just closing this activity.
				private void onFinish() {
					if (isLogout) {
						ManagerExitApp.startLogout(ActivityManageSetting2.this);
					} else if (isQuit) {
						ManagerExitApp.forceStopApp(ActivityManageSetting2.this);
					} else {
						finish();
					}
				}
			});
		}

		/**
		 * The dealer screen is the root of this flow and gets no back-stack entry; showroom and
		 * demo are pushed on top of it, so popping them brings it back.
		 */
		private void initFragmentSettingDealer() {
			frgDealer = new FragmentSetting2Dealer();
			frgDealer.setOnSettingDealerListener(new FragmentSetting2Dealer.OnSettingDealerListener() {
				@Override
				public void onClickShowRoom() {
					initFragmentDealerShowRoom();
				}
				
				@Override
				public void onClickHistory() {
					initFragmentSettingHistory();
				}
				
				@Override
				public void onClickDemo() {
					initFragmentDealerDemo();
				}
				
				@Override
				public void onClickBack() {
					finish();
				}
				
				@Override
				public void onClickDiagnostic() {
					
				}
			});
			fragTransReplace(frgDealer, DEALER, null, false);
		}
		
		private void initFragmentDealerShowRoom() {
			frgDealerShowRoom = new FragmentSetting2DealerShowRoom();
			frgDealerShowRoom.setOnClickShowRoomListener(new FragmentSetting2DealerShowRoom.OnClickShowRoomListener() {
				@Override
				public void onClickStart() {
					// Start and back both pop, returning to the dealer screen underneath.
					fm.popBackStack();
				}
				
				@Override
				public void onClickBack() {
					fm.popBackStack();
				}
			});
			fragTransReplace(frgDealerShowRoom, DEALER_SHOW_ROOM);
		}
		
		private void initFragmentDealerDemo() {
			frgDealerDemo = new FragmentSetting2DealerDemo();
			frgDealerDemo.setOnClickDemoListener(new FragmentSetting2DealerDemo.OnClickDemoListener() {
				@Override
				public void onClickStart() {
					// Start and back both pop, returning to the dealer screen underneath.
					fm.popBackStack();
				}
				
				@Override
				public void onClickBack() {
					fm.popBackStack();
				}
			});
			fragTransReplace(frgDealerDemo, DEALER_DEMO);
		}
		
		
		/**
		 * Both OK (whose file argument is ignored) and back finish the activity.
		 */
		private void initFragmentReset() {
			frgReset = new FragmentSetting2Reset();
			frgReset.setOnClickResetListener(new FragmentSetting2Reset.OnClickResetListener() {
				@Override
				public void onClickOK(File file) {
					finish();
				}
				@Override
				public void onClickBack() {
					finish();
				}
			});
			fragTransReplace(frgReset, RESET, null, false);
		}
		
		/**
		 * Swaps the container contents for f. With isAddToBackStack true, an entry named backStack
		 * (null in every call here) is added, so a later popBackStack restores the previous
		 * fragment. With false, the replaced fragment cannot be brought back by a pop.
		 */
		private void fragTransReplace(Fragment f, String tag, String backStack, boolean isAddToBackStack) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.frg_container, f, tag);
			if (isAddToBackStack) {
				ft.addToBackStack(backStack);
			}
			ft.commit();
		}
		
		private void fragTransReplace(Fragment f, String tag) {
			// Shorthand that always adds an unnamed back-stack entry, so pushed sub-screens can be
			// popped.
			fragTransReplace(f, tag, null, true);
		}
	}
}
