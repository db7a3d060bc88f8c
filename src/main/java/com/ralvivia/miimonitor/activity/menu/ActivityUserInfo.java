/*
 * Shows one fragment whose class is named in the intent extras, adding it on every onCreate,
 * including after recreation. Unlike ActivitySimple, it gives the fragment a fresh bundle from
 * FragmentLegal.createBundle with false, not the extras.
 */
package com.ralvivia.miimonitor.activity.menu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityBasis;
import com.ralvivia.miimonitor.fragment.login.regi.FragmentLegal;

public class ActivityUserInfo extends ActivityBasis {

    public static final String BUNDLE_KEY_FRAGMENT_PACKAGE_NAME = "BUNDLE_KEY_FRAGMENT_PACKAGE_NAME";

    /* --------------------------------------------------
	 * field
	 * -------------------------------------------------- */
    private HackFragment mHF;

    /* --------------------------------------------------
	 * super method
	 * -------------------------------------------------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_base);

        mHF = new HackFragment(this);

        Bundle b = getIntent().getExtras();
        String fragmentName = b.getString(BUNDLE_KEY_FRAGMENT_PACKAGE_NAME);
        mHF.transFragment(fragmentName);
    }

    /**
     * A non-static inner class, so getSupportFragmentManager here is the outer activity's.
     */
    private class HackFragment {

        private Activity act;
        private FragmentManager fm;

        HackFragment(Activity _act) {
            act = _act;
            fm = getSupportFragmentManager();
        }

        public void transFragment(String fragmentName) {

            try {

                // A missing class or public no-argument constructor is printed and leaves the
                // container empty; a class that is not a Fragment is ignored.
                Object obj = Class.forName(fragmentName).getConstructor().newInstance();

                if (obj instanceof Fragment) {

                    Fragment fragment = (Fragment) obj;
                    // The intent extras are not passed on; only what createBundle puts into a new
                    // Bundle reaches the fragment.
                    fragment.setArguments(FragmentLegal.createBundle(new Bundle(), false));

                    // Fragment処理
                    FragmentTransaction ft = fm.beginTransaction();
                    // After recreation, this replaces the restored fragment with a new instance.
                    ft.replace(R.id.frg_container, fragment);
                    ft.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
