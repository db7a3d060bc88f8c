/*
 * Maps the build's product flavor to an enum constant by comparing BuildConfig.FLAVOR with each
 * constant's name.
 */
package com.ralvivia.miimonitor.common;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvivia.miimonitor.BuildConfig;

public enum MyFlavor
{
    EUROPA("europa"),
    AMERICA("america");

    String name;
    MyFlavor(String name)
    {
        this.name = name;
    }

    public static @Nullable MyFlavor getCurrentFlavor()
    {
        for (MyFlavor mf: values())
        {
            if (TextUtils.equals(mf.name, BuildConfig.FLAVOR))
            {
                return mf;
            }
        }

        // An unrecognised flavor returns null, which makes both isEuropaDomain and isAmericaDomain
        // false.
        return null;
    }

    public static boolean isEuropaDomain()
    {
        return getCurrentFlavor() == EUROPA;
    }

    public static boolean isAmericaDomain()
    {
        return getCurrentFlavor() == AMERICA;
    }
}
