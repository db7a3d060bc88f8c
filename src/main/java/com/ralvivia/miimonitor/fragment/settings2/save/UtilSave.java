/*
 * Returns the save folder by delegating to UtilSaveV2, so code using this class and the v2
 * managers shares one location.
 */
package com.ralvivia.miimonitor.fragment.settings2.save;

import android.content.Context;

import com.ralvivia.miimonitor.fragment.settings2.v2.UtilSaveV2;

import java.io.File;

public class UtilSave {

    private static final String SAVE_FOLDER = "SaveFolder";

    public static File getSaveFolder(Context context) {
      return UtilSaveV2.getSaveFolder(context);
    }

}
