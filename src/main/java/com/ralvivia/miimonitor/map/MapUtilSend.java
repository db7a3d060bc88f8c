/*
 * Packs the current values of map settings into one MiimoCanManager request and posts it on
 * MiimoBus as a 0xd2 request: one method sends the virtual boundary endpoints together with the
 * per-zone boundary masks, the other the route start and pass points. Neither method converts
 * anything, so the values saveMapObject last wrote are what goes out.
 */
package com.ralvivia.miimonitor.map;

import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

public class MapUtilSend {
    /**
     * Zone系のData送信
     */
    public static void sendZoneBoundaryData() {
        /* データを送信する */
        MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
        for (MiimoCanPageTable.MapSetting setting : MiimoCanPageTable.MapSetting.getArraysVirtualBoundary()) {
            builder.put(setting, setting.val);
        }

        for (MiimoCanPageTable.MapSetting setting : MiimoCanPageTable.MapSetting.getArraysZoneVirtualBoundary()) {
            builder.put(setting, setting.val);
        }

        MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
    }

    /**
     * Route系のData送信
     */
    public static void sendRouteData() {
        /* データを送信する */
        MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
        for (MiimoCanPageTable.MapSetting setting : MiimoCanPageTable.MapSetting.getArraysStartPointPass()) {
            builder.put(setting, setting.val);
        }

        MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
    }
}
