/*
 * Converts dp to pixels by multiplying by screen density, adding 0.5 to round.
 */
package com.ralvivia.miimonitor.utility.disp;

import android.content.Context;

public class UtilDp {

    public static int convertDp2Px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
