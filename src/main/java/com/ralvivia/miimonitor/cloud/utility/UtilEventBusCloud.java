/*
 * Requests notifications by posting a PostGetNotification event on the EventBusCloud bus. The
 * request covers the span from a fixed past start to the current time.
 */
package com.ralvivia.miimonitor.cloud.utility;

import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.utility.UtilFragmentLogging;

public class UtilEventBusCloud
{
    /** time format */
    private static final String TIME_FORMAT = "yyyyMMddHHmmss";

    /**
     * 通知の取得要求
     */
    public static void requestNotification()
    {
        // 取得範囲の開始日時
        String pastDate = "19900101000000";

        // 現在の時刻
        long time = System.currentTimeMillis();
        // Both ends of the range use the 14-digit yyyyMMddHHmmss form.
        String nowTimeStr = UtilFragmentLogging.getTimeString(TIME_FORMAT, time);

        MyCloud.PostGetNotification eventPost = new MyCloud.PostGetNotification(pastDate, nowTimeStr);

        EventBusCloud.get().post(eventPost);
    }
}
