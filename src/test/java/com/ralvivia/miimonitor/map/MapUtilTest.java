/*
 * Saves a route with a start point and one route point through MapUtil.saveMapObject, then reads
 * it back into a new GlobalContainer with MapUtil.setRoute and checks that both points come back
 * in place.
 */
package com.ralvivia.miimonitor.map;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A map saved into the map settings reads back the same way. */
@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {

    @Test
    public void aSavedRouteReadsBackWithItsStartPointFirst() {
        // The offsets are static values in the shared table, so both are set here before the save
        // rather than left at whatever another test stored.
        MiimoCanPageTable.ReadOnlySettings.map_x_offset.val = 0L;
        MiimoCanPageTable.ReadOnlySettings.map_y_offset.val = 0L;
        GlobalContainer saved = new GlobalContainer();
        saved.ptRoute1Start = new Point(10, 20);
        saved.ptRoute1List.add(new Point(30, 40));
        MapUtil.saveMapObject(saved, new MapView(RuntimeEnvironment.getApplication()));

        // A fresh container makes sure the points come from the saved settings, not from the
        // object that was saved.
        GlobalContainer read = new GlobalContainer();
        MapUtil.setRoute(read);
        assertEquals(new Point(10, 20), read.ptRoute1Start);
        assertEquals(Collections.singletonList(new Point(30, 40)), read.ptRoute1List);
    }
}
