/*
 * Shows the dealer demo speed as a choice between two radio buttons and converts between that
 * choice and the DealerSetting.demo_speed signal. init() inflates the layout and checks the first
 * button, then setData() applies the stored value. getPacket() returns the chosen value keyed by
 * that signal, ready for a caller to send.
 */
package com.ralvivia.miimonitor.customviews.setting.dealersetting;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.DealerSetting;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.SignalEnumInterface;

import java.util.HashMap;

public class CvDealerSettingSpeed extends LinearLayout {
    private RadioGroup radioGrSpeed;

    private void init() {
        inflate(getContext(), R.layout.customview_dealersetting_speed, this);
        initView();
        setData();
    }

    private void initView() {

        radioGrSpeed = findViewById(R.id.radio_gr_speed);

        // A default choice that setData() replaces straight away in init().
        radioGrSpeed.check(R.id.radio_speed1);
    }

    public void setData() {
        // A stored 0 selects the first button; any other value selects the second.
        radioGrSpeed.check(DealerSetting.demo_speed.val == 0 ? R.id.radio_speed1 : R.id.radio_speed2);
    }

    public HashMap<SignalEnumInterface, Integer> getPacket() {
        HashMap<SignalEnumInterface, Integer> map = new HashMap<>();
        map.put(DealerSetting.demo_speed, getSpeed());
        return map;
    }

    public int getSpeed() {
        // Returns 0 for the first button and 1 for anything else, including no button checked.
        return radioGrSpeed.getCheckedRadioButtonId() == R.id.radio_speed1 ? 0 : 1;
    }

    ////////////////////////////////
    //  constructor
    public CvDealerSettingSpeed(Context context) {
        super(context);
        init();
    }

    public CvDealerSettingSpeed(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvDealerSettingSpeed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CvDealerSettingSpeed(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
}
