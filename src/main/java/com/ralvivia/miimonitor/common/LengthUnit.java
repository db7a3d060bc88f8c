/*
 * Converts lengths among metres, inches and feet using fixed factors. Conversions between inches
 * and feet pass through metres, e.g. FEET.toInch(1) = 0.3048 / 0.0254 = 12. Each constant
 * overrides all three methods, so the base versions that throw AbstractMethodError are not reached
 * through these constants.
 */
package com.ralvivia.miimonitor.common;

public enum LengthUnit
{
    METRE("metre")
    {
        @Override
        public double toMetre(double l)
        {
            return l;
        }

        @Override
        public double toFeet(double l)
        {
            // For example, 1 m / 0.3048 ≈ 3.281 ft.
            return l / LengthUnit.METRE_PER_FEET;
        }

        @Override
        public double toInch(double l)
        {
            return l / LengthUnit.METRE_PER_INCH;
        }

    },
    INCH("inch")
    {
        @Override
        public double toInch(double l)
        {
            return l;
        }

        @Override
        public double toMetre(double l)
        {
            return l * LengthUnit.METRE_PER_INCH;
        }

        @Override
        public double toFeet(double l)
        {
            // Goes via metres: 12 in → 0.3048 m → 1 ft, up to floating-point error.
            return LengthUnit.METRE.toFeet(LengthUnit.INCH.toMetre(l));
        }

    },
    FEET("feet")
    {
        @Override
        public double toFeet(double l)
        {
            return l;
        }

        @Override
        public double toMetre(double l)
        {
            return l * LengthUnit.METRE_PER_FEET;
        }

        @Override
        public double toInch(double l)
        {
            return LengthUnit.METRE.toInch(LengthUnit.FEET.toMetre(l));
        }

    };

    final static double METRE_PER_FEET = 0.3048;
    final static double CM_PER_INCH = 2.54;
    final static double METRE_PER_INCH = 0.0254;
    
    
    String name;

    LengthUnit(String name)
    {
        this.name = name;
    }

    public double toMetre(double d)
    {
        throw new AbstractMethodError();
    }

    public double toInch(double d)
    {
        throw new AbstractMethodError();
    }

    public double toFeet(double d)
    {
        throw new AbstractMethodError();
    }


}
