/*
 * Shows the system settings menu and passes each of its five button taps on to an
 * OnSettingSystemListener set from outside. The layout is inflated in onCreateView. The buttons
 * are looked up in onActivityCreated, and only then are their click handlers attached. Each
 * handler reads the listener field at the moment of the click. So the listener can be set before
 * or after the view exists, and a tap with no listener set does nothing.
 */
package com.ralvivia.miimonitor.fragment.settings.system;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;

/**
 * 設定 システム画面 Fragment.
 */
public class FragmentSettingSystem extends Fragment {

    /**
     * Filled once by initView and null before onActivityCreated runs.
     */
    private ViewHolder mVH;
    private static class ViewHolder{
        // ボタン
        private Button btn_language;
        private Button btn_display_sound;
        private Button btn_date_time;
        private Button btn_security;
        private Button btn_back;
    }

    /** リスナーのインターフェース */
    public interface OnSettingSystemListener{
        /** 言語をクリックしたときに呼ばれるメソッド */
        void onClickLanguage();
        /** ディスプレイ サウンドをクリックしたときに呼ばれるメソッド */
        void onClickDispSound();
        /** 日付 時刻をクリックしたときに呼ばれるメソッド */
        void onClickDateTime();
        /** セキュリティをクリックしたときに呼ばれるメソッド */
        void onClickSecurity();
        /** 戻るをクリックしたときに呼ばれるメソッド */
        void onClickBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_setting_system, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lookups go through the activity's view hierarchy, so they must run after
        // onCreateView has produced the layout, which is why they happen here and not earlier.
        initView();
    }

    /**
     * 画面部品をViewHolderクラスに設定し、
     * 各部品のリスナーを初期化する
     */
    private void initView() {
        // A fresh holder is built each time the activity is created, so the buttons are looked up
        // again after a rebuild.
        mVH = new ViewHolder();

        // ボタン
        mVH.btn_language = (Button) getActivity().findViewById(R.id.btn_language);
        mVH.btn_display_sound = (Button) getActivity().findViewById(R.id.btn_display_sound);
        mVH.btn_date_time = (Button) getActivity().findViewById(R.id.btn_date_time);
        mVH.btn_security = (Button) getActivity().findViewById(R.id.btn_security);
        mVH.btn_back = (Button) getActivity().findViewById(R.id.btn_back);

        // 最後に部品のリスナーを設定する
        initListener();
    }

    /** 各部品のリスナーを初期化する */
    private void initListener() {
        // 言語クリックのリスナー
        mVH.btn_language.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The null check runs at click time, so the listener can be attached later or
                // cleared with null without re-registering the button handlers.
                if(settingSystemListener!=null)
                    settingSystemListener.onClickLanguage();
            }
        });

        // ディスプレイ サウンドクリックのリスナー
        mVH.btn_display_sound.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(settingSystemListener!=null)
                    settingSystemListener.onClickDispSound();
            }
        });

        // 日付 時刻クリックのリスナー
        mVH.btn_date_time.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(settingSystemListener!=null)
                    settingSystemListener.onClickDateTime();
            }
        });

        // セキュリティクリックのリスナー
        mVH.btn_security.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(settingSystemListener!=null)
                    settingSystemListener.onClickSecurity();
            }
        });

        // 戻るクリックのリスナー
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(settingSystemListener!=null)
                    settingSystemListener.onClickBack();
            }
        });
    }

    // region Listener.

    /* 設定画面のリスナー. */
    private OnSettingSystemListener settingSystemListener;
    /** 設定画面のリスナーの設定を行う */
    public void setOnSettingSystemListener(OnSettingSystemListener listener) {
        // Replaces any earlier listener, and passing null stops all forwarding; the handlers pick
        // up the change on the next tap.
        settingSystemListener = listener;
    }

    // endregion
}
