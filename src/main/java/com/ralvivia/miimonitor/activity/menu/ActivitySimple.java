/*
 * Hosts one fragment chosen at run time: the intent extras name its class, and the same extras
 * become its arguments. The fragment is added only on first creation; after recreation the
 * fragment manager restores it.
 */
package com.ralvivia.miimonitor.activity.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityBasis;

public class ActivitySimple extends ActivityBasis {

    public static final String BUNDLE_KEY_FRAGMENT_PACKAGE_NAME = "BUNDLE_KEY_FRAGMENT_PACKAGE_NAME";

    private HackFragment mHF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_base);

        mHF = new HackFragment(this);

        Bundle b = getIntent().getExtras();
        String fragmentName = b.getString(BUNDLE_KEY_FRAGMENT_PACKAGE_NAME);
        if (savedInstanceState == null) {
            mHF.transFragment(fragmentName, b);
        }
    }

    private static class HackFragment {

        private AppCompatActivity act;
        private FragmentManager fm;

        HackFragment(AppCompatActivity _act) {
            act = _act;
            fm = act.getSupportFragmentManager();
        }

        public void transFragment(String fragmentName, Bundle b) {

            try {

                // The class needs a public no-argument constructor. A missing class or constructor
                // is printed and leaves the container empty, and a class that is not a Fragment is
                // ignored.
                Object obj = Class.forName(fragmentName).getConstructor().newInstance();

                if (obj instanceof Fragment) {

                    Fragment fragment = (Fragment) obj;
                    fragment.setArguments(b);

                    // Fragment処理
                    FragmentTransaction ft = fm.beginTransaction();
                    // replace removes any fragment already in the container.
                    ft.replace(R.id.frg_container, fragment);
                    ft.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
