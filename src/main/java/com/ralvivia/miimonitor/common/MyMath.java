/*
 * Rounds or floors to a power of ten; a scale n ≥ 0 gives steps of 10^n.
 */
package com.ralvivia.miimonitor.common;

public class MyMath
{

    public static double round(double d, int scale)
    {

        // A negative scale is shifted by one: -2 gives steps of 0.1, while -1 and 0 both give
        // whole numbers. For example, round(1.9685, -2) = 2.0.
        int _scale = (scale < 0) ? scale + 1 : scale;
        double digit = Math.pow(10, _scale);
        d = d / digit;

        d = Math.round(d);

        return d * digit;

    }

    public static double floor(double d, int scale)
    {

        int _scale = (scale < 0) ? scale + 1 : scale;
        double digit = Math.pow(10, _scale);
        d = d / digit;

        d = Math.floor(d);

        return d * digit;

    }

}
