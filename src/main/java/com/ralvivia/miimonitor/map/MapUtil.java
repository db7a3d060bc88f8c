/*
 * Converts map coordinates between the packed 24-bit setting form, stored points, relative points
 * and 1-origin indexes on an 800-wide grid. It also moves virtual boundaries, routes, zone
 * boundary masks and zone areas between the MiimoCanPageTable settings, a GlobalContainer and a
 * MapView. Loading runs through setGlobal: setStation first derives the shared
 * map_x_offset/map_y_offset from the smallest stored point, and every later conversion to relative
 * points subtracts those offsets. Saving runs through saveMapObject, which adds the same offsets
 * back before packing, so the offsets in force at save time decide where points land.
 * convertPointToMapunit also overwrites these offsets.
 */
package com.ralvivia.miimonitor.map;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

public class MapUtil {

    /** 全点避ける時の座標:12bit(0x7FF) */
    public static final int NO_POINT = 2047;

    /** 全点避ける時の座標(3byte):12bit(0x7FF)x2 */
    public static final int NO_POINT_3B = 8386559;

    /**
     * 3byteの数値をPointに変換する。
     * 不明な数値の場合はnull
     * @param data 変換元
     * @return (x,y)形式のデータ
     */
    @Nullable
    public static Point convert3bytesToPoint(int data)
    {
        //2byte目と3byte目
        int x = (data>>12)&0xFFF;

        //1byte目と2byte目
        int y = data&0xFFF;

        //マイナス値考慮 0x800以上はマイナス値変換
        Point point = null;
        // Only the pair 0x7FF/0x7FF, a value equal to NO_POINT_3B, means no point and yields null;
        // a single 0x7FF half is still decoded as a coordinate.
        if (!((x == NO_POINT) && (y == NO_POINT))) {
            // Each 12-bit half is two's complement: values from 0x800 to 0xFFF get the upper four
            // bits of a 16-bit word set, so the short cast makes them negative, e.g. 0xFFF becomes
            // 0xFFFF, read as -1, and 0x800 becomes -2048; 0x000 to 0x7FF pass unchanged.
            x = x | ((x > 2047) ? 0xF000 : 0);
            y = y | ((y > 2047) ? 0xF000 : 0);
            point = new Point((short)x, (short)y);
        }
        return point;
    }

    /**
     * 3byteの数値を相対座標系Pointに変換する。
     * 不明な数値の場合はnull
     * @param data 変換元
     * @return (x,y)形式のデータ
     */
    @Nullable
    private static Point convert3bytesToZPoint2(int data)
    {
        Point point = convert3bytesToPoint(data);

        if (point != null) {
            // Relative coordinates are the stored ones minus the map offsets that setStation or
            // convertPointToMapunit left in ReadOnlySettings; with offsets (-120, -40) the stored
            // point (-120, -40) becomes (0, 0).
            Long x_off = MiimoCanPageTable.ReadOnlySettings.map_x_offset.val;
            Long y_off = MiimoCanPageTable.ReadOnlySettings.map_y_offset.val;
            point.x  = (int) (point.x - x_off);
            point.y  = (int) (point.y - y_off);
        }
        return point;
    }

    /**
     * 設定値の3byteの数値を相対座標系Pointに変換する。
     * 不明な数値の場合はnull
     * @param data 変換元
     * @return (x,y)形式のデータ
     */
    @Nullable
    public static Point convert3bytesToZPoint(@NonNull MiimoCanPageTable.MapSetting data)
    {
        Integer val = data.val;
        // A zero or negative packed value is treated as unset, so an encoded (0, 0), which packs
        // to 0, also gives null here.
        if (val != null && val > 0) {
            return convert3bytesToZPoint2(val);
        } else {
            return null;
        }
    }

    /**
     * Pointを相対座標系Pointに変換する。
     * 不明な数値の場合はnull
     * @param data 変換元
     * @return (x,y)形式のデータ
     */
    @Nullable
    public static Point convertPointToZPoint(Point data)
    {
        if (data != null) {
            Long x_off = MiimoCanPageTable.ReadOnlySettings.map_x_offset.val;
            Long y_off = MiimoCanPageTable.ReadOnlySettings.map_y_offset.val;
            // Same shift as convert3bytesToZPoint2 but for an already decoded point; a new Point
            // is returned and the input keeps its values.
            return new Point((int)(data.x - x_off), (int)(data.y - y_off));
        } else {
            return null;
        }
    }

    /**
     * Pointを3bytesに変換する。
     * 変換できない場合はNO_POINTにする。
     * @param data 変換元
     * @return 0xXXXXXXXXの数値
     */
    public static Integer convertPointTo3bytes(Point data)
    {
        int result = NO_POINT;
        if (data != null) {
            // Each coordinate keeps only its low 12 bits, x in bits 12-23 and y in bits 0-11, so
            // negatives wrap to two's complement: (-1, 5) packs to 0xFFF005, which
            // convert3bytesToPoint turns back into (-1, 5). Values outside -2048..2047 lose their
            // high bits.
            result = ((data.x & 0xFFF) << 12) | (data.y & 0xFFF);
        }
        return result;
    }

    /**
     * Pointを座標インデックスに変換する。
     * @param data 変換元
     * @return 範囲外なら0
     */
    public static Integer convertPointToCoordinates(Point data)
    {
        int result = 0;
        // Only points inside the 800 x 800 grid get an index; null or out-of-range points keep 0,
        // which is why countZone can test the result with > 0.
        if (data != null && data.x >= 0 && data.x < 800 && data.y >= 0 && data.y < 800) {
            // Row-major and 1-origin: (3, 2) gives 3 + 2 * 800 + 1 = 1604.
            result = data.x + data.y * 800 + 1;
        }
        return result;
    }

    /**
     * 座標インデックスをPointに変換する。
     * 変換できない場合はnull。
     * @param data 変換元
     * @return Point(x, y)
     */
    @Nullable
    public static Point convertCoordinateToPoint(int data)
    {
        Point result = null;
        if (data>0) {
            result = new Point();
            // Inverse of convertPointToCoordinates: 1604 gives (1603 % 800, 1603 / 800) = (3, 2).
            result.set((data-1)%800, (data-1)/800);
        }
        return result;
    }

    /**
     * Routeをglobalに設定する。
     */
    public static void setRoute(GlobalContainer global)
    {
        // Route blocks are numbered 1 to 5; a block with no settings leaves that route's start and
        // list as they were.
        for (int i = 1; i <= 5; i++) {
            ArrayList<MiimoCanPageTable.MapSetting> startArrayList = MiimoCanPageTable.MapSetting.getStartPointPassBlock(i);
            if (startArrayList == null || startArrayList.size() == 0) {
                continue;
            }
            // The first setting of a block is the route start and is stored even when it decodes
            // to null; the relative conversion uses the offsets, so setStation has to run first,
            // as setGlobal does.
            Point ptTarget = convert3bytesToZPoint(startArrayList.get(0));
            List<Point> ptRouteTarget = null;
            if (i == 1) {
                global.ptRoute1Start = ptTarget;
                ptRouteTarget = global.ptRoute1List;
            } else if (i == 2) {
                global.ptRoute2Start = ptTarget;
                ptRouteTarget = global.ptRoute2List;
            } else if (i == 3) {
                global.ptRoute3Start = ptTarget;
                ptRouteTarget = global.ptRoute3List;
            } else if (i == 4) {
                global.ptRoute4Start = ptTarget;
                ptRouteTarget = global.ptRoute4List;
            } else {
                global.ptRoute5Start = ptTarget;
                ptRouteTarget = global.ptRoute5List;
            }

            // The list object global already refers to is emptied and refilled rather than
            // replaced.
            if (ptRouteTarget != null) {
                ptRouteTarget.clear();
            } else {
                ptRouteTarget = new ArrayList<>();
            }

            // Remaining settings are pass points in order; unset or NO_POINT_3B entries give null
            // and are left out, so the list can be shorter than the block.
            for (int j = 1; j < startArrayList.size(); j++) {
                ptTarget = convert3bytesToZPoint(startArrayList.get(j));
                if (ptTarget != null) {
                    ptRouteTarget.add(ptTarget);
                }
            }
        }
    }

    /**
     * Holds points in the order saveMapObject writes them: eight boundary endpoints as From/To
     * pairs for boundaries 1 to 4, then one list per route with the start first.
     */
    private static class HashHolder {
        public ArrayList<Point> hashVBounds = new ArrayList<>();
        public ArrayList<ArrayList<Point> > hashRoute = new ArrayList<>();
    }

    /**
     * ZoneBoundaryをglobalに設定する。
     */
    public static void setBoundary(GlobalContainer global)
    {
        // Each boundary is a From/To pair in relative coordinates; null marks an unset endpoint.
        global.ptBound1Fr = convert3bytesToZPoint(MiimoCanPageTable.MapSetting.virtual_boundary_1_1);
        global.ptBound1To = convert3bytesToZPoint(MiimoCanPageTable.MapSetting.virtual_boundary_1_2);
        global.ptBound2Fr = convert3bytesToZPoint(MiimoCanPageTable.MapSetting.virtual_boundary_2_1);
        global.ptBound2To = convert3bytesToZPoint(MiimoCanPageTable.MapSetting.virtual_boundary_2_2);
        global.ptBound3Fr = convert3bytesToZPoint(MiimoCanPageTable.MapSetting.virtual_boundary_3_1);
        global.ptBound3To = convert3bytesToZPoint(MiimoCanPageTable.MapSetting.virtual_boundary_3_2);
        global.ptBound4Fr = convert3bytesToZPoint(MiimoCanPageTable.MapSetting.virtual_boundary_4_1);
        global.ptBound4To = convert3bytesToZPoint(MiimoCanPageTable.MapSetting.virtual_boundary_4_2);
    }

    /**
     * globalに設定値から取得した座標を入れる。
     */
    public static void setGlobal(GlobalContainer global)
    {
        // Order matters: setStation sets the offsets that setBoundary and setRoute subtract, and
        // countZone reads the boundary points setBoundary has just stored.
        setStation(global);
        setBoundary(global);
        setRoute(global);
        countZone(global);
    }

    /**
     * 有効なZoneの数を数える。
     */
    public static void countZone(GlobalContainer global) {
        // One more zone is counted for each boundary whose From point lies inside the 800 x 800
        // grid; a null or out-of-range From point adds nothing, so the result runs from 1 to 5.
        int count = 1;  // ZONE1は必ず存在する
        if (MapUtil.convertPointToCoordinates(global.ptBound1Fr) > 0) { count++; }
        if (MapUtil.convertPointToCoordinates(global.ptBound2Fr) > 0) { count++; }
        if (MapUtil.convertPointToCoordinates(global.ptBound3Fr) > 0) { count++; }
        if (MapUtil.convertPointToCoordinates(global.ptBound4Fr) > 0) { count++; }
        global.zoneNum = count;
    }

    /**
     * 最小座標を取得する。
     */
    @Nullable
    public static Point getMinPoint()
    {
        // The origin (0, 0) is always in the list, so each minimum is at most 0 and, since that
        // entry is never null, the method never returns null.
        ArrayList<Point> ptList = new ArrayList<>();

        ptList.add(new Point(0, 0));

        for (MiimoCanPageTable.MapSetting data : MiimoCanPageTable.MapSetting.getArraysVirtualBoundary()) {
            // Points are shifted by the offsets in force; setStation zeroes them first so the
            // minimum here is in stored coordinates.
            ptList.add(convert3bytesToZPoint(data));
        }
        for (MiimoCanPageTable.MapSetting data : MiimoCanPageTable.MapSetting.getArraysStartPointPass()) {
            ptList.add(convert3bytesToZPoint(data));
        }

        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        for (Point pt : ptList) {
            // Unset settings decode to null and are skipped, so they never pull the minimum down.
            if (pt == null) {
                continue;
            }
            if (pt.x < minX) { minX = pt.x; }
            if (pt.y < minY) { minY = pt.y; }
        }

        if (minX != Integer.MAX_VALUE) {
            return new Point(minX, minY);
        } else {
            return null;
        }
    }

    /**
     * 最大座標を取得する。
     */
    @Nullable
    public static Point getMaxPoint()
    {
        ArrayList<Point> ptList = new ArrayList<>();

        // As in getMinPoint, (0, 0) keeps the result non-null and at least 0 on each axis.
        ptList.add(new Point(0, 0));

        // 線を入れる
        for (MiimoCanPageTable.MapSetting data : MiimoCanPageTable.MapSetting.getArraysVirtualBoundary()) {
            ptList.add(convert3bytesToZPoint(data));
        }
        for (MiimoCanPageTable.MapSetting data : MiimoCanPageTable.MapSetting.getArraysStartPointPass()) {
            ptList.add(convert3bytesToZPoint(data));
        }

        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (Point pt : ptList) {
            if (pt == null) {
                continue;
            }
            if (pt.x > maxX) { maxX = pt.x; }
            if (pt.y > maxY) { maxY = pt.y; }
        }

        if (maxX != Integer.MIN_VALUE) {
            return new Point(maxX, maxY);
        } else {
            return null;
        }
    }

    /**
     * 幅と高さを取得する。
     */
    @Nullable
    public static Point getWidthHeight()
    {
        // Both extremes come from the same points under the same offsets, so the difference is the
        // span of the map: with stored x from -100 to 300, the width is 400.
        Point minPoint = getMinPoint();
        Point maxPoint = getMaxPoint();
        if (minPoint != null && maxPoint != null) {
            return new Point(maxPoint.x - minPoint.x, maxPoint.y - minPoint.y);
        } else {
            return null;
        }
    }

    /**
     * globalにハウス座標を入れる。
     */
    public static void setStation(GlobalContainer global)
    {
        //オフセットX
        MiimoCanPageTable.ReadOnlySettings.map_x_offset.val = 0L;

        //オフセットY
        MiimoCanPageTable.ReadOnlySettings.map_y_offset.val = 0L;


        // The offsets were zeroed just above so that getMinPoint works on stored coordinates; the
        // smallest point, origin included, becomes the new offset.
        Point pt = MapUtil.getMinPoint();
        if (pt != null) {
            MiimoCanPageTable.ReadOnlySettings.map_x_offset.val = (long)pt.x;
            MiimoCanPageTable.ReadOnlySettings.map_y_offset.val = (long)pt.y;
            // The station sits at the stored origin, so in relative coordinates it is the negated
            // minimum: a minimum of (-120, -40) puts it at (120, 40), while that minimum point
            // itself becomes (0, 0).
            global.ptStation = new Point(-pt.x, -pt.y);
        }
    }

    /**
     * Zoneの種類
     */
    public enum Zone {
        ZONE1,
        ZONE2,
        ZONE3,
        ZONE4,
        ZONE5;

        /**
         * ロジックで使う1,2,4,8,16を取得する。
         * @return 1(ZONE1), 2(ZONE2), 4(ZONE3), 8(ZONE4), 16(ZONE5)
         */
        public int getVal() {
            // Each zone maps to one bit so zones can be combined in an int mask: ZONE3 gives 4,
            // and ZONE1 with ZONE4 gives 1 | 8 = 9.
            if (this == ZONE1) {
                return 1;
            } else if (this == ZONE2) {
                return 2;
            } else if (this == ZONE3) {
                return 4;
            } else if (this == ZONE4) {
                return 8;
            } else {
                return 16;
            }
        }
    }

    /**
     * Zoneの線の種類
     */
    public enum Boundary {
        BOUNDARY1,
        BOUNDARY2,
        BOUNDARY3,
        BOUNDARY4
    }

    /**
     * 縦軸をBoundaryY。横軸をZoneとして
     * 重なっている場合にZONEオブジェクトを
     * 横軸と同じになる行番号に付与する。
     */
    private static HashMap<Boundary, EnumSet<Zone>> calcCloseZoneAlpha(MapView mapView) {
        // The result holds only boundaries whose From point in the view is non-null; each maps to
        // the zones, possibly none, that have a vertex exactly equal to that point.
        HashMap<Boundary, EnumSet<Zone>> result = new HashMap<>();

        HashMap<Boundary, Point> mBoundHash = new HashMap<>();
        mBoundHash.put(Boundary.BOUNDARY1, mapView.mPtBound1Fr);
        mBoundHash.put(Boundary.BOUNDARY2, mapView.mPtBound2Fr);
        mBoundHash.put(Boundary.BOUNDARY3, mapView.mPtBound3Fr);
        mBoundHash.put(Boundary.BOUNDARY4, mapView.mPtBound4Fr);
        HashMap<Zone, List<Point> > mZoneHash = new HashMap<>();
        mZoneHash.put(Zone.ZONE1, mapView.mPtZone1List);
        mZoneHash.put(Zone.ZONE2, mapView.mPtZone2List);
        mZoneHash.put(Zone.ZONE3, mapView.mPtZone3List);
        mZoneHash.put(Zone.ZONE4, mapView.mPtZone4List);
        mZoneHash.put(Zone.ZONE5, mapView.mPtZone5List);
        for(Boundary boundaryY:mBoundHash.keySet() ) {
            Point boundPoint = mBoundHash.get(boundaryY);
            if (boundPoint != null) {
                EnumSet<Zone> findZones = EnumSet.noneOf(Zone.class) ;
                for(Zone zoneX:mZoneHash.keySet())  {
                    for( Point zonePoint:mZoneHash.get(zoneX) )  {
                        // Exact integer equality is required; a vertex one unit away from the
                        // boundary start does not link the zone.
                        if( boundPoint.x == zonePoint.x && boundPoint.y == zonePoint.y ) {
                            findZones.add(zoneX);
                        }
                    }
                }

                result.put(boundaryY, findZones);
            }
        }
        return result;
    }

    /**
     * Zoneとの閉じているBoundaryを取得する。
     */
    public static HashMap<Zone, EnumSet<Boundary>> calcCloseZone(MapView mapView) {
        HashMap<Zone, EnumSet<Boundary>> zoneBoundaryHash = new HashMap<>();
        // Every zone starts with an empty set, so callers such as saveMapObject get a non-null set
        // for each of the five zones.
        zoneBoundaryHash.put(Zone.ZONE1, EnumSet.noneOf(Boundary.class) );
        zoneBoundaryHash.put(Zone.ZONE2, EnumSet.noneOf(Boundary.class) );
        zoneBoundaryHash.put(Zone.ZONE3, EnumSet.noneOf(Boundary.class) );
        zoneBoundaryHash.put(Zone.ZONE4, EnumSet.noneOf(Boundary.class) );
        zoneBoundaryHash.put(Zone.ZONE5, EnumSet.noneOf(Boundary.class) );

        HashMap<Boundary, EnumSet<Zone>> result = calcCloseZoneAlpha(mapView);
        // Inverts the boundary-to-zones map: if the BOUNDARY2 start is a vertex of ZONE1 and
        // ZONE3, both zones get BOUNDARY2.
        for(Boundary boundary:result.keySet() ) {
            EnumSet<Zone> findZones = result.get(boundary);
            Zone[] zones = findZones.toArray( new Zone[findZones.size()] );
            for(Zone zone:zones) {
                zoneBoundaryHash.get(zone).add(boundary);
            }
        }
        return zoneBoundaryHash;
    }

    /**
     * Zoneの面積の1/4を求める
     */
    public static HashMap<Zone, Integer> calcZoneSquareMeter(MapView mapView) {
        HashMap<Zone, Integer> zoneSquareMeterHash = new HashMap<>();

        HashMap<Zone, List<Point> > mZoneHash = new HashMap<>();
        mZoneHash.put(Zone.ZONE1, mapView.mPtZone1List);
        mZoneHash.put(Zone.ZONE2, mapView.mPtZone2List);
        mZoneHash.put(Zone.ZONE3, mapView.mPtZone3List);
        mZoneHash.put(Zone.ZONE4, mapView.mPtZone4List);
        mZoneHash.put(Zone.ZONE5, mapView.mPtZone5List);

        for(Zone zone:mZoneHash.keySet() ) {
            List<Point> zoneList = mZoneHash.get(zone);

            int sum = 0;
            // Shoelace formula over the vertices in list order, with the last vertex paired back
            // to the first; an empty list gives 0.
            for(int i = 0; i < zoneList.size(); i++)
            {
                Point point1 = zoneList.get(i);
                Point point2 = zoneList.get( ((i+1)<zoneList.size())?(i+1):0 ); /* 配列外参照なら次点が添え字0 */
                sum += (point1.x - point2.x) * (point1.y + point2.y);
            }
            // The sign follows vertex order: the square (0,0),(10,0),(10,10),(0,10) gives sum 200,
            // area 100 and a stored 100 * 25 / 100 = 25, while the reverse order gives -25.
            // Integer division truncates at both steps.
            int squareCm = (sum / 2); /* 多角形の面積 */
            int squareM = ( squareCm * 25 / 100);
            zoneSquareMeterHash.put(zone, squareM);
        }
        return zoneSquareMeterHash;
    }

    /**
     * MapViewとglobalの内容を設定値に保存する。
     */
    public static void saveMapObject(GlobalContainer global, MapView mapView)
    {
        // The offsets are read once and added back to every point, turning relative points into
        // stored coordinates; they have to be the offsets the points were made relative to.
        HashHolder holder = getHash(global);
        Long work = MiimoCanPageTable.ReadOnlySettings.map_x_offset.val;
        int x_offset = (work.intValue());
        work = MiimoCanPageTable.ReadOnlySettings.map_y_offset.val;
        int y_offset = (work.intValue());

        /* Boundaryの3バイトデータ更新 */
        for (int i = 0; i < holder.hashVBounds.size(); i++) {
            Point bound = holder.hashVBounds.get(i);
            Integer result = null;
            Point pointTmp;

            if (bound != null){
                pointTmp = new Point(bound);
                // Shifting a copy leaves the point held in global unchanged.
                pointTmp.offset(x_offset, y_offset);
                result = MapUtil.convertPointTo3bytes(pointTmp);
            }
            // Index i maps to boundary ceil((i + 1) / 2) and end (i % 2) + 1: i = 0 is boundary 1
            // end 1, i = 1 boundary 1 end 2, i = 5 boundary 3 end 2. This relies on getHash
            // listing each From before its To.
            MiimoCanPageTable.MapSetting setting = MiimoCanPageTable.MapSetting.getVirtualBoundary( (int)Math.ceil( (i+1) * 0.5), (i%2)+1);

            if (setting != null) {
                if (result == null) {
                    // A null endpoint is written as the two-half marker that convert3bytesToPoint
                    // reads back as null.
                    setting.val = NO_POINT_3B; // 全点避け
                } else {
                    setting.val = result;
                }
            }
        }

        /* Routeの3バイトデータ更新 */
        for (int i = 0; i < holder.hashRoute.size(); i++) {
            ArrayList<Point> routeList = holder.hashRoute.get(i);
            // Route i in the holder belongs to block i + 1; a missing block skips that route.
            ArrayList<MiimoCanPageTable.MapSetting> dstRouteList = MiimoCanPageTable.MapSetting.getStartPointPassBlock(i + 1);
            if (null == dstRouteList) {
                continue;
            }
            int dstSize = dstRouteList.size();
            // The loop walks the block's settings, not the route, so route points beyond the block
            // size are dropped and slots past the route's end take the null padding from
            // addStartAndRoute, written as NO_POINT_3B.
            for (int j = 0; j < dstSize; j++) {
                MiimoCanPageTable.MapSetting setting = dstRouteList.get(j);
                Integer result = null;
                Point point = routeList.get(j);
                Point pointTmp;

                if (point != null){
                    pointTmp = new Point(point);
                    pointTmp.offset(x_offset, y_offset);
                    result = MapUtil.convertPointTo3bytes(pointTmp);
                }

                if (setting != null) {
                    if (result == null) {
                        setting.val = NO_POINT_3B; // 全点避け
                    } else {
                        setting.val = result;
                    }
                }
            }
        }


        /* 各ゾーンインデックス更新 */
        HashMap<Zone, EnumSet<Boundary>> closeZoneBoundaryHash = MapUtil.calcCloseZone(mapView);

        // Each zone's boundary setting is rebuilt from the view as a bit mask of the boundaries
        // whose start point is one of its vertices.
        HashMap<Zone, MiimoCanPageTable.SignalEnumInterface> zoneBoundaryHash = new HashMap<>();
        zoneBoundaryHash.put(Zone.ZONE1, MiimoCanPageTable.MapSetting.zone1_virtual_boundary);
        zoneBoundaryHash.put(Zone.ZONE2, MiimoCanPageTable.MapSetting.zone2_virtual_boundary);
        zoneBoundaryHash.put(Zone.ZONE3, MiimoCanPageTable.MapSetting.zone3_virtual_boundary);
        zoneBoundaryHash.put(Zone.ZONE4, MiimoCanPageTable.MapSetting.zone4_virtual_boundary);
        zoneBoundaryHash.put(Zone.ZONE5, MiimoCanPageTable.MapSetting.zone5_virtual_boundary);
        for(Zone zone: Zone.values() )
        {
            EnumSet<Boundary> closeBoundarys = closeZoneBoundaryHash.get(zone);
            int value = 0;
            // BOUNDARY1 to BOUNDARY4 map to bits 1, 2, 4 and 8; a zone touching boundaries 1 and 3
            // stores 5, and 0 means none, which getEnableZones reads as disabled.
            if (closeBoundarys.contains(Boundary.BOUNDARY1) ) {
                value |= 1;
            }
            if (closeBoundarys.contains(Boundary.BOUNDARY2) ) {
                value |= 2;
            }
            if (closeBoundarys.contains(Boundary.BOUNDARY3) ) {
                value |= 4;
            }
            if (closeBoundarys.contains(Boundary.BOUNDARY4) ) {
                value |= 8;
            }
            zoneBoundaryHash.get(zone).setVal(value);
        }

        /* 各ゾーン面積 */
        HashMap<Zone, Integer> zoneSquareMeterHash = MapUtil.calcZoneSquareMeter(mapView);
        // Each zone area setting receives the signed quarter-area from calcZoneSquareMeter; the
        // map from getZoneAreas needs an entry for every zone, or the lookup below has nothing to
        // set.
        HashMap<Zone, MiimoCanPageTable.MapSetting2> areaSettingHash = MiimoCanPageTable.MapSetting2.getZoneAreas();
        for(Zone zone:zoneSquareMeterHash.keySet() ) {
            int cm = (int)zoneSquareMeterHash.get(zone);
            areaSettingHash.get(zone).setVal(cm);
        }
    }

    /**
     * 境界とルートの座標をまとめる。
     */
    private static HashHolder getHash(GlobalContainer global)
    {
        // Listing order fixes where each point is written in saveMapObject, so From and To have to
        // stay paired and boundaries in ascending order.
        HashHolder holder = new HashHolder();

        /* 仮想境界 */
        holder.hashVBounds.add(global.ptBound1Fr);
        holder.hashVBounds.add(global.ptBound1To);
        holder.hashVBounds.add(global.ptBound2Fr);
        holder.hashVBounds.add(global.ptBound2To);
        holder.hashVBounds.add(global.ptBound3Fr);
        holder.hashVBounds.add(global.ptBound3To);
        holder.hashVBounds.add(global.ptBound4Fr);
        holder.hashVBounds.add(global.ptBound4To);

        /* ルート */
        holder.hashRoute.add(addStartAndRoute(global.ptRoute1Start, global.ptRoute1List));
        holder.hashRoute.add(addStartAndRoute(global.ptRoute2Start, global.ptRoute2List));
        holder.hashRoute.add(addStartAndRoute(global.ptRoute3Start, global.ptRoute3List));
        holder.hashRoute.add(addStartAndRoute(global.ptRoute4Start, global.ptRoute4List));
        holder.hashRoute.add(addStartAndRoute(global.ptRoute5Start, global.ptRoute5List));


        return holder;
    }

    private static ArrayList<Point> addStartAndRoute(Point start, List<Point> route)
    {
        ArrayList<Point> addedList = new ArrayList<>();
        // The start point comes first and the pass points follow, as setRoute reads them back.
        /* スタートをRouteに追加 */
        addedList.add(start);
        addedList.addAll(route);

        /* 未使用のArrayList要素をnullで補完 */
        while(addedList.size() < 10) {
            // Unused slots up to ten are null so saveMapObject writes NO_POINT_3B there; a route
            // with more than nine pass points leaves the list longer than ten.
            addedList.add(null);
        }

        return addedList;
    }

    /**
     * 面積から作業時間(時間)を求める。
     */
    public static int getWorkingTimeHourFromAreaSize(int areaB) {
        // Area is bucketed in steps of 100 by integer division, then grown by 3.205 hours per step
        // over 10 hours: 500 gives 4 steps and 10 + 12.82 = 22.82, rounded to 23; values from 0 to
        // 99 give -1 step and 7.
        int trimAreaSize = ((areaB/100)-1);

        double hours = 10 + (3.205 * trimAreaSize);
        return (int)Math.round(hours);
    }

    public static EnumSet<Zone> getEnableZones() {
        // A zone counts as enabled when its boundary mask setting is non-null and non-zero, that
        // is when at least one boundary bit is set.
        HashMap<Zone, MiimoCanPageTable.MapSetting> zoneHash = new HashMap<>();
        zoneHash.put(Zone.ZONE1, MiimoCanPageTable.MapSetting.zone1_virtual_boundary);
        zoneHash.put(Zone.ZONE2, MiimoCanPageTable.MapSetting.zone2_virtual_boundary);
        zoneHash.put(Zone.ZONE3, MiimoCanPageTable.MapSetting.zone3_virtual_boundary);
        zoneHash.put(Zone.ZONE4, MiimoCanPageTable.MapSetting.zone4_virtual_boundary);
        zoneHash.put(Zone.ZONE5, MiimoCanPageTable.MapSetting.zone5_virtual_boundary);

        EnumSet<Zone> result = EnumSet.noneOf(Zone.class);
        for(Zone zone:zoneHash.keySet() ) {
            Integer value = zoneHash.get(zone).val;
            if( value != null && value != 0) {
                result.add(zone);
            }
        }
        return result;
    }

    /* Pointの座標点をMapUnitのリストに変換する */
    public static ArrayList<MapUnit> convertPointToMapunit(ArrayList<Point> data) {
        ArrayList<MapUnit> result = new ArrayList<>();
        // The minimum is taken over all points, NO_POINT ones included; with an empty list nothing
        // is added and both offsets end up as Integer.MAX_VALUE.
        int minX = (int)(Integer.MAX_VALUE);
        int minY = (int)(Integer.MAX_VALUE);

        for( Point pt:data ) {
            if (pt.x < minX) {
                minX = (int)pt.x;
            }
            if (pt.y < minY) {
                minY = (int)pt.y;
            }
        }

        boolean start = true;
        for( Point pt:data ) {
            // The first point is always kept, whatever its value; later points with either
            // coordinate equal to NO_POINT act as separators and are dropped.
            if ( ! start && ((pt.x == MapUtil.NO_POINT) || (pt.y == MapUtil.NO_POINT)) ) {
                // 始点以外でNO_POINT区切りの座標はスキップ
            } else {

                int kind = 0;
                // Kind 2 marks the first kept point and kind 1 every other one.
                if (start) {
                    kind = 2;
                } else {
                    kind = 1;
                }

                /* 各座標点は、最小座標を原点として0オリジンで計算される。 */
                int off_x = (int)pt.x - minX;
                // Indexes use the same 800-wide 1-origin layout as convertPointToCoordinates but
                // measured from the minimum corner: points (5, 3) and (7, 4) give 1 and 2 + 800 +
                // 1 = 803.
                int off_y = (int)pt.y - minY;

                /* 800幅のグリッドのインデックスを1オリジンで計算する */
                int point = off_x + off_y * 800 + 1;
                result.add( new MapUnit(point, kind));
                start = false;
            }
        }

        /* 地図原点をセット */
        MiimoCanPageTable.ReadOnlySettings.map_x_offset.val = (long)(minX);
        // The minimum becomes the shared map offset, replacing what setStation stored, so later
        // relative conversions treat that corner as (0, 0).
        MiimoCanPageTable.ReadOnlySettings.map_y_offset.val = (long)(minY);
        return result;
    }

}
