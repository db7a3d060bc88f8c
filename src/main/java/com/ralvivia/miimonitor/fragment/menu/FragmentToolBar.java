/*
 * Draws the app's top toolbar: an info button that opens ActivityManageInfo, a menu button that
 * opens a PopupAppSetting, a mail area, a demo label and an unread-count badge. Between onResume
 * and onPause it listens on BluetoothBus, which updates the static sIsConnected, and on
 * CaNotificationBus, which updates the badge. On resume the badge count is read from default
 * shared preferences. While the count is above zero, a Timer makes the info button pulse every 1.5
 * s; the timer is replaced on each count change and stopped in onDestroy. The host sets menus, the
 * item listener and visibility, and setVisible needs the views built in onActivityCreated.
 */
package com.ralvivia.miimonitor.fragment.menu;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageInfo;
import com.ralvivia.miimonitor.cloud.alarm.CaNotificationBus;
import com.ralvivia.miimonitor.cloud.alarm.CaNotificationEvent;
import com.ralvivia.miimonitor.customviews.CvPopupAppSetting;
import com.ralvivia.miimonitor.miimo.bluetooth.BluetoothBus;
import com.ralvivia.miimonitor.miimo.bluetooth.MiimoConnectEvent;
import com.ralvivia.miimonitor.popup.MyExListItem;
import com.ralvivia.miimonitor.popup.PopupAppSetting;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * アプリ上部のツールバーを表すクラス。
 *
 */
public class FragmentToolBar extends Fragment {
    //=========================================================================
    private static class ViewHolder {
        /**
         * Kept so setVisible can check the dealer flag against this activity.
         */
        private Activity act;
        public ViewHolder(Activity a) {
            act = a;
            btnInfo = a.findViewById(R.id.fftb_btn_info);
            btnMenu = a.findViewById(R.id.fftb_btn_menu);
            llMail = act.findViewById(R.id.fftb_ll_mail);
            imgNotifyCnt = act.findViewById(R.id.fftb_img_notification_count);
            // The badge starts hidden until setNotifyCnt decides whether it shows.
            imgNotifyCnt.setVisibility(View.GONE);
            View txt = act.findViewById(R.id.fftb_txt_demo);
            // INVISIBLE rather than GONE, so the demo label keeps its space in the layout outside
            // demo mode.
            txt.setVisibility(UtilAppli.isDemo(act) ? View.VISIBLE : View.INVISIBLE);
        }
        ImageButton btnInfo;
        ImageButton btnMenu;
        View llMail;
        ImageView imgNotifyCnt;


        /**
         * Holds at most one live timer; each setNotifyCnt cancels the old one before maybe
         * starting another.
         */
        Timer timerInfoBlink;
        /**
         * Example: cnt 0 hides the badge, sets background resource 0 (which clears it) and starts
         * no timer; cnt 12 shows the 9-plus image and starts blinking.
         */
        void setNotifyCnt(int cnt) {
            boolean isVisible = cnt > 0;
            imgNotifyCnt.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            imgNotifyCnt.setBackgroundResource(getResIdForNotifyCnt(cnt));


            // Without this cancel, repeated count updates would stack timers, each pulsing the
            // same button.
            if (timerInfoBlink != null) {
                timerInfoBlink.cancel();
                timerInfoBlink.purge();
            }
            if (isVisible) {
                // The Handler binds to the looper of the thread calling setNotifyCnt, and the
                // timer task runs on the Timer's own thread, so the animation is posted back
                // rather than started from the timer thread.
                final Handler handler = new Handler();
                // Runs as a daemon thread, so it does not keep the process alive by itself.
                timerInfoBlink = new Timer(true);
                timerInfoBlink.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Each pulse fades alpha from 1 to 0.5 over 250 ms and back over
                                // 250 ms, taking 500 ms of each 1500 ms period.
                                ObjectAnimator anim1 = ObjectAnimator.ofFloat(btnInfo, "alpha", 1, 0.5f);
                                anim1.setDuration(250);
                                ObjectAnimator anim2 = ObjectAnimator.ofFloat(btnInfo, "alpha", 0.5f, 1);
                                anim2.setDuration(250);
                                AnimatorSet as = new AnimatorSet();
                                as.playSequentially(anim1, anim2); //順番に実行
                                as.start();
                            }
                        });
                    }
                }, 1500, 1500);
            }
        }
        /**
         * Stops the blinking; the reference is not cleared, and a later cancel on the same timer
         * has no further effect.
         */
        public void  finish() {
            if (timerInfoBlink != null) {
                timerInfoBlink.cancel();
                timerInfoBlink.purge();
            }
        }

        /**
         * A null argument leaves that view unchanged; onResume passes null for the menu so only
         * the mail area is touched.
         */
        void setVisible(Boolean isMail, Boolean isMenu) {
            if (isMail != null) {
                //メールは判断処理を行う。
                //ディーラーは表示しない。
                if (UtilAppli.isDealer(act)) {
                    llMail.setVisibility(View.GONE);
                } else {
                    llMail.setVisibility(isMail ? View.VISIBLE : View.GONE);
                }
            }
            if (isMenu != null) {
                btnMenu.setVisibility(isMenu ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * 未読イメージの取得
         * @return リソースID
         */
        @DrawableRes
        private int getResIdForNotifyCnt(int cnt) {
            // A count of zero or below leaves 0, which means no badge image.
            int resId = 0;
            if (cnt == 1) {
                resId = R.drawable.img_ico_mail_cnt_1;
            } else if (cnt == 2) {
                resId = R.drawable.img_ico_mail_cnt_2;
            } else if (cnt == 3) {
                resId = R.drawable.img_ico_mail_cnt_3;
            } else if (cnt == 4) {
                resId = R.drawable.img_ico_mail_cnt_4;
            } else if (cnt == 5) {
                resId = R.drawable.img_ico_mail_cnt_5;
            } else if (cnt == 6) {
                resId = R.drawable.img_ico_mail_cnt_6;
            } else if (cnt == 7) {
                resId = R.drawable.img_ico_mail_cnt_7;
            } else if (cnt == 8) {
                resId = R.drawable.img_ico_mail_cnt_8;
            } else if (cnt == 9) {
                resId = R.drawable.img_ico_mail_cnt_9;
            } else if (cnt > 9) {
                resId = R.drawable.img_ico_mail_cnt_9plus;
            }
            return resId;
        }

    }
    //=========================================================================
    private ViewHolder mVH;
    /**
     * When empty, the popup keeps its own menu; when non-empty, it is passed to setSingleMenu on
     * each menu click.
     */
    @NonNull
    private ArrayList<MyExListItem> listAlternativeMenu = new ArrayList<>();

    /**
     * Read at click time and passed to each new popup, so it can be assigned at any point before
     * the menu is opened.
     */
    public CvPopupAppSetting.OnItemSelectedListener onItemSelectedListener;

    /**
     * FragmentToolBarを返す。
     * @return フラグメント
     */
    public static FragmentToolBar newInstance() {
        FragmentToolBar fragment = new FragmentToolBar();
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fragment_top_banner, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        BluetoothBus.get().register(this);
        CaNotificationBus.get().register(this);
        // The count is read from preferences on each resume, because count events that arrive
        // while paused are not received.
        int cnt = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(
                "PREFKEY_NOTIFY_CNT",0);
        mVH.setNotifyCnt(cnt);

        // Applied on every resume, so a dealer's mail area is hidden again even if setVisible
        // showed it earlier.
        if (UtilAppli.isDealer(getActivity())) {
            mVH.setVisible(false, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BluetoothBus.get().unregister(this);
        CaNotificationBus.get().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so it does not keep posting animations on a button from a destroyed
        // fragment.
        mVH.finish();
    }

    private void initView() {
        mVH = new ViewHolder(getActivity());
        mVH.btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                // The click can arrive after the fragment has detached, when getActivity() returns
                // null.
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent(activity, ActivityManageInfo.class);

                startActivity(intent);
            }
        });
        mVH.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to a separate anchor view, and then show is also called
                // with the menu button.
                View v = getActivity().findViewById(R.id.f_ftb_menu_anchor);
                PopupAppSetting pas = new PopupAppSetting(getActivity());
                if (listAlternativeMenu.size() > 0) {
                    pas.setSingleMenu(listAlternativeMenu);
                }
                pas.setOnItemSelectedListener(onItemSelectedListener);
                pas.showAsDropDown(v, 0, 0);
                pas.show(mVH.btnMenu);
            }
        });

    }
    /**
     * Bluetoothの状態をチェックする
     */
    @Subscribe
    public void onBluetoothEvent(MiimoConnectEvent event) {

        // Events are ignored until initView has built the views.
        if (mVH == null) {
            return;
        }

        // Only ACL connect and disconnect change the flag; other actions are ignored.
        switch (event.getAction()) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                // 接続完了
                sIsConnected = true;
                break;

            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                // 切断
                sIsConnected = false;
                break;
        }
    }

    /**
     * 未読件数の通知を受けて表示を更新する
     */
    @Subscribe
    public void onGetNotificationCount(CaNotificationEvent.OnNotification event) {
        // No null check here: the handler only receives events after onResume, which runs after
        // initView has set mVH.
        mVH.setNotifyCnt(event.count);
    }
    //=========================================================================
    /**
     * アプリが開いている間BLE接続状態を確認する
     */
    public static boolean sIsConnected = false;

    public void setMenus(ArrayList<MyExListItem> items) {
        // Replaces the stored list reference; the new list is used at the next menu click.
        listAlternativeMenu = items;
    }

    /**
     * View表示するかどうかを設定する。
     */
    public void setVisible(boolean isMail, boolean isMenu) {
        // Requires mVH, so it may be called only after onActivityCreated; the values are boxed, so
        // both views are always updated, apart from the dealer rule for mail.
        mVH.setVisible(isMail, isMenu);
    }
}
