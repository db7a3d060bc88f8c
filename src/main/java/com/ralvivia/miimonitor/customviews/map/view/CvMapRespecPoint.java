/*
 * Converts named map settings with GPS locations into integer grid points and keeps the location
 * map and point map in step. Each put stores the Location and recomputes every point. First,
 * respecPoint scales all locations into a grid of 0.5 m units whose origin is the smallest
 * latitude and longitude. Then respecPoint2 shifts all points so the zone1_virtual_boundary
 * location becomes (0,0). The getters read only the point map and skip absent or null entries.
 */
package com.ralvivia.miimonitor.customviews.map.view;

import android.graphics.Point;
import android.location.Location;
import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * ポイントの関連
 */
public class CvMapRespecPoint {

    //===========================================================
    // フィールド
    //===========================================================
    private HashMap<MiimoCanPageTable.MapSetting, Location>
        mHash = new HashMap<>();

    /**
     * Derived from mHash on every put; respecPoint also stores the grid's extent here under
     * zone2_virtual_boundary.
     */
    private HashMap<MiimoCanPageTable.MapSetting, Point>
            mHashPoint = new HashMap<>();

    //===========================================================
    // 公開関数
    //===========================================================
    public void put(MiimoCanPageTable.MapSetting id, Location location) {
        mHash.put(id, location);
        // Recomputes every point, so a single new location can move all existing points.
        respecPoint2();
    }

    /** 開始地点 */
    public List<Point> getStartPoint() {
        List<Point> startPoint = new ArrayList<>();
        // After any put this entry is (0,0), so the list holds that one point unless delete or
        // clear removed it.
        Point sPoint = mHashPoint.get(MiimoCanPageTable.MapSetting.zone1_virtual_boundary);
        if(sPoint != null) {
            startPoint.add(sPoint);
        }
        return startPoint;
    }

    /** 境界線 */
    public List<Point> getBoundary(int zone) {
        List<Point> boundary = new ArrayList<>();
        // Looks up entries 1 and 2 of the zone through getVirtualBoundary, so the list has zero to
        // two points, in that order.
        for(int i = 1; i <= 2; ++i) {
            MiimoCanPageTable.MapSetting id = MiimoCanPageTable.MapSetting.getVirtualBoundary(zone, i);
            Point p = mHashPoint.get(id);
            if(p != null) {
                boundary.add(p);
            }
        }
        return boundary;
    }

    /**
     * ルートの取得
     * 10区画
     */
    public List<Point> getRoute(int zone) {
        List<Point> list = new ArrayList<>();
        // Up to ten route points, in index order, with missing ones skipped.
        for(int i = 1; i <= 10; ++i) {
            MiimoCanPageTable.MapSetting id = MiimoCanPageTable.MapSetting.getStartPointPass(zone, i);
            Point p = mHashPoint.get(id);
            if(p != null) {
                list.add(p);
            }
        }

        return list;
    }

    /**
     * 地図の最大値
     */
    @Nullable
    public Point getMaxPoint() {
        // Returns the grid's extent after the start-point shift, or null before any put or after
        // that entry was deleted.
        Point sPoint = mHashPoint.get(MiimoCanPageTable.MapSetting.zone2_virtual_boundary);
        return sPoint;
    }

    /**
     * 領域
     */
    public List<Point> getArea() {
        List<Point> areas = new ArrayList<>();
        // Corners go (0,0), (0,y), (x,y), (x,0); without an extent, only the origin is returned.
        areas.add(new Point(0, 0));
        Point p = mHashPoint.get(MiimoCanPageTable.MapSetting.zone2_virtual_boundary);
        if(p != null) {
            areas.add(new Point(0, p.y));
            areas.add(p);
            areas.add(new Point(p.x, 0));
        }
        return areas;
    }

    /** 指定したIDの削除 */
    public void delete(MiimoCanPageTable.MapSetting id) {
        // Keeps the key with a null value; the getters skip nulls, and other points stay as they
        // are until the next put recomputes them.
        mHash.put(id, null);
        mHashPoint.put(id, null);
    }

    /** 全データの削除 */
    public void clear() {
        mHash.clear();
        mHashPoint.clear();
    }

    /**
     * Returns the live map itself, so changes made by the caller alter what the getters return.
     */
    public HashMap<MiimoCanPageTable.MapSetting, Point> getPointsHash() {
        return mHashPoint;
    }

    //===========================================================
    // 非公開関数
    //===========================================================
    /**
     * 緯度経度を最小の緯度経度を0とした座標に変換
     */
    private void respecPoint() {

        // Each bound starts at the opposite extreme, so the first non-null location sets all four.
        double minLat = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE;
        double maxLng = -Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE;

        Set<MiimoCanPageTable.MapSetting> keys = mHash.keySet();
        for(MiimoCanPageTable.MapSetting key : keys) {
            Location v = mHash.get(key);
            if(v != null) {
                double latitude = v.getLatitude();
                double longitude = v.getLongitude();
                if(minLat > latitude) {
                    minLat = latitude;
                }

                if(maxLat < latitude) {
                    maxLat = latitude;
                }

                if(minLng > longitude) {
                    minLng = longitude;
                }

                if(maxLng < longitude) {
                    maxLng = longitude;
                }
            }
        }

        // 緯度の距離（m）
        float latDistance[] = new float[1];
        // 経度の距離（m）
        float lngDistance[] = new float[1];
        // distanceBetween writes metres into element 0; the north-south span is measured along the
        // minimum longitude and the east-west span along the minimum latitude.
        Location.distanceBetween(minLat, minLng, maxLat, minLng, latDistance);

        Location.distanceBetween(minLat, minLng, minLat, maxLng, lngDistance);
        // 地図の縦横距離
        double latMm = latDistance[0];
        // Dividing by 0.5 gives half-metre grid units: a 30 m north-south and 20 m east-west span
        // gives an extent of (40, 60).
        double lngMm = lngDistance[0];

        // 実際の座標
        Point p2 = new Point(
                (int) (lngMm / 0.5),
                (int) (latMm / 0.5));

        // 一番最大の数値をセット
        mHashPoint.put(MiimoCanPageTable.MapSetting.zone2_virtual_boundary, p2);

        // すべて0を基準に足し算
        for(MiimoCanPageTable.MapSetting key : keys) {
            Location v = mHash.get(key);
            if(v != null) {
                double latitude = v.getLatitude();
                double longitude = v.getLongitude();

                // Each location is placed by its fraction of the span: with extent (40, 60), a
                // point halfway in latitude and a quarter of the way in longitude becomes (10,
                // 30), and the int casts truncate.
                double latM = (latitude - minLat) / (maxLat - minLat);
                double lngM = (longitude - minLng) / (maxLng - minLng);

                Point p = new Point(
                        (int) (p2.x * lngM),
                        (int) (p2.y * latM));

                // Overwrites any earlier point for the key, so results never build on a previous
                // pass.
                mHashPoint.put(key, p);
            }
        }
    }

    /**
     * 緯度経度を座標に変換し、
     * GPSの開始点を0点に合わせる
     */
    private void respecPoint2() {

        // Shifted points are collected first and written back afterwards, so the map is not
        // changed while its key set is being iterated.
        HashMap<MiimoCanPageTable.MapSetting, Point> tmp =
                new HashMap<>();

        // 一度すべての準備
        respecPoint();

        // GPSの開始点
        Point p1 = mHashPoint.get(MiimoCanPageTable.MapSetting.zone1_virtual_boundary);
        Set<MiimoCanPageTable.MapSetting> keys = mHashPoint.keySet();
        for(MiimoCanPageTable.MapSetting key : keys) {
            Point v = mHashPoint.get(key);
            // Skips null entries and the start point itself, and without a start point nothing is
            // shifted; for example, start (10, 30) turns the extent (40, 60) into (30, 30).
            if(v != null && p1 != null && v != p1) {
                tmp.put(key, new Point(v.x-p1.x, v.y-p1.y));
            }
        }
        // 0点
        tmp.put(MiimoCanPageTable.MapSetting.zone1_virtual_boundary,
                new Point(0,0));

        // The start point is always written as (0,0), even when it has no location; keys not in
        // tmp keep their unshifted values.
        for(MiimoCanPageTable.MapSetting tmpKey : tmp.keySet()) {
            mHashPoint.put(tmpKey, tmp.get(tmpKey));
        }
    }

}
