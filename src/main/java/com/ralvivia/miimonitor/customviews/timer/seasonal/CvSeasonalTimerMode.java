/*
 * Radio group that selects the seasonal timer mode, preselected from the mode stored in
 * MiimoCanPageTable. The Mode enum links each SeasonMode to its radio button. createBuilder turns
 * the current choice into values for a MiimoCanManager.Builder, or returns null when this view has
 * nothing to send.
 */
package com.ralvivia.miimonitor.customviews.timer.seasonal;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

public class CvSeasonalTimerMode extends LinearLayout{

    private RadioGroup radioGroupMode;

    private void init() {
        inflate(getContext(), R.layout.customview_seasonal_mode, this);
        radioGroupMode = (RadioGroup) findViewById(R.id.cv_semo_radioGroup_mode);

        // The radio whose mode matches the stored one is checked; if none matches, the group stays
        // unchecked.
        MiimoCanPageTable.Seasonal.SeasonMode mode = MiimoCanPageTable.Seasonal.getSeasonalMode();
        for(Mode m : Mode.values()){
            if(m.mode == mode){
                radioGroupMode.check(m.radioId);
            }
        }
    }

    @Nullable
    public MiimoCanPageTable.Seasonal.SeasonMode getMode(){
        // The group returns -1 when nothing is checked, which matches no Mode, so the method
        // returns null.
        int radioId = radioGroupMode.getCheckedRadioButtonId();
        for(Mode m : Mode.values()){
            if(m.radioId == radioId){
                return m.mode;
            }
        }
        return null;
    }

    /**
     * AUTO writes only the mode. DEACTIVE sets each of months 1 to 12 to 100 and then writes the
     * mode. MANUAL returns null, as does an unchecked group, so callers must handle null.
     */
    public MiimoCanManager.Builder createBuilder(){
        MiimoCanManager.Builder builder = new MiimoCanManager.Builder();

        MiimoCanPageTable.Seasonal.SeasonMode mode = getMode();
        if(mode == null){
            return null;
        }
        switch (mode){
            case AUTO:{
                builder.put(MiimoCanPageTable.Seasonal.seasonal_timer_set, MiimoCanPageTable.Seasonal.SeasonMode.AUTO.val);
            }break;
            case DEACTIVE:{
                // Month numbers are 1-based here, from getFromMonth(1) to getFromMonth(12).
                for(int i=1; i<=12; i++){
                    builder.put(MiimoCanPageTable.Seasonal.getFromMonth(i), 100);
                }
                builder.put(MiimoCanPageTable.Seasonal.seasonal_timer_set, MiimoCanPageTable.Seasonal.SeasonMode.DEACTIVE.val);
            }break;
            case MANUAL:{
                builder = null;
            }break;
        }

        return builder;
    }

    public CvSeasonalTimerMode(Context context) {
        super(context);
        init();
    }

    public CvSeasonalTimerMode(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvSeasonalTimerMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CvSeasonalTimerMode(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * Each constant pairs a stored SeasonMode with the radio id that shows it; init and getMode
     * both search this table.
     */
    public enum Mode{
        AUTO(MiimoCanPageTable.Seasonal.SeasonMode.AUTO, R.id.cv_semo_radio_auto),
        MANUAL(MiimoCanPageTable.Seasonal.SeasonMode.MANUAL, R.id.cv_semo_radio_manual),
        DEACTIVE(MiimoCanPageTable.Seasonal.SeasonMode.DEACTIVE, R.id.cv_semo_radio_deactive);

        MiimoCanPageTable.Seasonal.SeasonMode mode;
        int radioId;

        Mode(MiimoCanPageTable.Seasonal.SeasonMode mode, int radioId){
            this.mode = mode;
            this.radioId = radioId;
        }
    }

}
