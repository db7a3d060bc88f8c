/*
 * Holds the app-wide MgVersion, created with each MyGlobal that GlobalContainer.onCreate makes.
 */
package com.ralvivia.miimonitor.common;

import android.support.annotation.NonNull;

import com.ralvivia.miimonitor.common.data.MgVersion;

public class MyGlobal
{
    public @NonNull MgVersion mgVersion;

    public MyGlobal()
    {
        mgVersion = new MgVersion();
    }
}
