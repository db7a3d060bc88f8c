/*
 * Shows the device's four-digit PIN and the accessory power switch, and sends any changes.
 * initView builds the ViewHolder and attaches the listeners. It then fills the PIN field from the
 * four digit fields stored in MiimoCanPageTable.SystemSetting. When the set button is pressed, its
 * before-check validates the field and shows an error dialog if the check fails. Its send step
 * splits the number into digits, adds the switch state, saves the builder and posts a 0xd2 request
 * on MiimoBus. The after-listener and the back button forward to the outside listener.
 */
package com.ralvivia.miimonitor.fragment.settings.system;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.customviews.CvSwitch;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.SystemSetting;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.utility.UtilDialog;

import java.util.ArrayList;

/**
 * 設定 システム セキュリティ画面 Fragment.
 */
public class FragmentSettingSystemSecurity extends Fragment {

    /**
     * The text initView puts into the PIN field first; the four stored digits then replace it in
     * the same method.
     */
    private String mPinCode = "";
    private ViewHolder mVH;
    private OnClickSecurityListener securityListener;
    /** リスナーのインターフェース */
    public interface OnClickSecurityListener{
        void onClickSet();
        void onClickBack();
    }
    /** 画面部品を保持するクラス */
    private class ViewHolder {

        private CvButtonEnableD3 btn_set;
        private Button btn_back;
        private EditText edit_pin_code;
        private CvSwitch switchAcc;

        /**
         * Uses the fragment's getActivity, so it can only be built once the fragment is attached
         * and its layout is in place, as in initView.
         */
        public ViewHolder() {
            // 部品にID割り当て.
            edit_pin_code = (EditText) getActivity().findViewById(R.id.edit_pin_code);
            btn_set = (CvButtonEnableD3) getActivity().findViewById(R.id.f_sss_btn_set);
            btn_back = (Button) getActivity().findViewById(R.id.btn_back);
            switchAcc = (CvSwitch) getActivity().findViewById(R.id.f_sss_cvSwitch);

            // アクセサリ電源のON/OFFの初期化
            Boolean on = MiimoCanPageTable.SystemSetting.system_is_accessory_power_supply.is();
            if (on != null) {
                switchAcc.setChecked(on);
            }

            // アメリカ以外なら ON/OFFボタンは表示しない
            switchAcc.setVisibility(MyFlavor.isAmericaDomain() ? View.VISIBLE : View.GONE);
        }
        /**
         * Converted to the device's 1/0 form for the builder.
         */
        private int getDatAcc(){
            return switchAcc.isChecked() ? 1 : 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_system_security, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /** Viewを初期化して、4桁のPINcodeを画面に表示 */
    private void initView() {
        mVH = new ViewHolder();
        // PINを画面に表示
        mVH.edit_pin_code.setText(mPinCode);
        initListener();

        // system_pincode_4 holds the most significant digit and system_pincode_1 the least.
        int num4 = MiimoCanPageTable.SystemSetting.system_pincode_4.getVal();
        int num3 = MiimoCanPageTable.SystemSetting.system_pincode_3.getVal();
        int num2 = MiimoCanPageTable.SystemSetting.system_pincode_2.getVal();
        int num1 = MiimoCanPageTable.SystemSetting.system_pincode_1.getVal();
        // The leading empty string makes Java join the digits as text instead of adding them up,
        // so the values 0, 1, 2, 3 show as "0123" and not as 6.
        mVH.edit_pin_code.setText("" + num4 + "" + num3 + "" + num2 + "" + num1);

    }

    /** 設定ボタンのリスナーを初期化 */
    private void initListener() {

        // 設定ボタンクリック前リスナー
        mVH.btn_set.setOnClickListenerBefore(new CvButtonEnableD3.OnClickListenerBefore() {
            @Override
            public boolean isBeforeCheck() {
                // Only the format is checked here, four digits. On failure the error dialog
                // appears and false is returned to the button.
                boolean isSuccess = UtilSettingSystem.checkPinCode(mVH.edit_pin_code.getText().toString());
                if (!isSuccess) {
                    UtilDialog.showErrorDialog(getActivity(), getString(R.string.err_msg_pin_code));
                }
                return isSuccess;
            }
        });
        // cv設定ボタンクリックリスナー
        mVH.btn_set.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
            @Override
            public void onSend() {
                // PINを送信
                MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                // The parse drops leading zeros, but the divisions below still give the right
                // digits. "0123" becomes 123 and is sent as pincode_1=3, _2=2, _3=1, _4=0; "1234"
                // is sent as 4, 3, 2, 1.
                int pin = Integer.valueOf(mVH.edit_pin_code.getText().toString());
                builder.put(SystemSetting.system_pincode_1, (pin % 10));
                builder.put(SystemSetting.system_pincode_2, (pin / 10 % 10));
                builder.put(SystemSetting.system_pincode_3, (pin / 100 % 10));
                builder.put(SystemSetting.system_pincode_4, (pin / 1000 % 10));
                builder.put(SystemSetting.system_is_accessory_power_supply, mVH.getDatAcc());
                // The values are saved through the builder before the request is created from the
                // same builder and posted.
                builder.save();
                ArrayList<MiimoRequest> event = MiimoRequest.request0xd2(builder.create());
                MiimoBus.get().post(event);
            }
        });
        mVH.btn_set.setOnAfterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(securityListener!=null)
                    securityListener.onClickSet();
            }
        });

        // 戻るボタンクリックリスナー
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(securityListener!=null)
                    securityListener.onClickBack();
            }
        });

    }

    /**
     * Only takes effect if called before initView runs, which reads mPinCode.
     */
    public void setPinCode(String pinCode) {
        this.mPinCode = pinCode;
    }

    public void setOnClickSecurityListener(OnClickSecurityListener listener) {
        this.securityListener = listener;
    }
}
