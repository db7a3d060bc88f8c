/*
 * Shows the notification list and its detail screen in one fragment container. onCreate installs
 * the list fragment through HackFragment, then asks UtilEventBusCloud for the notification list.
 * Tapping an item builds a detail fragment from that InfoListData and replaces the list with it as
 * a back stack entry.
 */
package com.ralvivia.miimonitor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.cloud.utility.UtilEventBusCloud;
import com.ralvivia.miimonitor.fragment.dinfo.FragmentInfo;
import com.ralvivia.miimonitor.fragment.dinfo.FragmentInfoDetail;

public class ActivityManageInfo extends ActivityBasis {
    private HackFragment mHF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_info);

        initFragment();

        // お知らせ一覧取得
        UtilEventBusCloud.requestNotification();
    }
    private void initFragment() {
        mHF = new HackFragment();
        mHF.initHack();
    }

    /**
     * 管理画面のフラグメント
     *
     */
    private class HackFragment {
        private static final String INFORMATION        = "Information"; /* お知らせ */
        private static final String INFORMATION_DETAIL        = "InformationDetail"; /* お知らせ詳細 */

        FragmentManager fm;
        FragmentInfo frgInfo;
        FragmentInfoDetail frgInfoDetail;

        private void initHack() {
            fm = getSupportFragmentManager();

            initFragmentInfo();
        }

        private void initFragmentInfo() {

            // An existing list fragment, such as one restored by the fragment manager, is reused
            // rather than replaced.
            frgInfo = (FragmentInfo) fm.findFragmentByTag(INFORMATION);
            boolean isNew = frgInfo == null;
            if (isNew) frgInfo = new FragmentInfo();
            // The listener is set on reused instances too, because fragment state restoration does
            // not carry plain object references.
            frgInfo.setOnClickDetailListener(new FragmentInfo.OnClickDetailListener() {
                @Override
                public void onClickDetail(InfoListData infoListData) {
                    initFragmentInfoDetail(infoListData);
                }
            });
            // Only a new fragment is committed, without a back stack entry, so the list is the
            // base screen.
            if (isNew) fragTransReplace(frgInfo, INFORMATION,  null,  false);
        }

        private void initFragmentInfoDetail(InfoListData infoListData) {

            Bundle bundle = new Bundle();
            // The item travels as a Parcelable keyed by InfoListData's simple class name, so
            // FragmentInfoDetail must read it with that key.
            bundle.putParcelable(InfoListData.class.getSimpleName(), infoListData);
            frgInfoDetail = new FragmentInfoDetail();
            frgInfoDetail.setArguments(bundle);
            // This form records the replace on the back stack with a null name.
            fragTransReplace(frgInfoDetail, INFORMATION_DETAIL);
        }

        /**
         * Adds the fragment under tag without placing it in any container view.
         */
        private void fragTransAdd(Fragment fragment, String tag) {
            FragmentTransaction t = fm.beginTransaction();
            t.add(fragment, tag);
            t.commit();
        }

        private void fragTransReplace(Fragment fragment, String tag, String backTag, boolean isBackStack) {
            FragmentTransaction t = fm.beginTransaction();
            t.replace(R.id.frg_container, fragment, tag);
            if (isBackStack) t.addToBackStack(backTag);
            t.commit();
        }

        private void fragTransReplace(Fragment fragment, String tag) {
            fragTransReplace(fragment, tag, null, true);
        }
    }
}
