/*
 * Reads array resources into mutable lists: getStrings copies the texts of a string array, and
 * getStringIds collects the resource IDs that an array refers to.
 */
package com.ralvivia.miimonitor.utility;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.ArrayRes;

import java.util.ArrayList;
import java.util.Arrays;

public class UtilStringArray {
    public static ArrayList<String> getStrings(Context context, @ArrayRes int resArrayId) {
        ArrayList<String> stringList = new ArrayList<>();
        final String[] strings = context.getResources().getStringArray(resArrayId);
        stringList.addAll(Arrays.asList(strings));

        return stringList;
    }

    public static ArrayList<Integer> getStringIds(Context context, @ArrayRes int resArrayId) {
        Resources res = context.getResources();
        ArrayList<Integer> stringIdList = new ArrayList<>();
        TypedArray typedArray = res.obtainTypedArray(resArrayId);

        for (int i = 0; i < typedArray.length(); i++) {
            // Entries that are not resource references give the default 0 and are skipped, so the
            // list can be shorter than the array.
            int stringId = typedArray.getResourceId(i, 0);
            if (stringId != 0)
                stringIdList.add(stringId);
        }
        // recycle hands the TypedArray back for reuse, so it must not be read after this point.
        typedArray.recycle();

        return stringIdList;
    }
}
