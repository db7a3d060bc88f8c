/*
 * Page built on ActivityBasis that shows the full serial read from MiimoCanPageTable.Miimo and
 * lets the user pick one of two choices, which go back to the caller as an activity result.
 * onCreate places FragmentDealerHideout in frg_container of the shared manage layout, and onResume
 * hides the toolbar fragment. Each button puts either EXTRA_IS_SELECT_HOME or EXTRA_IS_SELECT_HUS
 * as true in the result intent with RESULT_OK, then finishes. The back key does not return to the
 * caller; it stops the app through ManagerExitApp.
 */
package com.ralvivia.miimonitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.fragment.menu.FragmentToolBar;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.utility.ManagerExitApp;

public class ActivityDealerHideout extends ActivityBasis {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_base);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.frg_container, new FragmentDealerHideout(), FragmentDealerHideout.TAG);
        ft.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar is found by the id amb_fragment_top_banner, so that fragment must exist in
        // activity_manage_base. It is hidden on every resume, with both flags false, after
        // super.onResume has set up the reconnect handling.
        FragmentToolBar frg = (FragmentToolBar) getSupportFragmentManager().findFragmentById(R.id.amb_fragment_top_banner);
        frg.setVisible(false, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and stops the app instead of finishing back to the
        // caller. Every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ManagerExitApp.forceStopApp(this);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public static class FragmentDealerHideout extends Fragment {

        public static final String TAG = "ActivityDealerHideout$FragmentDealerHideout";
        public static final String EXTRA_IS_SELECT_HOME = "EXTRA_IS_SELECT_HOME";
        public static final String EXTRA_IS_SELECT_HUS = "EXTRA_IS_SELECT_HUS";

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_dealer_hideout, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The views are looked up through the activity. This works because by
            // onActivityCreated the fragment's view is already inside the activity's container.
            TextView textview = (TextView) getActivity().findViewById(R.id.f_dho_txt_serial);
            Button btnHome = (Button) getActivity().findViewById(R.id.f_dho_btn_home);
            Button btnHus = (Button) getActivity().findViewById(R.id.f_dho_btn_hus);

            btnHome.setOnClickListener(buttonClickListener);
            btnHus.setOnClickListener(buttonClickListener);

            String serial = MiimoCanPageTable.Miimo.getMiimoSerialFull(getActivity());
            textview.setText(serial);
        }

        private android.view.View.OnClickListener buttonClickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share this listener, and the view id decides which extra is set.
                int vId = v.getId();

                // Each choice sets RESULT_OK with exactly one boolean extra, and the caller tells
                // the two apart by which extra is present.
                if (vId == R.id.f_dho_btn_home || vId == R.id.f_dho_btn_hus) {
                    Intent intent = new Intent();
                    String exName = getExNameFromBtn(vId);
                    intent.putExtra(exName, true);
                    getActivity().setResult(RESULT_OK, intent);
                }

                // The activity finishes in every case, handing the caller whatever result was set.
                getActivity().finish();
            }
        };

        /**
         * Maps the home button id to EXTRA_IS_SELECT_HOME and the hus button id to
         * EXTRA_IS_SELECT_HUS. onClick calls it only for these two ids.
         */
        private String getExNameFromBtn(int vId) {
            if (vId == R.id.f_dho_btn_home) {
                return EXTRA_IS_SELECT_HOME;
            } else if (vId == R.id.f_dho_btn_hus) {
                return EXTRA_IS_SELECT_HUS;
            } else {
                return "";
            }
        }
    }
}
