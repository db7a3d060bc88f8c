/*
 * Hosts FragmentSetting2ReproTop under a settings title and handles Bluetooth reconnect events
 * outside demo mode. The Bluetooth subscription lasts from onCreate to onDestroy, so events can
 * arrive while the screen is paused. The CustomViewBus registration covers only the resumed span.
 * A reconnecting event shows one non-cancelable ReconnectDialog, flagged when the top fragment has
 * a power-on request pending. A success event dismisses that dialog and reloads through the top
 * fragment.
 */
package com.ralvivia.miimonitor.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvTitle;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.fragment.repro.FragmentSetting2ReproTop;
import com.ralvivia.miimonitor.miimo.bluetooth.BluetoothBus;
import com.ralvivia.miimonitor.miimo.bluetooth.MiimoReconnectEvent;
import com.ralvivia.miimonitor.utility.UtilActivityTrans;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.squareup.otto.Subscribe;

public class ActivityRepro extends AppCompatActivity {

    /** カスタムタイトル */
    private CvTitle cvTitle;

    /** ダイアログ */
    @Nullable
    private ActivityBasis.ReconnectDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because initFragment targets frg_container and the title
        // view is looked up in it.
        setContentView(R.layout.activity_manage_base);

        // fragment
        initFragment();

        cvTitle = (CvTitle) findViewById(R.id.act_mab_cv_title);
        // タイトルの変更
        cvTitle.setData(R.drawable.ic_menu_setting, getString(R.string.label_hus));

        // Demo mode has no device link, so there is no Bluetooth subscription; onDestroy repeats
        // the check so register and unregister stay paired.
        if (!UtilAppli.isDemo(this))
            BluetoothBus.get().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // カスタムビューから選択されたリスナ登録
        CustomViewBus.get().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CustomViewBus.get().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!UtilAppli.isDemo(this)) {
            // Otto throws when unregistering an object it does not hold, and the catch keeps
            // teardown going in that case.
            try {
                BluetoothBus.get().unregister(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * fragment初期化
     */
    private void initFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 最初の画面
        transaction.replace(R.id.frg_container, new FragmentSetting2ReproTop(), FragmentSetting2ReproTop.class.getSimpleName());
        transaction.commit();
    }

    @Subscribe
    public void onMiimoReconnectEvent(MiimoReconnectEvent event) {
        if (UtilAppli.isOnline(this)) {
            FragmentManager fm = getSupportFragmentManager();
            if (event.kind == MiimoReconnectEvent.EventKind.RECONNECT_ING) {

                // ダイアログ表示
                String tag = ActivityBasis.ReconnectDialog.class.getSimpleName();
                Fragment f = fm.findFragmentByTag(tag);
                // A fragment already under this tag means a dialog is showing, so repeated
                // reconnecting events do not stack dialogs.
                if(f == null){
                    mDialog = new ActivityBasis.ReconnectDialog();
                    mDialog.setCancelable(false);

                    // 再接続要求中であればダイアログに通知する
                    FragmentSetting2ReproTop fm2 = (FragmentSetting2ReproTop) fm.findFragmentByTag(FragmentSetting2ReproTop.class.getSimpleName());
                    if (fm2 != null && fm2.isRequestTurnOn) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("BUNDLE_KEY_STRING_REPRO", true);
                        mDialog.setArguments(bundle);
                    }

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(mDialog, tag);
                    // Bluetooth events can arrive after onSaveInstanceState, where a plain commit
                    // throws IllegalStateException.
                    ft.commitAllowingStateLoss();
                }

            } else if (event.kind == MiimoReconnectEvent.EventKind.RECONNECT_SUCCESS) {
                if (mDialog != null) {
                    // For the same reason, dismissing after state is saved must not throw.
                    mDialog.dismissAllowingStateLoss();
                }

                // actvity初期化
                UtilActivityTrans.reloadActivity(fm.findFragmentByTag(FragmentSetting2ReproTop.class.getSimpleName()));
            }
        }
    }
}
