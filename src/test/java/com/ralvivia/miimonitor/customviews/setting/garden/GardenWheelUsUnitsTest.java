package com.ralvivia.miimonitor.customviews.setting.garden;

import static org.junit.Assert.assertEquals;

import com.ralvivia.miimonitor.common.MyUnitConverter.AreaSize;
import com.ralvivia.miimonitor.common.MyUnitConverter.WireLength;

import org.junit.Test;

/**
 * The US-unit path of the garden wheels (R.bool.isUsaMeasureSystem is false in this build): the
 * mower keeps metres, the wheels show feet, so each choice they offer must come back unchanged
 * once stored and read again.
 */
public class GardenWheelUsUnitsTest {

    @Test
    public void everyUsWireLengthAndGardenSizeChoiceComesBackAfterBeingStoredInMetres() {
        for (int ft = WireLength.metreToFt(51); ft <= WireLength.metreToFt(999); ft += 10) {
            assertEquals(ft, WireLength.metreToFt(WireLength.ftToMetre(ft)));
        }
        for (int ft2 = AreaSize.metre2ToFt2(102); ft2 <= AreaSize.metre2ToFt2(3994); ft2 += 100) {
            assertEquals(ft2, AreaSize.metre2ToFt2(AreaSize.ft2ToMetre2(ft2)));
        }
    }
}
