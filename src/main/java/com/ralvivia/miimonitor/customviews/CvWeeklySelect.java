/*
 * A row of seven checkboxes for picking days of the week, with labels showing short weekday names
 * in the device locale. The boxes are stored in a map keyed 1 to 7, and setChecks and getChecks
 * exchange state using the same keys. One shared listener enforces a minimum and a maximum number
 * of checked boxes by reverting any change that breaks a limit. All boxes start checked and the
 * limits default to 0 and 7, so nothing is reverted until the limits are narrowed.
 */
package com.ralvivia.miimonitor.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;

import java.util.Calendar;
import java.util.HashMap;

/**
 * <p>Week items</p>
 *
 */

public class CvWeeklySelect extends LinearLayout {
    private int mCheckMax = 7;
    private int mCheckMin = 0;

    private HashMap<Integer, CheckBox> chkList = new HashMap<>();
    /**
     * Runs after a box has already changed, so the count includes the new state. For example, with
     * max 3 and three boxes checked, checking a fourth gives a count of 4, which exceeds 3, so
     * that box is unchecked again. That re-enters this listener with b false and a count of 3.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            int checked = 0;
            for(Integer key : chkList.keySet()) {
                if(chkList.get(key).isChecked()) {
                    checked++;
                }
            }

            if(b) {
                if(checked > mCheckMax) {
                    compoundButton.setChecked(false);
                }
            } else {
                // With min 1 and only one box checked, unchecking it gives 0, which is below 1, so
                // the box is re-checked. The re-entry then sees b true and a count of 1.
                if(checked < mCheckMin) {
                    compoundButton.setChecked(true);
                }
            }
        }
    };

    public CvWeeklySelect(Context context) {
        super(context);
        init();
    }

    public CvWeeklySelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvWeeklySelect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CvWeeklySelect(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.customview_week_select, this);

        // Index 0 is a placeholder so the loop index maps directly to the map key. Key 1 holds
        // fsme_checkbox_7, and keys 2 to 7 hold fsme_checkbox_1 to fsme_checkbox_6.
        int[] lst = {0, R.id.fsme_checkbox_7, R.id.fsme_checkbox_1, R.id.fsme_checkbox_2, R.id.fsme_checkbox_3,
                R.id.fsme_checkbox_4, R.id.fsme_checkbox_5, R.id.fsme_checkbox_6};
        for (int i = 1; i <= 7; i++) {
            CheckBox chk = (CheckBox) findViewById(lst[i]);
            chkList.put(i, chk);
            // The listener is attached before the box is checked. It only counts boxes already in
            // the map, so during construction the count is at most i and stays within the default
            // maximum of 7.
            chk.setOnCheckedChangeListener(mOnCheckedChangeListener);
            chk.setChecked(true);
        }

        Calendar c = Calendar.getInstance();
        // Moves the calendar to Monday of the current week, so the labels start on Monday and
        // advance one day per TextView child. Children that are not TextViews are skipped and do
        // not use up a day.
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        TableRow tb = (TableRow) findViewById(R.id.cvWeekSelect_days);
        for (int i = 0; i < tb.getChildCount(); i++) {
            View ob = tb.getChildAt(i);
            if (ob instanceof TextView) {
                TextView txv = (TextView) ob;
                // The "E" pattern gives the abbreviated weekday name in the device locale.
                txv.setText(DateFormat.format("E", c));
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    public void setEnable(boolean value) {
        for (Integer key : chkList.keySet()) {
            chkList.get(key).setEnabled(value);
        }
    }

    /**
     * Keys that are missing from the map, or mapped to null, leave their box unchanged. Each
     * change passes through the shared listener, so any value that breaks the current limits is
     * reverted.
     */
    public void setChecks(HashMap<Integer, Boolean> map) {
        for (Integer key : chkList.keySet()) {
            CheckBox chk = chkList.get(key);
            Boolean chs = map.get(key);
            if (chs != null) {
                chk.setChecked(chs.booleanValue());
            }
        }
    }

    /**
     * Returns a new map containing every key from 1 to 7, so callers can modify it without
     * affecting the view.
     */
    public HashMap<Integer, Boolean> getChecks() {
        HashMap<Integer, Boolean> map = new HashMap<>();
        for (Integer key : chkList.keySet()) {
            map.put(key, chkList.get(key).isChecked());
        }
        return map;
    }

    /**
     * Set max checked items
     * @param max
     */
    public void setCheckMax(int max) {
        // Boxes that are already checked are not adjusted; the new limit is only checked on the
        // next change.
        mCheckMax = max;
    }

    /**
     * Set min checked items
     * @param min
     */
    public void setCheckMin(int min) {
        mCheckMin = min;
    }
}
