/*
 * Sets the device's date and time and its summer time flag. The values come either from the
 * phone's clock or from fields the user fills in. initView builds the ViewHolder and reselects the
 * input mode saved in shared preferences. It fills the hour and minute spinners with preset values
 * and then attaches the listeners. When the set button sends, the chosen values are converted to
 * the device's field format and put into a MiimoCanManager.Builder. The builder is saved and
 * posted as a 0xd2 request on MiimoBus. The chosen mode is saved for the next visit, and the
 * button's after-listener forwards onClickSet to the outside listener.
 */
package com.ralvivia.miimonitor.fragment.settings.system;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.customviews.CvSwitch;
import com.ralvivia.miimonitor.customviews.setting.CvSpinnersDate;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.SystemSetting;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 設定 システム 日付 時刻 画面 Fragment.
 */
public class FragmentSettingSystemDatetime extends Fragment {

    private ViewHolder mVH;
    private OnClickDatetimeListener datetimeListener;
    /** 画面部品を保持するクラス */
    private class ViewHolder {

        private RadioGroup radio_gr_time;
        private Spinner spin_hour;
        private Spinner spin_minute;
        private CvSpinnersDate cvSpinnersDate;
        private CvButtonEnableD3 btn_set;
        private Button btn_back;
        private RadioButton radioAndroidDate;
        private RadioButton radioInputDate;
        private CvSwitch switchSummerTime;

        public ViewHolder(Activity activity) {
            // region - 部品にID割り当て -----------------------------------------------------
            radio_gr_time = (RadioGroup) activity.findViewById(R.id.radio_gr_time);
            spin_hour = (Spinner) activity.findViewById(R.id.spin_hour);
            spin_minute = (Spinner) activity.findViewById(R.id.spin_minute);
            cvSpinnersDate = (CvSpinnersDate) activity.findViewById(R.id.f_ssd_spinnerDate);
            btn_set = (CvButtonEnableD3) activity.findViewById(R.id.f_ssd_cv_ok);
            btn_back = (Button) activity.findViewById(R.id.btn_back);
            radioAndroidDate = (RadioButton) activity.findViewById(R.id.radio_smartphone);
            radioInputDate = (RadioButton) activity.findViewById(R.id.radio_input_time);
            switchSummerTime = (CvSwitch) activity.findViewById(R.id.f_ssd_cvSwitch);

            // サマータイムのON/OFFの初期化
            Boolean summerTime = MiimoCanPageTable.SystemSetting.system_is_summer_time.is();
            if (summerTime != null) {
                switchSummerTime.setChecked(summerTime);
            }

            // アメリカ以外なら ON/OFFボタンは表示しない
            switchSummerTime.setVisibility(MyFlavor.isAmericaDomain() ? View.VISIBLE : View.GONE);
        }

        /**
         * The device field takes 1 for on and 0 for off, not a boolean.
         */
        public Integer getSummerTime() {
            return switchSummerTime.isChecked() ? 1 : 0;
        }
    }
    /** リスナーのインターフェース */
    public interface OnClickDatetimeListener{
        void onClickSet();
        void onClickBack();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_system_datetime, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * 画面部品をViewHolderクラスに設定し、
     * 日付ボタンの状態を選択状態にする.
     * 各部品のリスナーを初期化する
     */
    private void initView() {
        mVH = new ViewHolder(getActivity());

        // 前回入力されていた日付ボタンの状態を選択状態にする
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The same key is written in onSend. The default false selects the smartphone-time radio
        // the first time the screen is opened.
        boolean flag = pref.getBoolean("PREFKEY_IS_MANUAL_DATE_SETTING", false);
        mVH.radio_gr_time.check(flag ? R.id.radio_input_time : R.id.radio_smartphone);

        initSpinner();
        initListener();
    }

    private void initSpinner() {
        // The current time is used only to preselect the spinners and is not sent from here.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // region - Hour -----------------------------------------------------------------
        ArrayList<String> hourArrayList = new ArrayList<>();
        int hourSelectionIndex = 0;
        int count = 0;
        // The list starts at 0 and steps by 1, so the selected index equals the value: at 14:05
        // the hour index is 14 and the minute index is 5, and count always equals i.
        for (int i = 0; i <= 23; i++) {
            hourArrayList.add(String.valueOf(i));
            if (hour == i) {
                hourSelectionIndex = count;
            }
            count++;
        }
        // R.layout.spinner draws the closed spinner and custom_list_item draws each drop-down row.
        ArrayAdapter<String> spinnerHourArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner, hourArrayList);
        spinnerHourArrayAdapter.setDropDownViewResource(R.layout.custom_list_item);
        mVH.spin_hour.setAdapter(spinnerHourArrayAdapter);
        mVH.spin_hour.setSelection(hourSelectionIndex);
        // endregion

        //region - Minute -----------------------------------------------------------------
        ArrayList<String> minuteArrayList = new ArrayList<>();
        int minuteSelectionIndex = 0;
        count = 0;
        for (int j = 0; j <= 59; j++) {
            minuteArrayList.add(String.valueOf(j));
            if (minute == j) {
                minuteSelectionIndex = count;
            }
            count++;
        }
        ArrayAdapter<String> spinnerMinuteArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner, minuteArrayList);
        spinnerMinuteArrayAdapter.setDropDownViewResource(R.layout.custom_list_item);
        mVH.spin_minute.setAdapter(spinnerMinuteArrayAdapter);
        mVH.spin_minute.setSelection(minuteSelectionIndex);
        //endregion

    }

    private void initListener() {

        // 設定ボタンクリックリスナー
        mVH.btn_set.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
            @Override
            public void onSend() {
                MiimoCanManager.Builder builder = new MiimoCanManager.Builder();

                // 時間と日付の設定(数値変換やビット・バイトの変換)
                if (mVH.radioAndroidDate.isChecked()) {
                    final Calendar calendar = Calendar.getInstance(Locale.getDefault());
                    // Javaのtime API → MIIMO ビット・バイト設定
                    builder.put(SystemSetting.system_year, calendar.get(Calendar.YEAR) - 2000);
                    builder.put(SystemSetting.system_month, calendar.get(Calendar.MONTH) + 1); // 月はゼロ始まり
                    builder.put(SystemSetting.system_day, calendar.get(Calendar.DAY_OF_MONTH));
                    builder.put(SystemSetting.system_hour, calendar.get(Calendar.HOUR_OF_DAY));
                    builder.put(SystemSetting.system_minute, calendar.get(Calendar.MINUTE));
                } else {
                    final Calendar calendar = Calendar.getInstance();
                    // Only year, month and day are taken from the date widget; the hour and minute
                    // come from the spinners below.
                    calendar.setTime(mVH.cvSpinnersDate.getDate());
                    // Javaのtime API → MIIMO ビット・バイト設定
                    builder.put(SystemSetting.system_year, calendar.get(Calendar.YEAR) - 2000);
                    builder.put(SystemSetting.system_month, calendar.get(Calendar.MONTH) + 1); // 月はゼロ始まり
                    builder.put(SystemSetting.system_day, calendar.get(Calendar.DAY_OF_MONTH));
                    // The spinner items are the decimal strings built in initSpinner, so parsing
                    // gives 0–23 for the hour and 0–59 for the minute.
                    builder.put(SystemSetting.system_hour, Integer.valueOf((String) mVH.spin_hour.getSelectedItem()));
                    builder.put(SystemSetting.system_minute, Integer.valueOf((String) mVH.spin_minute.getSelectedItem()));
                }

                // サマータイムの設定
                builder.put(SystemSetting.system_is_summer_time, mVH.getSummerTime());

                // 設定値の保存と送信.
                builder.save();
                ArrayList<MiimoRequest> event = MiimoRequest.request0xd2(builder.create());
                MiimoBus.get().post(event);

                // 日付入力方法の保存.
                SharedPreferences pref;
                pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = pref.edit();
                // Records whether manual input was used, so initView can reselect that radio
                // button when the screen next opens.
                editor.putBoolean("PREFKEY_IS_MANUAL_DATE_SETTING", mVH.radioInputDate.isChecked());
                editor.apply();
            }
        });
        // This is kept apart from onSend: sending writes the settings, and this handler only
        // forwards onClickSet to the outside listener, if one is set.
        mVH.btn_set.setOnAfterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(datetimeListener !=null)
                    datetimeListener.onClickSet();
            }
        });

        // 戻るクリックリスナー
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(datetimeListener !=null)
                    datetimeListener.onClickBack();
            }
        });

    }

    /** 外側にリスナーを通知するのに利用できるようにリスナーを公開する */
    public void setOnClickDatetimeListener(OnClickDatetimeListener listener) {
        this.datetimeListener = listener;
    }

}
