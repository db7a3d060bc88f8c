/*
 * Shows a frame-number entry screen and, on request, a QR serial-number screen stacked over it.
 * The scanned serial is written back into the entry screen's arguments. All fragment work lives in
 * the inner HackFragment, built in onCreate after the layout is set, and its constructor at once
 * puts the entry screen in the container. HackFragment gets CustomViewBus events only between
 * onResume and onPause: SERIAL opens the QR screen and BACK finishes the activity.
 */
package com.ralvivia.miimonitor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.fragment.login.regi.FragmentSerialA;
import com.ralvivia.miimonitor.fragment.menu.FragmentAddFrameNumber;
import com.squareup.otto.Subscribe;

/**
 * Activity
 *  シリアル番号(QR)入力 > フレーム番号追加
 */
public class ActivitySerialCode extends ActivityBasis {
    // hack fragment処理
    private HackFragment mHF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_base);

        // This must follow setContentView, because the constructor commits a transaction into
        // frg_container.
        mHF = new HackFragment();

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

    private class HackFragment {
        private static final String SERIAL_NUMBER_QR = "SerialNumberQR";
        private static final String USER_INFORMATION = "USER_INFORMATION";
        /**
         * Field initializers run before the constructor body, so fm is ready when
         * initFragmentUserInfo uses it.
         */
        private FragmentManager fm = getSupportFragmentManager();

        public HackFragment() {
            initFragmentUserInfo();
        }

        private void initFragmentSerialNumQR() {
            FragmentSerialA frag = new FragmentSerialA();
            // シリアル番号が取得された時点
            frag.setOnSerialNumberListener(new FragmentSerialA.OnSerialNumberListener() {
                @Override
                public void onResult(String sequentialNumber) {
                    // 戻る
                    fm.popBackStack();
                    // serial インプット
                    FragmentAddFrameNumber addFrameNumber = (FragmentAddFrameNumber) fm.findFragmentByTag(USER_INFORMATION);
                    // The Bundle attached in initFragmentUserInfo is this fragment's arguments
                    // object, so the serial lands where the entry screen holds its arguments.
                    addFrameNumber.getArguments().putString("BUNDLE_KEY_SERIAL", sequentialNumber);
                }

                @Override
                public void onClickBack() {
                    // 戻る ボタンを押した
                    fm.popBackStack();
                }
            });

            // Putting it on the back stack lets popBackStack in either callback return to the
            // entry screen.
            fragTransReplace(frag, SERIAL_NUMBER_QR, FragmentSerialA.class.getSimpleName(), true);
        }

        /**
         * ユーザ情報入力画面表示
         */
        private void initFragmentUserInfo() {
            FragmentAddFrameNumber frag = new FragmentAddFrameNumber();
            // An empty Bundle is attached so that the serial result can later put a value into
            // getArguments() without a null check.
            frag.setArguments(new Bundle());

            // There is no back stack entry, so this stays as the base screen beneath the QR
            // screen.
            fragTransReplace(frag, USER_INFORMATION, null, false);
        }

        /**
         * Replaces the container content with frag under tagBase; tagName names the back stack
         * entry and is used only when addBack is true.
         */
        private void fragTransReplace(Fragment frag, String tagBase, String tagName, boolean addBack) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.frg_container, frag, tagBase);
            if (addBack) {
                transaction.addToBackStack(tagName);
            }
            transaction.commit();
        }

        /**
         * A shorthand that always adds to the back stack, with no entry name.
         */
        private void fragTransReplace(Fragment frag, String tagStr) {
            fragTransReplace(frag, tagStr, null, true);
        }

        @Subscribe
        public void onAddFrame(FragmentAddFrameNumber.OnFragmentAddFrameNubmer event) {
            // Event kinds other than SERIAL and BACK are ignored.
            switch (event.kind) {
                case SERIAL:
                    initFragmentSerialNumQR();
                    break;

                case BACK:
                    finish();
                    break;
            }
        }
    }
}
