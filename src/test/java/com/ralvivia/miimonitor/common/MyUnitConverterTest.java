/*
 * Pins each converter's rounding rule with one small value per direction.
 */
package com.ralvivia.miimonitor.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The metric/US conversions the settings screens show and write, with their rounding rules. */
public class MyUnitConverterTest {

    @Test
    public void areaTruncatesToSquareMetresAndRoundsToHundredsOfSquareFeet() {
        // 100 ft² is about 9.29 m², truncated to 9.
        assertEquals(9, MyUnitConverter.AreaSize.ft2ToMetre2(100));
        assertEquals(100, MyUnitConverter.AreaSize.metre2ToFt2(10));
        // 100 m² is about 1076 ft² and rounds to 1100; 10 m² is about 107.6 ft² and rounds to 100.
        assertEquals(1100, MyUnitConverter.AreaSize.metre2ToFt2(100));
    }

    @Test
    public void passageRoundsToTens() {
        // 10 in is 25.4 cm, rounded to 30; 100 cm is about 39.4 in, rounded to 40.
        assertEquals(30, MyUnitConverter.SetupWizardPassage.inchToCm(10));
        assertEquals(40, MyUnitConverter.SetupWizardPassage.cmToInch(100));
    }

    @Test
    public void wireOverlapTruncatesCentimetresAndRoundsInches() {
        // 10 in is 25.4 cm, truncated to 25; 10 cm is about 3.94 in, rounded to 4.
        assertEquals(25, MyUnitConverter.WireOverlap.inchToCm(10));
        assertEquals(4, MyUnitConverter.WireOverlap.cmToInch(10));
    }

    @Test
    public void cuttingHeightKeepsOneDecimalInch() {
        assertEquals(25, MyUnitConverter.CuttingHeight.inchToMm(1));
        assertEquals(1.0, MyUnitConverter.CuttingHeight.mmToInch(25), 1e-9);
        // 60 mm is about 2.362 in, kept to one decimal as 2.4.
        assertEquals(2.4, MyUnitConverter.CuttingHeight.mmToInch(60), 1e-9);
    }

    @Test
    public void wireLengthTruncatesMetresAndRoundsFeetToTens() {
        // 100 ft is 30.48 m, truncated to 30; 100 m is about 328.1 ft, rounded to 330.
        assertEquals(30, MyUnitConverter.WireLength.ftToMetre(100));
        assertEquals(330, MyUnitConverter.WireLength.metreToFt(100));
    }

    @Test
    public void lengthUnitsConvertThroughMetres() {
        assertEquals(1.0, LengthUnit.INCH.toFeet(12), 1e-9);
        assertEquals(12.0, LengthUnit.FEET.toInch(1), 1e-9);
        assertEquals(0.3048, LengthUnit.FEET.toMetre(1), 1e-12);
    }
}
