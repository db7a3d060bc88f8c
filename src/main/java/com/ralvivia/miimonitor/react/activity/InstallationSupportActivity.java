/*
 * Hosts the shared React Native support screen inside a native activity and passes its lifecycle
 * and back key on to the single React instance. onCreate gets the instance manager and root view
 * from MiimoReactModule, detaches the root view from any earlier host layout and shows it.
 * onPause, onResume and onDestroy forward the host state to the manager. Back presses go to React
 * first; when the script leaves one unhandled, the stack index set by the script decides between
 * ordinary back and returning to the home screen's support tab.
 */
package com.ralvivia.miimonitor.react.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityBasis;
import com.ralvivia.miimonitor.activity.ActivityManageHome;
import com.ralvivia.miimonitor.customviews.home.CvHomeTab;
import com.ralvivia.miimonitor.popup.PopupAppSetting;
import com.ralvivia.miimonitor.react.modules.MiimoReactModule;

public class InstallationSupportActivity extends ActivityBasis implements DefaultHardwareBackBtnHandler {


    /**
     * Holds the most recently created instance until it is destroyed. HeaderView reads it while it is being constructed.
     */
    private static InstallationSupportActivity _instance;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    public PopupAppSetting popupMenu;
    private LinearLayout mView;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the React root view is started or attached, so views that React builds can
        // find this activity through getInstance.
        _instance = this;
        mReactInstanceManager = MiimoReactModule.startReactInstanceManager(getApplication());
        mReactInstanceManager.onHostResume(this, this);
        mReactRootView = MiimoReactModule.startReactRootView(getApplicationContext());

        final LinearLayout parent;
        // The root view is cached across activity instances and may still sit in an earlier
        // instance's layout. A view can have only one parent, so adding it below without removing
        // it first would throw.
        if (mReactRootView.getParent() != null) {
            parent = (LinearLayout) mReactRootView.getParent();
            parent.removeView(mReactRootView);
        }

        popupMenu = new PopupAppSetting(this);

        mView = new LinearLayout(this);
        mView.addView(mReactRootView);
        setContentView(mView);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Reached when React did not consume the back press. For example, an index of 1 calls the
        // base activity's back handling, which bypasses this class's onBackPressed and so does not
        // loop back into React. An index of 0 goes to the home screen.
        if (MiimoReactModule.getStackIndex() > 0) {
            super.onBackPressed();
        } else {
            backToNative();
        }
    }


    @Override protected void onPause() {
        super.onPause();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
        // The same fade animations are applied in onResume.
        overridePendingTransition(R.anim.catalyst_fade_in, R.anim.catalyst_fade_out);
    }

    @Override protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
        overridePendingTransition(R.anim.catalyst_fade_in, R.anim.catalyst_fade_out);

        // Reports this screen to Firebase Analytics as "Support" on each resume.
        FirebaseAnalytics.getInstance(mReactRootView.getContext()).setCurrentScreen(this, "Support", InstallationSupportActivity.class.getName());
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
        mView.removeAllViews();
        // A newer instance's onCreate can run before this one's onDestroy, so the reference is
        // cleared only if it still points here.
        if (_instance == this) {
            _instance = null;
        }
    }

    @Override public void onBackPressed() {
        if (mReactInstanceManager != null) {
            // Gives React the press first; if the script does not handle it, React calls back into
            // invokeDefaultOnBackPressed.
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            // Consumes the menu key whenever a manager exists, so it never reaches the base class.
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void backToNative() {
        Intent intent = new Intent(this, ActivityManageHome.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing home activity and finishes those above
        // it, this one included. The support tab extras are delivered to that existing activity
        // instead of to a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(ActivityManageHome.createExtras(CvHomeTab.TAB_KIND.TAB_ID_SUPPORT));
        startActivity(intent);
    }

    public static InstallationSupportActivity getInstance() {
        return _instance;
    }
}
