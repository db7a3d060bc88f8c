/*
 * Shows the timer settings for one weekday as a single fragment and closes itself when that
 * fragment posts a cancel event on the custom view bus. The day index comes from the starting
 * Intent: onCreate stores it, and the inner HackFragment passes it to FragmentScheduleSettingDay
 * as an argument before committing. The same HackFragment is the bus subscriber, registered only
 * between onResume and onPause.
 */
package com.ralvivia.miimonitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.fragment.timer.weekly.FragmentScheduleSettingDay;
import com.squareup.otto.Subscribe;

public class ActivityManageWizardTimerSetting extends ActivityBasis {

    /**
     * Intent keys read in onCreate; the wizard's week step sends EXTRA_WEEK and EXTRA_SETUP.
     */
    public static final String EXTRA_WEEK = "WEEK";
    public static final String EXTRA_SETUP = "SETUP";

    public static final String EXTRA_ZONE_CHK = "ZONE_CHK";

    // ********************************************************
    // Class Member Field
    // ********************************************************
    private HackFragment mHF;

    /**
     * Both default to 0, the value kept when the Intent lacks the extra.
     */
    private int mWeek = 0;
    private int mSetup = 0;

    // ********************************************************
    // Override Method
    // ********************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_base);

        // 日付を取得
        if (getIntent() != null) {
            mWeek = getIntent().getIntExtra(EXTRA_WEEK, 0);
            mSetup = getIntent().getIntExtra(EXTRA_SETUP, 0);

            getIntent().getIntExtra(EXTRA_ZONE_CHK, 0);
        }

        // Fragment初期化
        initFragment();
    }

    @Override
    protected void onResume() {
        // Registered only while in front, so a cancel event posted while this screen is paused is
        // not handled here.
        super.onResume();

        // Fragmentで組み込んで登録
        CustomViewBus.get().register(mHF);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Fragmentで組み込んで登録
        CustomViewBus.get().unregister(mHF);

    }

    // ********************************************************
    // Class Member Method
    // ********************************************************
    private void initFragment() {
        mHF = new HackFragment();
        mHF.initHack();
    }

    private class HackFragment {

        // ********************************************************
        // Static Member Field
        // ********************************************************
        FragmentManager fm;

        private static final String WEEK_SETTING = "WeekSetting";

        // ********************************************************
        // Class Member Method
        // ********************************************************
        // --------------------------------------------------------
        // Init Method
        // --------------------------------------------------------
        private void initHack() {
            fm = getSupportFragmentManager();
            // Runs on every onCreate, including after recreation, so a new day fragment replaces
            // any restored one in frg_container.
            initFragmentWeekSetting();
        }

        // --------------------------------------------------------
        // Fragment Init
        // --------------------------------------------------------
        /** 曜日ごとの時間設定タイマー */
        private void initFragmentWeekSetting() {
            FragmentScheduleSettingDay f = new FragmentScheduleSettingDay();
            final Bundle b = new Bundle();
            // The week is stored under the simple class name FragmentScheduleSettingDay, read from
            // mWeek, which onCreate has already filled.
            b.putInt(FragmentScheduleSettingDay.class.getSimpleName(), mWeek);

            f.setArguments(b);
            // No back stack entry, so back leaves this activity and returns to the one that
            // started it.
            fragTransReplace(f, WEEK_SETTING, null, false);
        }

        // --------------------------------------------------------
        // FragmentTransaction
        // --------------------------------------------------------
        private void fragTransReplace(Fragment frg, String tag, String backStackName, boolean isAddToBackStack) {

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.frg_container, frg, tag);

            if (isAddToBackStack) {
                transaction.addToBackStack(backStackName);
            }

            transaction.commit();
        }

        private void fragTransReplace(Fragment frg, String tag) {
            fragTransReplace(frg, tag, null, true);
        }

        // ********************************************************
        // EventBus
        // ********************************************************
        @Subscribe
        public void onClickEventFSSD(FragmentScheduleSettingDay.OnClickEvent e) {
            // Only EVENT_CANCEL is handled; any other click event leaves the activity open.
            if (e.event == FragmentScheduleSettingDay.OnClickEvent.EVENT_CANCEL) {
                finish();
            }
        }
    }

    // ********************************************************
    // Class Inner Member Method
    // ********************************************************
    private void changeActivity(Class<?> clazz) {
        final Intent i = new Intent(this, clazz);
        startActivity(i);
    }

}
