/*
 * Converts areas between square metres and square feet using the squared length factor 0.3048² =
 * 0.09290304. Each constant overrides both methods, so the base versions that throw
 * AbstractMethodError are not reached through these constants.
 */
package com.ralvivia.miimonitor.common;

public enum AreaUnit
{
    SQUARE_METRE("metre")
    {
        @Override
        public double toSquareMetre(double square_metre)
        {
            return square_metre;
        }

        @Override
        public double toSquareFeet(double square_metre)
        {
            return square_metre / METRE2_PER_FEET2;
        }

    },
    SQUARE_FEET("feet")
    {
        @Override
        public double toSquareMetre(double square_feet)
        {
            // For example, 100 ft² × 0.09290304 ≈ 9.29 m².
            return square_feet * METRE2_PER_FEET2;
        }

        @Override
        public double toSquareFeet(double square_feet)
        {
            return square_feet;
        }

    };

    final static double METRE2_PER_FEET2 = Math.pow(LengthUnit.METRE_PER_FEET, 2.0);



    String name;
    AreaUnit(String name)
    {
        this.name = name;
    }

    public double toSquareMetre(double d)
    {
        throw new AbstractMethodError();
    }

    public double toSquareFeet(double d)
    {
        throw new AbstractMethodError();
    }


}
