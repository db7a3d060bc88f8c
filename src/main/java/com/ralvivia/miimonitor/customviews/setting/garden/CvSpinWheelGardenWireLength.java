/*
 * Spin wheel for the boundary wire length, with range, step and unit label chosen from the build
 * domain and the measure system. The constructors do not call initialize(), so the owner must call
 * it. It reads Garden.area_length, sets up the wheel through CvSpinWheel.init() and loads the
 * stored value, converted when needed. getValue() reverses that conversion, so callers receive
 * metres as stored.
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
 * Boundary wire length wheel. The stored area_length is in metres and is shown in feet when the US
 * measure system is set in the America domain.
 */
public class CvSpinWheelGardenWireLength extends CvSpinWheel {

    public void initialize() {
        int currentValue = MiimoCanPageTable.Garden.area_length.getVal();

        Context context = getContext();

        // Europe uses 50 to 1000 in steps of 10. America uses 51 to 999, either in feet with both
        // bounds converted and a step of 10, or in metres with a step of 1.
        if (MyFlavor.isEuropaDomain()) {
            init(context, 50, 1000, 10, "m");
        } else if (MyFlavor.isAmericaDomain()) {
            if (MyLanguage.isUsaMeasureSystem(context)) {
                init(context,
                        MyUnitConverter.WireLength.metreToFt(51),
                        MyUnitConverter.WireLength.metreToFt(999),
                        10,
                        "ft");
            } else {
                init(context, 51, 999, 1, "m");
            }

            // The dialog title is set only in the America domain.
            dialogTitle = context.getString(R.string.label_boundary_wire_length);
        }

        // The conversion applies only when the wheel was initialised in feet.
        if (MyFlavor.isAmericaDomain() && MyLanguage.isUsaMeasureSystem(context)) {
            setValue(MyUnitConverter.WireLength.metreToFt(currentValue));
        } else {
            // For example, in Europe or with metric units, a stored 200 is shown as 200 unchanged.
            setValue(currentValue);
        }
    }

    @Override
    public int getValue() {
        int val = super.getValue();
        // Uses the same domain and measure test as initialize(), so a wheel reading in feet is
        // turned back into metres before it is returned.
        if (MyFlavor.isAmericaDomain() && MyLanguage.isUsaMeasureSystem(getContext())) {
            val = MyUnitConverter.WireLength.ftToMetre(val);
        }
        return val;
    }

    public CvSpinWheelGardenWireLength(Context context) {
        super(context);
    }

    public CvSpinWheelGardenWireLength(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CvSpinWheelGardenWireLength(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CvSpinWheelGardenWireLength(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
