/*
 * Edits the quiet-timer settings: an enable switch, low or normal blade speed, a wheel speed
 * picked from spinner labels 1 to 5, and start and stop times. ViewHolder fills the controls from
 * the current QuietTimer values, dims and disables them while the switch is off, and on send
 * builds, saves and posts a 0xd2 request holding all seven fields. The fragment registers
 * ViewHolder on CustomViewBus between onResume and onPause, so it gets timer-set events and can
 * reject equal start and stop times. Ok and back are passed to the host through
 * OnClickScheduleQuietListener.
 */
package com.ralvivia.miimonitor.fragment.timer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.customviews.CvSwitch;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.timer.CvBtnTimer;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.QuietTimer;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class FragmentScheduleQuiet extends Fragment {
    /**
     * Created in onActivityCreated, which the fragment lifecycle runs before onResume registers it
     * on the bus.
     */
    ViewHolder mVH;

    private OnClickScheduleQuietListener scheduleQuietListener;

    public FragmentScheduleQuiet() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule_quiet, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomViewBus.get().register(mVH);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the same instance registered in onResume, so the pairs stay balanced across
        // pause and resume cycles.
        CustomViewBus.get().unregister(mVH);
    }

    private void initView() {
        mVH = new ViewHolder(getActivity());
        mVH.btn_ok.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
            @Override
            public void onSend() {
                mVH.sender();
            }
        });
        mVH.btn_ok.setOnAfterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scheduleQuietListener != null) {
                    scheduleQuietListener.onClickOk();
                }
            }
        });
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scheduleQuietListener != null) {
                    scheduleQuietListener.onClickBack();
                }
            }
        });
    }

    public void setOnClickScheduleQuietListener(OnClickScheduleQuietListener l) {
        scheduleQuietListener = l;
    }

    public interface OnClickScheduleQuietListener {
        void onClickOk();

        void onClickBack();
    }

    private static class ViewHolder {
        private RadioButton radioLow;
        private RadioButton radioNormal;
        private Spinner spinWheel;
        private TextView textBladeSpeed;
        private TextView textWheelSpeed;
        private TextView textWheelSpeedRange;
        private CvSwitch chkQuietTimer;
        private TextView textStartTimer;
        private TextView textStopTimer;
        private TextView textTimer;
        private CvBtnTimer btnStartTimer;
        private CvBtnTimer btnStopTimer;
        private CvButtonEnableD3 btn_ok;
        private Button btn_back;
        private Activity activity;

        public ViewHolder(Activity act) {
            activity = act;
            initView();
        }

        /**
         * findView must run first because every later step uses its fields, and initSpinner must
         * run before setData so that setSelection has items to select.
         */
        private void initView() {
            findView();
            initSpinner();
            initListener();
            setData();

            btnStartTimer.setDialogTitle(activity.getString(R.string.label_start_timer));
            btnStopTimer.setDialogTitle(activity.getString(R.string.label_stop_timer));
        }

        private void findView() {
            chkQuietTimer = (CvSwitch) activity.findViewById(R.id.check_quiet_timer);
            radioLow = (RadioButton) activity.findViewById(R.id.radio_row);
            radioNormal = (RadioButton) activity.findViewById(R.id.radio_normal);
            spinWheel = (Spinner) activity.findViewById(R.id.spin_wheel_speed);
            btnStartTimer = (CvBtnTimer) activity.findViewById(R.id.fsq_btn_start_timer);
            btnStopTimer = (CvBtnTimer) activity.findViewById(R.id.fsq_btn_stop_timer);
            btn_ok = (CvButtonEnableD3) activity.findViewById(R.id.f_scq_cv_ok);
            btn_back = (Button) activity.findViewById(R.id.btn_back);
            textBladeSpeed = (TextView) activity.findViewById(R.id.text_blade_speed);
            textWheelSpeed = (TextView) activity.findViewById(R.id.text_wheel_speed);
            textWheelSpeedRange = (TextView) activity.findViewById(R.id.text_wheel_speed_range);
            textTimer = (TextView) activity.findViewById(R.id.text_timer);
            textStartTimer = (TextView) activity.findViewById(R.id.text_start_timer);
            textStopTimer = (TextView) activity.findViewById(R.id.text_stop_timer);
        }

        public void setData() {
            radioLow.setChecked(QuietTimer.quiet_blade.val == 1); // 0 = Normal 1 = Low
            radioNormal.setChecked(QuietTimer.quiet_blade.val == 0); // 0 = Normal 1 = Low
            // The spinner runs in reverse: position = 4 - speed, so speed 4 selects position 0
            // (label "1") and speed 0 selects position 4 (label "5"). quiet_speed is expected to
            // be within 0..4.
            spinWheel.setSelection(4 - QuietTimer.quiet_speed.val);
            int stm = QuietTimer.quiet_sta_h.val;
            int sts = QuietTimer.quiet_sta_m.val;
            int etm = QuietTimer.quiet_end_h.val;
            int ets = QuietTimer.quiet_end_m.val;
            btnStartTimer.setTime(stm, sts);
            btnStopTimer.setTime(etm, ets);
            boolean enable = QuietTimer.getEnable();
            chkQuietTimer.setChecked(enable);
            // Calling setEnabledView directly keeps the controls in step with the switch whether
            // or not setChecked fires its listener.
            setEnabledView(enable);
        }

        /**
         * All seven fields are written on each send, so unchanged values, and values in disabled
         * controls, are sent as they stand.
         */
        public void sender() {
            MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
            builder.put(QuietTimer.quiet_enable, getEnable());
            builder.put(QuietTimer.quiet_blade, getBladeSpeed());
            builder.put(QuietTimer.quiet_speed, getWheelSpeed());
            builder.put(QuietTimer.quiet_sta_h, btnStartTimer.getHour());
            builder.put(QuietTimer.quiet_sta_m, btnStartTimer.getMinute());
            builder.put(QuietTimer.quiet_end_h, btnStopTimer.getHour());
            builder.put(QuietTimer.quiet_end_m, btnStopTimer.getMinute());
            builder.save();
            MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
        }

        private int getEnable() {
            return chkQuietTimer.isChecked() ? 1 : 0;
        }

        private int getBladeSpeed() {
            int ret = 0;
            // If neither radio is checked, the result stays 0, the normal speed.
            if (radioLow.isChecked()) ret = 1;
            else if (radioNormal.isChecked()) ret = 0;
            return ret;
        }

        private int getWheelSpeed() {
            // This reverses the setData mapping: position 0 gives 4 and position 4 gives 0.
            return 4 - spinWheel.getSelectedItemPosition();
        }

        /**
         * Only the enabled state and text colours change; the values stay in place and are still
         * read by sender.
         */
        private void setEnabledView(boolean isEnabled) {
            int colorId = isEnabled ? R.color.common_txt : R.color.common_invalid4;
            int colorValue = ContextCompat.getColor(activity, colorId);
            btnStartTimer.setEnabled(isEnabled);
            btnStopTimer.setEnabled(isEnabled);
            radioLow.setEnabled(isEnabled);
            radioNormal.setEnabled(isEnabled);
            spinWheel.setEnabled(isEnabled);
            radioLow.setTextColor(colorValue);
            radioNormal.setTextColor(colorValue);
            textBladeSpeed.setTextColor(colorValue);
            textWheelSpeed.setTextColor(colorValue);
            textWheelSpeedRange.setTextColor(colorValue);
            textTimer.setTextColor(colorValue);
            textStartTimer.setTextColor(colorValue);
            textStopTimer.setTextColor(colorValue);
        }

        private void initSpinner() {
            List<String> data = new ArrayList<>();
            // Labels "1" to "5" fill positions 0 to 4, which the 4 - x mappings depend on.
            for (int i = 1; i <= 5; i++) {
                data.add(String.valueOf(i));
            }
            ArrayAdapter<String> ad = new ArrayAdapter<>(activity, R.layout.spinner, data.toArray(new String[data.size()]));
            ad.setDropDownViewResource(R.layout.custom_list_item);
            spinWheel.setAdapter(ad);
        }

        private void initListener() {
            radioLow.setOnCheckedChangeListener(checkedChangeBladeListener);
            radioNormal.setOnCheckedChangeListener(checkedChangeBladeListener);
            chkQuietTimer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                    setEnabledView(isCheck);
                }
            });
        }

        /**
         * Both radios share this listener to keep exactly one checked. Checking Low unchecks
         * Normal, and Normal's unchecked event returns at the first line, so the calls do not
         * loop.
         */
        private CompoundButton.OnCheckedChangeListener checkedChangeBladeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                int id = buttonView.getId();
                radioLow.setChecked(id == R.id.radio_row);
                radioNormal.setChecked(id == R.id.radio_normal);
            }
        };

        @Subscribe
        public void onSetTimer(CvBtnTimer.OnSetTimer event) {
            // Compares both buttons after either one changes, using the hour and minute from each.
            boolean isEqualTime = (btnStartTimer.getHour() == btnStopTimer.getHour() &&
                    btnStartTimer.getMinute() == btnStopTimer.getMinute());
            // Equal times are allowed only when isZeroTime reports true for the start button. For
            // example, 10:30 to 10:30 is rejected, so the changed button's presetTime is called
            // and an error toast is shown.
            boolean isNotSet = isEqualTime && !btnStartTimer.isZeroTime();
            if (isNotSet) {
                event.view.presetTime();
                Toast.makeText(activity, activity.getString(R.string.msg_error_invalid_timer), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
