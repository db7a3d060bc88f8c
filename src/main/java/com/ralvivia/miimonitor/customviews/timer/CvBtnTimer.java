/*
 * Button that shows an hour and minute as HH:MM and opens a DialogTimer when tapped, seeded with
 * the current time and the title from setDialogTitle. When the dialog reports a set time, the
 * button updates its own text first. It then posts an OnSetTimer event carrying itself and the new
 * values on CustomViewBus, so listeners see the button already updated. The value before the last
 * change is kept so presetTime can switch back.
 */
package com.ralvivia.miimonitor.customviews.timer;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.dialog.DialogTimer;
import com.ralvivia.miimonitor.utility.UtilDialog;

public class CvBtnTimer extends AppCompatButton {

    private static final String FORMAT_TIME_HHMM = "%02d:%02d";
    private static final String TIMER = "timer";

    /**
     * Current time; mPreHour and mPreMin hold the value that was current before the last setTime.
     */
    private int mHour = 0;
    private int mMin = 0;
    private int mPreHour = 0;
    private int mPreMin = 0;
    private String title = "";

    public CvBtnTimer(final Context context) {
        super(context);
        init();
    }

    public CvBtnTimer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvBtnTimer(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                DialogTimer dialog = new DialogTimer();
                dialog.setTitle(title);
                dialog.setTimerValue(mHour, mMin);
                dialog.setOnClickDialogTimerListener(new DialogTimer.OnClickDialogTimerListener() {
                    @Override
                    public void onClickSet(int hour, int min) {
                        setTime(hour, min);
                        OnSetTimer.Builder builder = new OnSetTimer.Builder();
                        builder.setView(CvBtnTimer.this);
                        builder.setHour(hour);
                        builder.setMin(min);
                        CustomViewBus.get().post(builder.create());
                    }
                });

                // The context must be an AppCompatActivity, since the cast is needed to reach its
                // support fragment manager; any other context throws ClassCastException.
                UtilDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), dialog, TIMER);
            }
        });
    }

    /**
     * Each call shifts the current value into the previous slot before storing the new one; 7 and
     * 5 render as "07:05". Hour and minute are not range checked.
     */
    public void setTime(final int hour, final int min) {
        mPreHour = mHour;
        mPreMin = mMin;
        mHour = hour;
        mMin = min;
        setText(String.format(FORMAT_TIME_HHMM, hour, min));
    }

    /**
     * Swaps rather than undoes. After 00:00 then setTime(1, 30), presetTime shows 00:00 and stores
     * 01:30 as previous, so a second call brings 01:30 back.
     */
    public void presetTime() {
        setTime(mPreHour, mPreMin);
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMin;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public boolean isZeroTime() {
        return mHour == 0 && mMin == 0;
    }


    /**
     * Event posted after a dialog set; view tells listeners which button fired it when several
     * share the bus.
     */
    public static class OnSetTimer {
        public CvBtnTimer view;
        public int hour = 0;
        public int min = 0;

        public static class Builder {
            private OnSetTimer event;

            public Builder() {
                event = new OnSetTimer();
            }

            /**
             * Returns the same instance the setters fill, so setters called after create still
             * change it.
             */
            public OnSetTimer create() {
                return event;
            }

            public void setView(CvBtnTimer v) {
                event.view = v;
            }

            public void setHour(int hour) {
                event.hour = hour;
            }

            public void setMin(int min) {
                event.min = min;
            }
        }
    }
}
