/*
 * Shows one schedule-settings screen, chosen by the SCREEN_ID extra, which defaults to the
 * day-of-week screen; WEEK is read only for that screen. The inner HackFragment commits the first
 * fragment without a back-stack entry, so its back and cancel callbacks call finish() to close the
 * activity. Later seasonal steps are pushed so that back returns one step. The weekly screen opens
 * a new instance of this activity for each chosen day. HackFragment is registered on CustomViewBus
 * from onResume to onPause so it receives click events from the day-setting fragment.
 */
package com.ralvivia.miimonitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.fragment.timer.FragmentScheduleMonthSetting;
import com.ralvivia.miimonitor.fragment.timer.FragmentScheduleQuiet;
import com.ralvivia.miimonitor.fragment.timer.seasonal.FragmentScheduleSeasonalMode;
import com.ralvivia.miimonitor.fragment.timer.seasonal.FragmentScheduleSeasonalMonth;
import com.ralvivia.miimonitor.fragment.timer.seasonal.FragmentScheduleSeasonalRegion;
import com.ralvivia.miimonitor.fragment.timer.weekly.FragmentScheduleSettingDay;
import com.ralvivia.miimonitor.fragment.timer.weekly.FragmentScheduleWeek;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.squareup.otto.Subscribe;

public class ActivityManageSchedule extends ActivityBasis {

	public static final String EXTRA_SCREEN_ID = "SCREEN_ID";
	public static final String EXTRA_WEEK = "WEEK";
	/**
	 * These ids are matched in HackFragment.initHack; any other value leaves the container empty.
	 */
	public static final int SCREEN_ID_DAY_OF_WEEK = 0;
	public static final int SCREEN_ID_MONTH = 1;
	public static final int SCREEN_ID_SEASONAL = 2;
	public static final int SCREEN_ID_QUIET = 3;
	public static final int SCREEN_ID_WEEKLY = 4;

	/**
	 * These defaults apply when the intent has no extras, so the day-of-week screen opens for week
	 * 0.
	 */
	private int mScreenId = 0;
	private int mWeek = 0;
	public GlobalContainer mGcontainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_manage_base);

		if (getIntent() != null) {
			mScreenId = getIntent().getIntExtra(EXTRA_SCREEN_ID, SCREEN_ID_DAY_OF_WEEK);
			if (mScreenId == SCREEN_ID_DAY_OF_WEEK) {
				// Only the day-of-week screen needs a week; every other screen keeps 0.
				mWeek = getIntent().getIntExtra(EXTRA_WEEK, 0);
			}
		}

		mGcontainer = (GlobalContainer) this.getApplication();

		// This must run before onResume, which registers mHF on the bus.
		initFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CustomViewBus.get().register(mHF);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CustomViewBus.get().unregister(mHF);
	}

	private HackFragment mHF;

	private void initFragment() {
		mHF = new HackFragment();
		mHF.initHack();
	}

	private class HackFragment {
		private final String SCHEDULE_WEEK_SETTING = "ScheduleWeekSetting";
		private final String SCHEDULE_MONTH_SETTING = "ScheduleMonthSetting";
		private final String SCHEDULE_SEASONAL = "ScheduleSeasonal";
		private final String SCHEDULE_SEASONAL_AUTO = "ScheduleSeasonalAuto";
		private final String SCHEDULE_SEASONAL_REGION = "ScheduleSeasonalRegion";
		private final String SCHEDULE_SEASONAL_MODE = "SCHEDULE_SEASONAL_MODE";
		private final String SCHEDULE_SEASONAL_MONTH = "ScheduleSeasonalMonth";
		private final String SCHEDULE_QUIET = "ScheduleQuiet";

		FragmentManager fm;

		FragmentScheduleMonthSetting frgScheduleMonthSetting;
		FragmentScheduleSeasonalRegion frgScheduleSeasonalRegion;
		FragmentScheduleQuiet frgScheduleQuiet;

		private void initHack() {
			fm = getSupportFragmentManager();
			// The default branch commits no fragment.
			switch (mScreenId) {
			case SCREEN_ID_DAY_OF_WEEK:
				initFragmentScheduleWeekSetting();
				break;
			case SCREEN_ID_MONTH:
				initFragmentScheduleMonthSetting();
				break;
			case SCREEN_ID_SEASONAL:
				initFragmentScheduleSeasonal();
				break;
			case SCREEN_ID_QUIET:
				initFragmentScheduleQuiet();
				break;
			case SCREEN_ID_WEEKLY:
				FragmentScheduleWeek fg = new FragmentScheduleWeek();
				fg.setOnScheduleWeekListener(new FragmentScheduleWeek.OnScheduleWeekListener() {
					
					@Override
					public void onClickWeek(int id) {
						// A new instance of this activity is stacked above the weekly list, which
						// stays underneath, so finishing the day screen returns to it. For
						// example, id 3 opens SCREEN_ID_DAY_OF_WEEK with WEEK 3.
						Intent intent = new Intent(getApplicationContext(), ActivityManageSchedule.class);
						intent.putExtra(ActivityManageSchedule.EXTRA_SCREEN_ID, SCREEN_ID_DAY_OF_WEEK);
						intent.putExtra(ActivityManageSchedule.EXTRA_WEEK, id);
						startActivity(intent);
					}
					
					@Override
					public void onClickBack() {
						fm.popBackStack();
					}
				});
				// The weekly list has an empty tag and no back-stack entry.
				fragTransReplace(fg, "", "", false);
				break;
			default:
				break;
			}
		}

		private void initFragmentScheduleWeekSetting() {
			FragmentScheduleSettingDay fg = new FragmentScheduleSettingDay();
			Bundle bundle = new Bundle();
			// The week is stored under the fragment's simple class name, which is the key
			// FragmentScheduleSettingDay is given to read.
			bundle.putInt(FragmentScheduleSettingDay.class.getSimpleName(), mWeek);
			fg.setArguments(bundle);
			fragTransReplace(fg, SCHEDULE_WEEK_SETTING, null, false);
		}

		@Subscribe
		public void onClickEventFSSD(FragmentScheduleSettingDay.OnClickEvent onClickEvent){
			// Closes the screen when the day setting sends this event code
			switch (onClickEvent.event) {
			case FragmentScheduleSettingDay.OnClickEvent.EVENT_CANCEL:
				finish();
				break;

			default:
				break;
			}
		}
		
		private void initFragmentScheduleMonthSetting() {
			frgScheduleMonthSetting = new FragmentScheduleMonthSetting();
			frgScheduleMonthSetting.setOnScheduleMonthSettingListener(new FragmentScheduleMonthSetting.OnScheduleMonthSettingListener() {
				@Override
				public void onClickSet() {
					// Set and back both end the activity, since this screen is its only fragment.
					finish();
				}

				@Override
				public void onClickBack() {
					finish();
				}
			});

			fragTransReplace(frgScheduleMonthSetting, SCHEDULE_MONTH_SETTING, null, false);
		}

		private void initFragmentScheduleQuiet() {
			frgScheduleQuiet = new FragmentScheduleQuiet();
			frgScheduleQuiet.setOnClickScheduleQuietListener(new FragmentScheduleQuiet.OnClickScheduleQuietListener() {

				@Override
				public void onClickOk() {
					finish();
				}

				@Override
				public void onClickBack() {
					finish();
				}
			});
			fragTransReplace(frgScheduleQuiet, SCHEDULE_QUIET, null, false);
		}

		private void initFragmentScheduleSeasonal() {
			// EU9K data goes mode, then month; other data goes to the current-month page, then
			// region, then month.
			if (MiimoCanPageTable.DataCluster.isEU9K()) {
				initFragmentScheduleSeasonalMode();
			} else {
				initScheduleSeasonalShowMonthCurrent();
			}
		}

		private void initScheduleSeasonalShowMonthCurrent() {
			FragmentScheduleSeasonalMonth fg = new FragmentScheduleSeasonalMonth();
			fg.setOnTimerSeasonalMonthListener(new FragmentScheduleSeasonalMonth.OnTimerSeasonalMonthListener() {

				@Override
				public void onClickOk() {
					initFragmentScheduleSeasonalRegion();
				}

				@Override
				public void onClickBack() {
					finish();
				}

			});
			// The first month page gets no arguments and no back-stack entry, so its back callback
			// closes the activity.
			fragTransReplace(fg, SCHEDULE_SEASONAL, null, false);
		}

		private void initFragmentScheduleSeasonalMode() {
			FragmentScheduleSeasonalMode fg = new FragmentScheduleSeasonalMode();
			fg.setArguments(FragmentScheduleSeasonalMode.createBundle(new FragmentScheduleSeasonalMode.OnEventListener() {
				
				@Override
				public void onClickNext(Bundle bundle) {
					// A null bundle from the mode step ends the flow instead of opening the month
					// page.
					if (bundle != null) {
						initFragmentScheduleSeasonalMonth(bundle);
					}else{
						finish();
					}
				}
				
				@Override
				public void onClickBack() {
					finish();
				}
			}));
			
			fragTransReplace(fg, SCHEDULE_SEASONAL_MODE, null, false);
		}

		private void initFragmentScheduleSeasonalRegion() {
			frgScheduleSeasonalRegion = new FragmentScheduleSeasonalRegion();
			frgScheduleSeasonalRegion.setOnTimerSeasonalRegionListener(new FragmentScheduleSeasonalRegion.OnTimerSeasonalRegionListener() {

				@Override
				public void onClickNext(Bundle bundle) {
					// Whatever the region page produces is handed unchanged to the month page as
					// its arguments.
					initFragmentScheduleSeasonalMonth(bundle);
				}

				@Override
				public void onClickBack() {
					// Popping returns to the current-month page that pushed this region page.
					fm.popBackStack();
				}

			});
			fragTransReplace(frgScheduleSeasonalRegion, SCHEDULE_SEASONAL_REGION);
		}

		private void initFragmentScheduleSeasonalMonth(Bundle bundle) {
			FragmentScheduleSeasonalMonth fg = new FragmentScheduleSeasonalMonth();
			fg.setArguments(bundle);
			fg.setOnTimerSeasonalMonthListener(new FragmentScheduleSeasonalMonth.OnTimerSeasonalMonthListener() {
				@Override
				public void onClickOk() {
					// OK on the final month page ends the whole flow.
					finish();
				}

				@Override
				public void onClickBack() {
					// The pop goes back one step: to the region page on the non-EU9K path, or to
					// the root mode page on the EU9K path.
					fm.popBackStack();
				}
			});
			fragTransReplace(fg, SCHEDULE_SEASONAL_MONTH);
		}



		/**
		 * This replaces the fragment in frg_container under the given tag and adds a back-stack
		 * entry only when isBackStack is true.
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
			// The overload always pushes an unnamed back-stack entry.
			fragTransReplace(fg, tag, null, true);
		}

	}

	/**
	 * The target activity is started with no extras.
	 */
	private void changeActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
}
