/*
 * Asks for the current PIN before the security settings can be changed. Only a correct PIN lets
 * the user continue. onActivityCreated builds a static ViewHolder from the activity, and the
 * holder finds the PIN field and both buttons and attaches their click handlers. It then receives
 * a copy of the outside listener. Pressing set first checks that the input has the right format
 * and then compares it with the PIN stored in MiimoCanPageTable.SystemSetting. On a match it calls
 * onClickSet, and otherwise it shows an error dialog.
 */
package com.ralvivia.miimonitor.fragment.settings.system;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.utility.UtilDialog;

/**
 * セキュリティで設定前に入力するPinCodeを入力する画面 Fragment.
 */
public class FragmentSettingSystemCheckPin extends Fragment {

    private ViewHolder mVH;
    /**
     * Kept here until onActivityCreated copies it into the ViewHolder, which is the copy the
     * button handlers read.
     */
    private OnClickSecurityListener onClickSecurityListener;
    /** リスナーのインターフェース */
    public interface OnClickSecurityListener{
        /** 設定をクリックしたときに呼ばれるメソッド */
        void onClickSet();
        /** 戻るをクリックしたときに呼ばれるメソッド */
        void onClickBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_system_checkpin, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mVH = new ViewHolder(getActivity());
        // The listener is copied only once, here. setOnClickSecurityListener must therefore be
        // called before the activity is created, because a later call changes only the fragment's
        // field and the buttons keep the old value.
        mVH.setOnClickSecurityListener(this.onClickSecurityListener);
    }

    public void setOnClickSecurityListener(OnClickSecurityListener onClickSecurityListener) {
        this.onClickSecurityListener = onClickSecurityListener;
    }

    /**
     * Being static, it keeps no reference to the fragment and reaches views and strings only
     * through the activity passed in.
     */
    private static class ViewHolder {

        private EditText edit_pin_code;
        private Button btn_set;
        private Button btn_back;
        private OnClickSecurityListener onClickSecurityListener;
        private Activity mActivity;

        /**
         * 画面部品をViewHolderクラスに設定し、
         * 各部品のリスナーを初期化する
         */
        public ViewHolder(Activity activity) {
            this.mActivity =activity;

            // 部品にID割り当て.
            edit_pin_code = (EditText) mActivity.findViewById(R.id.edit_pin_code);
            btn_set = (Button) mActivity.findViewById(R.id.f_ssc_btn_set);
            btn_back = (Button) mActivity.findViewById(R.id.btn_back);

            // ↓ リスナーの設定 ↓ ----------------------------------------------------------
            // 設定ボタン押下時、入力された数値に問題がなければ、外からリスナーのonClickSet()を呼ぶ
            btn_set.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String pinCode = edit_pin_code.getText().toString();
                    // Two checks must both pass. For example "0123" passes the four-digit format
                    // check and then has to equal getPin() exactly, while "123" fails at once and
                    // shows err_msg_pin_code. TextUtils.equals compares by content.
                    if (UtilSettingSystem.checkPinCode(pinCode)
                            && TextUtils.equals(pinCode, MiimoCanPageTable.SystemSetting.getPin())) {
                        if (onClickSecurityListener != null){
                            onClickSecurityListener.onClickSet();
                        }
                    } else {
                        UtilDialog.showErrorDialog(mActivity, mActivity.getString(R.string.err_msg_pin_code));
                    }
                }
            });

            // 戻るボタン押下時、外からリスナーのonClickBack()を呼ぶ
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Going back does not check the PIN field at all.
                    if (onClickSecurityListener != null){
                        onClickSecurityListener.onClickBack();
                    }
                }
            });

            // ↑-----------------------------------------------------------------------------
        }

        /** 外側にリスナーを通知するのに利用できるようにリスナーを公開する */
        public void setOnClickSecurityListener(OnClickSecurityListener onClickSecurityListener) {
            this.onClickSecurityListener = onClickSecurityListener;
        }
    }
}
