/*
 * Hosts the tabbed home screen: a CvHomeTab bar over one fragment container whose content
 * changeFragment swaps. changeFragment is reached from tab-bar events on the CustomViewBus, from
 * horizontal flings, or from an EXTRA_TARGET_TAB extra in a new intent. While resumed, the
 * activity is registered on the bus and with the AutoReloadManager. The manager's results drive a
 * "close the cover" dialog and, when data changed, a reload of the activity. Other screens are
 * opened with startActivity, either from tab fragment listeners or through RequestChangeActivty
 * bus events.
 */
package com.ralvivia.miimonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.menu.ActivityReload;
import com.ralvivia.miimonitor.activity.remocon.ActivityRemocon;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.customviews.home.CvHomeTab;
import com.ralvivia.miimonitor.customviews.home.CvHomeTab.TAB_KIND;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.customviews.map.view.CvDialog;
import com.ralvivia.miimonitor.fragment.FragmentSetting;
import com.ralvivia.miimonitor.fragment.home.AutoReloadManager;
import com.ralvivia.miimonitor.fragment.home.FragmentHome;
import com.ralvivia.miimonitor.fragment.settings.cutting.FragmentSettingCutting;
import com.ralvivia.miimonitor.fragment.timer.FragmentSchedule;
import com.ralvivia.miimonitor.react.activity.InstallationSupportActivity;
import com.ralvivia.miimonitor.react.fragment.FragmentInstallationSupport;
import com.ralvivia.miimonitor.react.modules.MiimoReactModule;
import com.ralvivia.miimonitor.utility.ManagerExitApp;
import com.ralvivia.miimonitor.utility.ManagerExitApp.ExitWay;
import com.ralvivia.miimonitor.utility.UtilActivityTrans;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog2;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.squareup.otto.Subscribe;

public class ActivityManageHome extends ActivityBasis {

    private Activity mActivity;
    /**
     * Application object cast in onCreate; the cast throws ClassCastException unless the
     * application class is a GlobalContainer.
     */
    public GlobalContainer mGcontainer;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause; its results are
     * handled by the bus subscriber onResultAutoReload.
     */
    private AutoReloadManager mAutoReloadManager;

    private ViewHolder mVH;
    /**
     * Owns every container swap; initFragment in onCreate creates it, and changeFragment needs it
     * before any tab change.
     */
    private HackFragment mHF;

    /**
     * Fed from dispatchTouchEvent only while the app is not offline.
     */
    private GestureDetector gestureDetector;

    // タブ切り替え用インテントセットフラグ
    public static final String EXTRA_TARGET_TAB = "EXTRA_TARGET_TAB";

    /**
     * This tag and request code tie together the cover dialog's add, lookup, dismissal and button
     * event.
     */
    private static final String DIALOG_TAG_COVER = "DIALOG_TAG_RAR";
    private static final int DIALOG_CODE_COVER = 51434423;
    /**
     * Starts true and is set true again on every tab-bar change; every call to
     * cancelOpenCoverDialog sets it false. While it is false, an open-cover result shows no
     * dialog.
     */
    private boolean mIsShowOpenCoverDialog = true; // カバー展開ダイアログを表示していいかフラグ

    /**
     * 横スワイプでタブを切り替える
     */
    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Minimum horizontal travel, in pixels, for a fling to switch tabs.
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_VELOCITY = 200;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // These return values do not matter here, because dispatchTouchEvent ignores the
            // detector's result.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Positive when the finger moved left, negative when it moved right.
            float d = e1.getX() - e2.getX();

            // Only mostly horizontal flings count: vx=900 and vy=600 give 1.5 and pass. A vy of 0
            // gives Infinity and passes, unless vx is also 0, which gives NaN and fails.
            if (Math.abs(velocityX/velocityY) > 1.25) {
                // A leftward drag of more than SWIPE_MIN_DISTANCE px (start X minus end X, e.g.
                // 400 - 250 = 150) moves to the next tab.
                if (d > SWIPE_MIN_DISTANCE) {
                    changeFragment(mVH.cvHomeTab.next());

                } else if (Math.abs(d) > SWIPE_MIN_DISTANCE) {
                    changeFragment(mVH.cvHomeTab.prev());
                }
            }

            // The fling is reported as handled whether or not a tab changed.
            return true;
        }
    };

    // リモコンで「連携解除」ボタン押下後かそうでないかのフラグ
    private boolean isDisconnectInRemocon = false;

    //-------------------------/**  @Override ****************************************************-----------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_manage_home);
        mGcontainer = (GlobalContainer) getApplication();

        //タッチイベント
        gestureDetector = new GestureDetector(getApplication(), onGestureListener);

        // 車の状態取得処理
        if(mAutoReloadManager == null) {
            mAutoReloadManager = new AutoReloadManager(this);
        }

        mVH = new ViewHolder(this);
        initFragment();

        // The React instance manager is started only when UtilAppli.isDealer returns true.
        if(UtilAppli.isDealer(getApplicationContext())) {
            MiimoReactModule.startReactInstanceManager(getApplication());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so tab, auto-reload, dialog and activity-request
        // events are handled only while resumed.
        CustomViewBus.get().register(this);

        mAutoReloadManager.register();

        mVH.onResume();

        // onActivityResult runs before onResume, so a disconnect reported by ActivityRemocon is
        // seen here. The flag is cleared first so the reconnect dialog appears once per
        // disconnect.
        if(isDisconnectInRemocon) {
            isDisconnectInRemocon = false;
            showReconnectDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();

        // An intent without extras, or without a tab under EXTRA_TARGET_TAB, leaves the current
        // tab as it is.
        if(extras == null)return;
        // タブ切り替え
        TAB_KIND tabKind = (TAB_KIND)extras.getSerializable(EXTRA_TARGET_TAB);
        if(tabKind != null){
            changeFragment(tabKind);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CustomViewBus.get().unregister(this);

        mAutoReloadManager.unregister();
        // Also clears mIsShowOpenCoverDialog, so after a pause no cover dialog shows until the tab
        // bar is changed.
        cancelOpenCoverDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back never finishes the activity directly: the exit way is recorded, the exit
                // dialog is shown and the key is consumed.
                new ManagerExitApp(this).register(ExitWay.BACK_KEY);
                UtilDialog2.showExitAppDialog(this);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The event always goes on to super, so child views still receive every touch.
        if(!UtilAppli.isOffline(this)) {
            gestureDetector.onTouchEvent(event);
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(ActivityRemocon.isDisconnectInRemocon(requestCode, resultCode, data)) {
            isDisconnectInRemocon = true;
        }
    }

    //-------------------------/**  Field ****************************************************-----------------//

    private static class ViewHolder {
        private CvHomeTab cvHomeTab;
        private FrameLayout container;

        /**
         * Must run after setContentView; before that, findViewById finds nothing and both fields
         * would be null.
         */
        public ViewHolder(Activity activity) {
            cvHomeTab = (CvHomeTab) activity.findViewById(R.id.act_mah_cv_tab);
            container = (FrameLayout) activity.findViewById(R.id.frg_container);
        }

        public void onResume(){
            cvHomeTab.onResume();
        }
    }

    //-------------------------/**  フラグメント設定系 ****************************************************-----------------//
    private void initFragment() {
        mHF = new HackFragment();
        mHF.initHack();
    }

    // 画面遷移
    private class HackFragment {
        /**
         * Tags under which tab fragments are committed; both settings variants share SETTING,
         * while home, cutting and support use other tags.
         */
        private static final String HOME        = "Home";
        private static final String SCHEDULE    = "Schedule";
        private static final String SCHEDULE_WEEK = "ScheduleWeek";

        private static final String SETTING     = "Setting";
        private static final String HELP        = "Help";
        private static final String HUS         = "HUS";

        FragmentHome frgHome;

        /**
         * Support fragment manager assigned in initHack; every helper below depends on it.
         */
        FragmentManager fm;
        FragmentSchedule frgSchedule;
        FragmentInstallationSupport frgSupport;
        FragmentSetting frgSetting;

        private void initHack() {
            fm = getSupportFragmentManager();

            initFragmentHome();
            // ホーム画面追加 ～F～
            mHF.initFragmentHome();
        }

        private void initFragmentHome() {
            // Home is tagged with its class name and committed without a back stack entry.
            fragTransReplace(new FragmentHome(), FragmentHome.class.getName(), null, false);
        }

        private void initFragmentSchedule() {
            frgSchedule = new FragmentSchedule();
            // Each weekly, monthly, seasonal and quiet button opens ActivityManageSchedule with
            // its screen ID as the int extra "SCREEN_ID".
            frgSchedule.setOnScheduleListener(new FragmentSchedule.OnScheduleListener() {
                @Override
                public void onClickWeekly() {
                    changeActivity(ActivityManageSchedule.class, "SCREEN_ID", ActivityManageSchedule.SCREEN_ID_WEEKLY);
                }

                @Override
                public void onClickMonthly() {
                    changeActivity(ActivityManageSchedule.class, "SCREEN_ID", ActivityManageSchedule.SCREEN_ID_MONTH);
                }

                @Override
                public void onClickSeasonal() {
                    changeActivity(ActivityManageSchedule.class, "SCREEN_ID", ActivityManageSchedule.SCREEN_ID_SEASONAL);
                }

                @Override
                public void onClickQuiet() {
                    changeActivity(ActivityManageSchedule.class, "SCREEN_ID", ActivityManageSchedule.SCREEN_ID_QUIET);
                }
            });
            fragTransReplace(frgSchedule, SCHEDULE, null, false);
        }

        private void initFragmentSetting() {
            FragmentSetting frg = new FragmentSetting();
            // SETTING1 and SETTING2 build the same fragment class with different type arguments,
            // and both replace the container under tag SETTING.
            Bundle bundle = FragmentSetting.bundleCreate(FragmentSetting.Type.SETTING1);
            frg.setArguments(bundle);

            fragTransReplace(frg, SETTING, null, false);
        }

        private void initFragmentSetting2() {
            FragmentSetting frg = new FragmentSetting();
            Bundle bundle = FragmentSetting.bundleCreate(FragmentSetting.Type.SETTING2);
            frg.setArguments(bundle);

            fragTransReplace(frg, SETTING, null, false);
        }

        private void initCuttingHeight() {
            fragTransReplace(FragmentSettingCutting.newInstance(true), "CUTTING", null, false);
        }

        private void initFragmentInstallationSupport() {
            frgSupport = new FragmentInstallationSupport();
            // A section click hands the section name to MiimoReactModule and then starts
            // InstallationSupportActivity.
            frgSupport.setOnSupportSectionListener(new FragmentInstallationSupport.OnSupportSectionListener() {
                @Override
                public void onClickInstallationSupportSection(String sectionName) {
                    initActivityInstallationSupport(sectionName);
                }
            });
            fragTransReplace(frgSupport, FragmentInstallationSupport.class.getName(), null, false);
        }

        private void initActivityInstallationSupport(String targetSection) {
            // Set first so the section is in place before the activity is started.
            MiimoReactModule.setTargetSection(targetSection);
            changeActivity(InstallationSupportActivity.class);
        }

        /**
         * Replaces whatever fragment occupies frg_container, adding a back stack entry under
         * backTag only when isBackStack is true. commit() runs later, not at once, and throws if
         * the activity's state was already saved.
         */
        private void fragTransReplace(Fragment fragment, String tag, String backTag, boolean isBackStack) {
            FragmentTransaction t = fm.beginTransaction();
            t.replace(R.id.frg_container, fragment, tag);
            if (isBackStack) t.addToBackStack(backTag);
            t.commit();
        }

        private void fragTransReplaceTransitAnim(Fragment fragment, String tag, String backTag, boolean isBackStack, int open){
            FragmentTransaction t = fm.beginTransaction();
            // An open value of 1 selects the close transition; any other value selects the open
            // transition.
            t.setTransition(open == 1? FragmentTransaction.TRANSIT_FRAGMENT_CLOSE :
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            t.replace(R.id.frg_container, fragment, tag);
            if (isBackStack) t.addToBackStack(backTag);
            t.commit();
        }

        /**
         * This form always records a back stack entry with a null name.
         */
        private void fragTransReplace(Fragment fragment, String tag) {
            fragTransReplace(fragment, tag, null, true);
        }

        private void frgDeleteBackStack() {
            // Pops by the oldest entry's name with POP_BACK_STACK_INCLUSIVE.
            // executePendingTransactions then applies the pop at once, before the caller commits
            // the next replace.
            if (fm.getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(0);
                fm.popBackStack(entry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            fm.executePendingTransactions();
        }
    }

    //フラグメント変更
    public void changeFragment(TAB_KIND tabKind) {
        // The tab bar is updated first, even when the call comes from a swipe or an intent rather
        // than a tab tap.
        mVH.cvHomeTab.changeTab(tabKind);

        // Leftover back stack entries from the previous tab are removed before the new fragment is
        // committed.
        mHF.frgDeleteBackStack();
        // A tab kind without a case here commits no new fragment.
        switch (tabKind) {
            case TAB_ID_HOME:
                mHF.initFragmentHome();
                break;

            case TAB_ID_SCHEDULE:
                mHF.initFragmentSchedule();
                break;

            case TAB_ID_SETTING:
                mHF.initFragmentSetting();
                break;
            case TAB_ID_SETTING2:
                mHF.initFragmentSetting2();
                break;

            case TAB_ID_CUTTING:
                mHF.initCuttingHeight();
                break;
            case TAB_ID_SUPPORT:
                mHF.initFragmentInstallationSupport();
                break;
        }
        // Schedule, both settings tabs and cutting also request a state change from
        // AutoReloadManager; home and support do not.
        switch (tabKind) {
            case TAB_ID_SCHEDULE:
            case TAB_ID_SETTING:
            case TAB_ID_SETTING2:
            case TAB_ID_CUTTING:
                AutoReloadManager.requestChangeFlag();
                break;
        }
    }

    //-------------------------/**  内部イベント  *********************************************************-----------------//
    // タブ切り替え
    @Subscribe
    public void onChangeTab(CvHomeTab.OnChangeTab event){
        TAB_KIND tabKind = event.tabKind;
        changeFragment(tabKind);

        // Re-enables the cover dialog after a tab change, undoing the reset done by
        // cancelOpenCoverDialog.
        mIsShowOpenCoverDialog = true;
    }

    // 自動更新の結果受け取り
    @Subscribe
    public void onResultAutoReload(AutoReloadManager.PostAutoReloadResult event){
        // Whether the dialog is present is checked once, before any show or cancel below.
        boolean isShowOpenCoverDialog = isShowOpenCoverDialog();
        // Cover open: if allowed, the dialog is shown unless already present, and a sensor refresh
        // is requested. Cover closed: a present dialog is dismissed, which also blocks further
        // dialogs until the next tab change, and a refresh is requested only when this result
        // carries no update.
        if (event.isOpenCover) {
            if(mIsShowOpenCoverDialog) {
                // カバー開閉
                // ダイアログを表示していない場合は、表示
                // 蓋を開けるメッセージを出す時は、車の状態を変える
                if(!isShowOpenCoverDialog) {
                    showOpenCoverDialog();
                }
                AutoReloadManager.requestChangeFlag(); // センサ情報取得
            }
        } else {
            if(isShowOpenCoverDialog) {
                try {// ダイアログを表示している場合は、ダイアログを消す
                    cancelOpenCoverDialog();
                    if(!event.isUpdate) {
                        AutoReloadManager.requestChangeFlag(); // センサ情報取得
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(event.isUpdate) { // データ更新あり
                //----------- 自動更新 -----------
                UtilLogy.d(ActivityReload.class.getSimpleName(), "※onResultAutoReload isUpdate");
                if(UtilAppli.isAutoReload(this)) {
                    UtilActivityTrans.reloadActivity(this);
                }
            }
        }

        // This runs after the reload check above. So with auto reload off, an update does not
        // reload this time but turns the setting on, and the next update with the cover closed
        // reloads.
        if(event.isUpdate && !UtilAppli.isAutoReload(this)) {
            UtilAppli.setIsAutoReload(this, true);
        }
    }

    /**
     * True when the support fragment manager finds a fragment under DIALOG_TAG_COVER.
     */
    private boolean isShowOpenCoverDialog(){
        return getSupportFragmentManager()
                .findFragmentByTag(DIALOG_TAG_COVER) != null;
    }

    private void showOpenCoverDialog(){
        FragmentManager fm = getSupportFragmentManager();

        // Non-cancelable progress dialog whose only button is Cancel; onDialogEvent matches its
        // button event by DIALOG_CODE_COVER.
        DialogFragment dialog = new CvDialog.Builder()
                .setMessage(getString(R.string.msg_plz_close_cover))
                .setNegative(getString(android.R.string.cancel))
                .setCancelable(false)
                .setProgress(true)
                .setRequestCode(DIALOG_CODE_COVER)
                .create();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, DIALOG_TAG_COVER);
        // commitAllowingStateLoss avoids the exception commit() would throw once the state has
        // been saved.
        ft.commitAllowingStateLoss();
    }

    private void cancelOpenCoverDialog(){
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag(DIALOG_TAG_COVER);
        if(dialog != null){
            // Dismisses while allowing state loss, for the same reason. The flag below is cleared
            // even when no dialog was found.
            dialog.dismissAllowingStateLoss();
        }
        mIsShowOpenCoverDialog = false;
    }

    @Subscribe
    public void onDialogEvent(CvDialogEvent event){
        // Only the cover dialog's request code is handled; other dialog events are ignored.
        switch (event.requestCode) {
            case DIALOG_CODE_COVER:
                cancelOpenCoverDialog();
                break;
        }
    }

    // Activity遷移
    private void changeActivity(Class<?> cls) {
        Intent intent;
        intent = new Intent(this, cls);
        startActivity(intent);
    }

    private void changeActivity(Class<?> cls, String key, int value){
        Intent intent;
        intent = new Intent(this, cls);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    private void changeActivity(Class<?> cls, Bundle bundle){
        Intent intent;
        intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Subscribe
    public void onRequestChangeActivity(RequestChangeActivty event) {
        // Events without a target class are dropped; a null bundle starts the activity without
        // extras.
        if(event.clas == null)return;

        if(event.bundle == null) {
            changeActivity(event.clas);
        } else {
            changeActivity(event.clas, event.bundle);
        }
    }

    /**
     * Bus event asking this activity to start another; clas is required and bundle is optional.
     */
    public static class RequestChangeActivty {
        public Class<?> clas;
        public Bundle bundle;
    }

    /**
     * Builds the extras for an intent to this activity; when delivered through onNewIntent, they
     * switch to tabKind.
     */
    public static Bundle createExtras(TAB_KIND tabKind) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_TARGET_TAB, tabKind);
        return bundle;
    }

    private boolean isHomeTabFlag(@NonNull Bundle bundle) {
        // False when the extra is absent, because the null result never equals TAB_ID_HOME.
        return (TAB_KIND)bundle.getSerializable(EXTRA_TARGET_TAB) == TAB_KIND.TAB_ID_HOME;
    }

}
