/*
 * Groups the unit conversions used by individual settings, each with its own rounding. Some round
 * to tens or hundreds through MyMath, others truncate with an int cast.
 */
package com.ralvivia.miimonitor.common;

public class MyUnitConverter
{
    public static class AreaSize
    {
        public static int ft2ToMetre2(double ft2)
        {
            return (int) AreaUnit.SQUARE_FEET.toSquareMetre(ft2);
        }

        public static int metre2ToFt2(double metre2)
        {
            // Rounds to the nearest 100 ft²: 100 m² ≈ 1076.4 ft² becomes 1100.
            return (int) MyMath.round(AreaUnit.SQUARE_METRE.toSquareFeet(metre2), 2);
        }
    }

    public static class SetupWizardPassage
    {
        public static int inchToCm(double inch)
        {
            // Rounds to the nearest 10 cm: 20 in = 50.8 cm becomes 50.
            return (int) MyMath.round(LengthUnit.INCH.toMetre(inch) * 100.0, 1);
        }

        public static int cmToInch(double cm)
        {
            return (int) MyMath.round(LengthUnit.METRE.toInch(cm * 0.01), 1);
        }
    }

    public static class WireOverlap
    {
        public static int inchToCm(double inch)
        {
            // Truncates rather than rounds: 1 in = 2.54 cm becomes 2.
            return (int) (LengthUnit.INCH.toMetre(inch) * 100.0);
        }

        public static int cmToInch(double cm)
        {
            return (int) Math.round(LengthUnit.METRE.toInch(cm * 0.01));
        }
    }

    public static class CuttingHeight
    {
        public static int inchToMm(double inch)
        {
            return (int) (LengthUnit.INCH.toMetre(inch) * 1000.0);
        }

        public static double mmToInch(double mm)
        {
            // Keeps one decimal place: 50 mm ≈ 1.9685 in becomes 2.0.
            return MyMath.round(LengthUnit.METRE.toInch(mm * 0.001), -2);
        }
    }

    public static class WireLength
    {
        public static int ftToMetre(double ft)
        {
            return (int) LengthUnit.FEET.toMetre(ft);
        }

        public static int metreToFt(double metre)
        {
            // Rounds to the nearest 10 ft: 100 m ≈ 328.1 ft becomes 330.
            return (int) MyMath.round(LengthUnit.METRE.toFeet(metre), 1);
        }
    }
}
