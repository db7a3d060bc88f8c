/*
 * Help activity that shows one help screen as a fragment, chosen by the EXTRA_SCREEN_ID integer in
 * the launching intent. onCreate reads the id into mScreenId, defaulting to SCREEN_ID_HELP, and
 * then builds a HackFragment, which swaps fragments in frg_container of the shared layout. The
 * contact-dealer flow has two steps. The first screen is the root, and its onNext bundle becomes
 * the arguments of the second screen, which goes on the back stack. The back callbacks of the
 * first contact screen and of the link screen finish the activity.
 */
package com.ralvivia.miimonitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.fragment.help.FragmentHelpContactDealer;
import com.ralvivia.miimonitor.fragment.help.FragmentHelpContactDealer2;
import com.ralvivia.miimonitor.fragment.help.FragmentHelpLink;

public class ActivityManageHelp extends ActivityBasis {

    public static final String EXTRA_SCREEN_ID = "SCREEN_ID";
    public static final int SCREEN_ID_HELP = 0;
    public static final int SCREEN_ID_CONTACT_DEALER = 1;
    public static final int SCREEN_ID_LINK = 2;

    /**
     * Keeps SCREEN_ID_HELP unless the intent carries EXTRA_SCREEN_ID. It is read before
     * initFragment, so HackFragment sees the chosen value.
     */
    private int mScreenId = 0;
    private HackFragment mHF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set layout
        setContentView(R.layout.activity_manage_base);
        // Add getIntent()
        if (getIntent() != null) {
            mScreenId = getIntent().getIntExtra(EXTRA_SCREEN_ID, SCREEN_ID_HELP);
        }
        // Add Fragment
        initFragment();
    }

    private void initFragment() {
        mHF = new HackFragment();
        mHF.initHack();
    }

    private void changeActivity(Class<?> cls) {
        Intent it = new Intent(this, cls);
        startActivity(it);
    }

    /**
     * Inner helper that uses the activity's fragment manager, finish() and mScreenId. initHack
     * must run before any fragTransReplace call because it is what sets fm.
     */
    private class HackFragment {

        FragmentManager fm;
        FragmentHelpLink frgHelpLink;

        private void initHack() {
            fm = getSupportFragmentManager();
            // Which one fragment used to create new instance
            if (mScreenId == SCREEN_ID_CONTACT_DEALER) {
                initFragmentHelpContactDealer();
            } else if (mScreenId == SCREEN_ID_LINK) {
                initFragmentHelpLink();
            }
        }

        private static final String CONTACT_DEALER = "ContactDealer";
        private static final String CONTACT_DEALER_2 = "ContactDealer2";
        private static final String HELP_LINK = "HelpLink";

        private void initFragmentHelpContactDealer() {
            FragmentHelpContactDealer frg = new FragmentHelpContactDealer();
            frg.setOnHelpContactDealerListener(new FragmentHelpContactDealer.OnHelpContactDealerListener() {
                @Override
                public void onBack() {
                    finish();
                }

                @Override
                public void onNext(Bundle result) {
                    Fragment frg2 = new FragmentHelpContactDealer2();
                    // The result from the first step is handed on unchanged as the second step's
                    // arguments.
                    frg2.setArguments(result);
                    // The two-argument overload adds to the back stack, so Back from the second
                    // step returns to the first.
                    fragTransReplace(frg2, CONTACT_DEALER_2);
                }
            });

            // The first screen is kept off the back stack, so system Back from it ends the
            // activity instead of leaving an empty container.
            fragTransReplace(frg, CONTACT_DEALER, null, false);
        }


        private void initFragmentHelpLink() {
            frgHelpLink = new FragmentHelpLink();
            frgHelpLink.setOnHelpLinkListener(new FragmentHelpLink.OnHelpLinkListener() {
                @Override
                public void onClickBack() {
                    finish();
                }
            });

            fragTransReplace(frgHelpLink, HELP_LINK, null, false);
        }

        /**
         * Replaces whatever fragment is in frg_container. When addToBackStack is true, the
         * transaction is recorded under name, so Back reverses it.
         */
        private void fragTransReplace(Fragment frg, String tag, String name, boolean addToBackStack ) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frg_container, frg, tag);
            if (addToBackStack) {
                ft.addToBackStack(name);
            }
            ft.commit();
        }

        private void fragTransReplace(Fragment frg, String tag) {
            fragTransReplace(frg, tag, null, true);
        }

    }
}
