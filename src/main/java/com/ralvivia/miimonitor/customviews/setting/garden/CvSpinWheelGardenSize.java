/*
 * Spin wheel for the garden area, with range, step and unit label chosen from the build domain and
 * the measure system. The constructors do not call initialize(), so the owner must call it. It
 * reads Garden.work_area, sets up the wheel through CvSpinWheel.init() and loads the stored value,
 * converted when needed. getValue() reverses that conversion for callers.
 */
package com.ralvivia.miimonitor.customviews.setting.garden;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.common.MyLanguage;
import com.ralvivia.miimonitor.common.MyUnitConverter;
import com.ralvivia.miimonitor.customviews.setting.CvSpinWheel;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

/**
 * Garden area wheel. The stored work_area is in m² and is shown in ft² when the US measure system
 * is set in the America domain.
 */
public class CvSpinWheelGardenSize extends CvSpinWheel {

    public void initialize() {
        int currentValue = MiimoCanPageTable.Garden.work_area.getVal();

        Context context = getContext();

        // Europe uses 100 to 4000 in steps of 100. America uses 102 to 3994, either as ft² with
        // both bounds converted and a step of 100, or in m² with a step of 1.
        if (MyFlavor.isEuropaDomain()) {
            init(context, 100, 4000, 100, "㎡");
        } else if (MyFlavor.isAmericaDomain()) {
            if (MyLanguage.isUsaMeasureSystem(context)) {
                init(context,
                        MyUnitConverter.AreaSize.metre2ToFt2(102),
                        MyUnitConverter.AreaSize.metre2ToFt2(3994),
                        100,
                        "ft²");
            } else {
                init(context, 102, 3994, 1, "m²");
            }

            // The dialog title is set only in the America domain.
            dialogTitle = context.getString(R.string.label_garden_size);
        }

        // The conversion applies only when the wheel was initialised in ft².
        if (MyFlavor.isAmericaDomain() && MyLanguage.isUsaMeasureSystem(context)) {
            setValue(MyUnitConverter.AreaSize.metre2ToFt2(currentValue));
        } else {
            // For example, in Europe or with metric units, a stored 500 is shown as 500 unchanged.
            setValue(currentValue);
        }
    }

    @Override
    public int getValue() {
        int val = super.getValue();
        // Uses the same domain and measure test as initialize(), so a wheel reading in ft² is
        // turned back into m² before it is returned.
        if (MyFlavor.isAmericaDomain() && MyLanguage.isUsaMeasureSystem(getContext())) {
            val = MyUnitConverter.AreaSize.ft2ToMetre2(val);
        }
        return val;
    }

    public CvSpinWheelGardenSize(Context context) {
        super(context);
    }

    public CvSpinWheelGardenSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CvSpinWheelGardenSize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CvSpinWheelGardenSize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
