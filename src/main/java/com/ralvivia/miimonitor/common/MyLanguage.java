/*
 * Reads the isUsaMeasureSystem boolean resource, so Android's resource qualifiers for the current
 * configuration decide the answer.
 */
package com.ralvivia.miimonitor.common;

import android.content.Context;

import com.ralvivia.miimonitor.R;

public class MyLanguage
{
    public static boolean isUsaMeasureSystem(Context context)
    {
        return context.getResources().getBoolean(R.bool.isUsaMeasureSystem);
    }
}
