/*
 * Draws a grid map (wire outline, station, lawn zones and up to five routes) into an offscreen
 * bitmap, and lets touch pan, pinch-zoom and edit it. Data comes in through setInitMapData, or
 * through setMapData and setMapSetting, and goes out through the save methods. Grid y points
 * upward, so drawing flips it with mViewHeight - y and taps are flipped back before scaling. Each
 * onDraw rebuilds the zone polygons by cutting the outline along the boundary pairs, draws
 * everything, then stretches the bitmap into a rectangle set by pan and scale. onTouch maps a down
 * event back through that rectangle and runs the edit chosen by setEditMode; a successful edit
 * resets the mode to MODE_OFF.
 */
package com.ralvivia.miimonitor.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * マップView
 * マップやエリア、経路などの描画
 */
public class MapView extends View implements View.OnTouchListener {


    /**
     * Describes one route marker found near a delete tap: whether it is a start or a passing
     * point, which route 1 to 5 it belongs to, its index in that route's list (0 for a start) and
     * its grid point. scanRouteStartPoint builds these, OnScanRouteListener receives them when
     * several match, and deleteScanPoint removes the marker one describes. Because it is a
     * non-static inner class, each instance needs an enclosing MapView.
     */
    public class ScanPointList {

        /**
         * Values for routeKind; deleteScanPoint treats any value other than KIND_START as a
         * passing point.
         */
        public static final int KIND_START = 0;
        public static final int KIND_ROUTE = 1;

        private int routeKind;   // 0:スタート地点 1:通過ポイント
        private int routeNum;    // 経路1 〜 経路5
        /**
         * Index reported by indexOf at scan time; deleteScanPoint does not read it and finds the
         * passing point again by value.
         */
        private int routeInd;
        private Point routePoint;

        public void setRouteKind(int routeKind) {
            this.routeKind = routeKind;
        }

        public void setRouteNum(int routeNum) {
            this.routeNum = routeNum;
        }

        public void setRouteInd(int routeInd) {
            this.routeInd = routeInd;
        }

        public void setRoutePoint(Point routePoint) {
            this.routePoint = routePoint;
        }

        public int getRouteKind() {
            return routeKind;
        }

        public int getRouteNum() {
            return routeNum;
        }

        public int getRouteInd() {
            return routeInd;
        }

        public Point getRoutePoint() {
            return routePoint;
        }
    }


    /**
     * Cell kinds stored in MapUnit.kind. setInitMapData fills every cell with KIND_NONE before
     * placing the loaded units, wire and station units become the outline, and setLawnArea turns
     * empty cells inside the outline into KIND_LAWN.
     */
    public static final int KIND_NONE    = 0;
    public static final int KIND_WIRE    = 1;
    public static final int KIND_LAWN    = 2;
    public static final int KIND_STATION = 3;

    public static final int READ_KIND_WIRE    = 1;
    public static final int READ_KIND_STATION = 2;

    public static final int MAP_BASE_WIDTH  = 800;
    public static final int MAP_BASE_HEIGHT = 800;

    /**
     * Edit modes are chosen by setEditMode and acted on at ACTION_DOWN. Each successful edit sets
     * the mode back to MODE_OFF, so a mode serves one accepted tap, while a rejected tap leaves
     * the mode on for another try. MODE_ZOOM_UP and MODE_ZOOM_OUT have no case in onTouch, so a
     * down in those modes only records mPtTouch.
     */
    public static final int MODE_OFF         = 0;
    public static final int MODE_ZONE_START  = 1;
    public static final int MODE_ZONE_END    = 2;
    public static final int MODE_ZONE_DEL    = 3;
    public static final int MODE_ROUTE_POINT = 11;
    public static final int MODE_ROUTE_START = 12;
    public static final int MODE_ROUTE_DEL   = 13;
    public static final int MODE_ZOOM_UP     = 21;
    public static final int MODE_ZOOM_OUT    = 22;

    /**
     * Pieces of listener and label text: with the station at (25,10), a tap on cell (30,12) is
     * reported as "x:5 y:2", and getMapSizeMeters builds strings such as "W:10.5m / H:8m".
     */
    private static final String STRING_X = "x:";
    private static final String STRING_Y = " y:";
    private static final String STRING_W = "W:";
    private static final String STRING_H = "H:";
    private static final String STRING_M = "m";

    /**
     * MAX_ZONE_NUM caps mZoneNum when a new boundary is started. n zones need n - 1 boundaries,
     * hence four bound slots. SCAN_PT_RANGE makes the delete scan cover the tapped cell plus two
     * cells on every side, a 5 x 5 block of 25 cells.
     */
    private static final int MAX_ZONE_NUM = 5;             // 領域の最大数
    private static final int MAX_BOUND_NUM = 4;            // 境界の最大数
    private static final int MAX_ROUTE_POINT_NUM = 9;      // 通過ポイントの最大数
    private static final int SCAN_PT_RANGE = 2;            // 通過ポイント削除スキャン範囲

    /**************************************************/
    /* 境界チェック用設定項目                            */
    /**************************************************/
    // 境界1存在チェック用　X座標:A, Y座標:B
    private final Point PT_BND1_FR = new Point(-1, -1);
    /**
     * Sentinel markers: boundary n uses x = -n, with y = -1 for its Fr end and -2 for its To end,
     * so all eight differ. detectZone inserts one into the working copy of the outline where it
     * cut a zone away. A later pass that meets the sentinel splices that boundary's end cells in
     * its place.
     */
    private final Point PT_BND1_TO = new Point(-1, -2);
    // 境界2存在チェック用　X座標:A, Y座標:B
    private final Point PT_BND2_FR = new Point(-2, -1);
    private final Point PT_BND2_TO = new Point(-2, -2);
    // 境界3存在チェック用　X座標:A, Y座標:B
    private final Point PT_BND3_FR = new Point(-3, -1);
    private final Point PT_BND3_TO = new Point(-3, -2);
    // 境界4存在チェック用　X座標:A, Y座標:B
    private final Point PT_BND4_FR = new Point(-4, -1);
    private final Point PT_BND4_TO = new Point(-4, -2);
    /**************************************************/

    // 配列データ
    public MapUnit[][] mMapAreaData = null;

    // マップjsonデータ
    private List<MapUnit> mMaps = new ArrayList<>();

    // 配線データ格納リスト
    public List<Point> mPtWireList = new ArrayList<>();

    // ステーション座標
    public Point mPtStation = new Point();

    // 境界一時調整用座標
    @Nullable
    public Point mPtBoundTmpFr = null;
    /**
     * Pending boundary during the two-tap create flow: Fr is set by the first accepted tap and To
     * by the second. Both go back to null once resetBound has folded them into the bound slots.
     * While Fr is pending, onDraw marks it with a dark circle.
     */
    @Nullable
    public Point mPtBoundTmpTo = null;

    // 境界座標
    public Point mPtBound1Fr = new Point();
    /**
     * Up to four boundary segments, each joining two wire cells. With mZoneNum = n only the first
     * n - 1 pairs are used. deleteBound parks freed slots at (-99,-99), and resetBound rewrites
     * the slots in outline order.
     */
    public Point mPtBound1To = new Point();
    public Point mPtBound2Fr = new Point();
    public Point mPtBound2To = new Point();
    public Point mPtBound3Fr = new Point();
    public Point mPtBound3To = new Point();
    public Point mPtBound4Fr = new Point();
    public Point mPtBound4To = new Point();

    // 境界座標格納リスト
    private List<Point> mPtBound1List = new ArrayList<>();
    /**
     * Cells of each boundary, rasterised from Fr toward To and rebuilt at the start of every
     * setZoneArea; deleteBound hit-tests against the lists from the last frame.
     */
    private List<Point> mPtBound2List = new ArrayList<>();
    private List<Point> mPtBound3List = new ArrayList<>();
    private List<Point> mPtBound4List = new ArrayList<>();

    // 経路開始点（各経路１つまで設定可能）
    public Point mPtRoute1Start = null;
    /**
     * Start point of each route; null means the route is still open. New passing points go to the
     * lowest-numbered open route, and setting a start closes that route so the next points begin
     * the following one.
     */
    public Point mPtRoute2Start = null;
    public Point mPtRoute3Start = null;
    public Point mPtRoute4Start = null;
    public Point mPtRoute5Start = null;

    // 経路点格納リスト（全５経路 x 通過ポイント９点）
    public List<Point> mPtRoute1List = new ArrayList<>();
    /**
     * Passing points per route in tap order, at most MAX_ROUTE_POINT_NUM each; they are drawn as
     * numbered markers joined by a line from the station.
     */
    public List<Point> mPtRoute2List = new ArrayList<>();
    public List<Point> mPtRoute3List = new ArrayList<>();
    public List<Point> mPtRoute4List = new ArrayList<>();
    public List<Point> mPtRoute5List = new ArrayList<>();

    // ゾーン座標格納リスト
    // 現状はリスト生成してエリアの座標をセットするだけ
    public List<Point> mPtZone1List = new ArrayList<>();
    /**
     * Zone polygons filled by detectZone and drawn by drawZone; they are cleared and rebuilt every
     * frame, so they always follow the current boundaries.
     */
    public List<Point> mPtZone2List = new ArrayList<>();
    public List<Point> mPtZone3List = new ArrayList<>();
    public List<Point> mPtZone4List = new ArrayList<>();
    public List<Point> mPtZone5List = new ArrayList<>();

    // 境界チェックリスト
    private List<Point> mPtBndChkList = new ArrayList<>();

    // 設定済みの領域数
    public int mZoneNum = 0;
    // 境界検出状態
    private enum FindBoundState {
        /**
         * Which boundary end a wire cell matched in getBoundPoint; None means no match, and
         * Bnd_Tmp_* refer to the pending pair.
         */
        None,
        Bnd1_Fr,
        Bnd1_To,
        Bnd2_Fr,
        Bnd2_To,
        Bnd3_Fr,
        Bnd3_To,
        Bnd4_Fr,
        Bnd4_To,
        Bnd_Tmp_Fr,
        Bnd_Tmp_To,
    }

    // タッチ座標格納
    private Point mPtTouch = new Point();


    // 画像ベースサイズ倍率
    private float mImgBaseSize = 0.5f;
    /**
     * mImgBaseSize is the fixed 0.5 reference, and initDrawSize sets these ratios to 0.5 * grid
     * side / view size. getImgPoint divides by the ratio and getAreaPoint multiplies by it. For
     * example, a grid of 200 on an 800 px view gives a ratio of 0.125, and cell 10 draws at
     * round(10 * 0.5 / 0.125) = 40 px. While a ratio equals 0.5, both conversions pass values
     * through unchanged.
     */
    private float mImgBaseWidthSize = 0.5f;
    private float mImgBaseHeightSize = 0.5f;

    // 編集モード
    private int mEditMode = MODE_OFF;

    // 画像領域
    private Bitmap mMapImage = null;

    // ビューサイズ
    public int mViewWidth = 0;
    /**
     * View size cached by the first onDraw through initDrawSize. Once nonzero it is not refreshed,
     * so later size changes keep the first scale ratios and the first y flip.
     */
    public int mViewHeight = 0;

    // マップ全体のサイズ
    public float mMapSizeMW = 0f;
    /**
     * Map extent as 0.5 * cell count; for example, mapW 20 with x offset 0 gives 10.5.
     * getMapSizeMeters prints it with an m suffix.
     */
    public float mMapSizeMH = 0f;

    // デバッグ表示制御
    private boolean mDebugMode = true;

    // 編集時のオフセット用（ステーション座標）
    private int mMapOffsetX = 0;
    /**
     * Station cell, used as the origin for coordinates sent to listeners.
     */
    private int mMapOffsetY = 0;


    // 色指定
    private int mColorZone1 = getResources().getColor(R.color.common_zone1);
    /**
     * Zone fill colours; zone 1's colour is also given to mPaintLawn.
     */
    private int mColorZone2 = getResources().getColor(R.color.common_zone2);
    private int mColorZone3 = getResources().getColor(R.color.common_zone3);
    private int mColorZone4 = getResources().getColor(R.color.common_zone4);
    private int mColorZone5 = getResources().getColor(R.color.common_zone5);

    /**
     * Line colours for routes 1 to 5, all with alpha 150, so lines drawn over zones stay
     * see-through.
     */
    private int mColorRtLine1 = Color.argb(150, 35, 24, 21);
    private int mColorRtLine2 = Color.argb(150, 186, 26, 37);
    private int mColorRtLine3 = Color.argb(150, 32, 80, 152);
    private int mColorRtLine4 = Color.argb(150, 208, 88, 16);
    private int mColorRtLine5 = Color.argb(150, 111, 81, 145);

    // グラフィック描画ペイント・ブラシ
    private Paint mPaintWire;
    private Paint mPaintLawn;
    private Paint mPaintZone;
    private Paint mPaintStation;
    private Paint mPaintBound;
    private Paint mPaintBoundLine;
    private Paint mPaintRtLine;
    private Paint mPaintText;
    private Paint mPaintDgCircle;

    private Bitmap mBmpStation;

    private Bitmap mBmpStart1;
    private Bitmap mBmpRoute1;
    private Bitmap mBmpStart2;
    private Bitmap mBmpRoute2;
    private Bitmap mBmpStart3;
    private Bitmap mBmpRoute3;
    private Bitmap mBmpStart4;
    private Bitmap mBmpRoute4;
    private Bitmap mBmpStart5;
    private Bitmap mBmpRoute5;

    // マップ移動リスナー
    private OnMoveMapListener moveMapListener;
    /**
     * Told true on every move event and false on every up, so a host can tell that a drag is in
     * progress.
     */
    public interface OnMoveMapListener {
        void onMoveMap(boolean state);
    }

    // 境界設定リスナー
    private OnBoundarySettingListener boundarySettingListener;
    /**
     * onBoundaryStart follows the first accepted tap. onBoundaryEnd reports the new zone count
     * after resetBound, and onBoundaryDelete reports the count left after a removal.
     */
    public interface OnBoundarySettingListener {
        void onBoundaryStart(String xyPoint);
        void onBoundaryEnd(int zoneNum, String xyPoint);
        void onBoundaryDelete(int zoneNumDelete);
    }

    // 経路設定リスナー
    private OnRouteSettingListener routeSettingListener;
    /**
     * Each callback follows one accepted edit: a new start, a new passing point, or a removal
     * through deleteScanPoint.
     */
    public interface OnRouteSettingListener {
        void onRouteStart(String xyPoint);
        void onRoutePoint(String xyPoint);
        void onRouteDelete();
    }

    // 経路スキャンリスナー
    private OnScanRouteListener scanRouteListener;
    /**
     * Called when a delete scan finds more than one marker; the host gets the candidates and can
     * pass the chosen one to deleteScanPoint.
     */
    public interface OnScanRouteListener {
        void onScanRoute(List<ScanPointList> scanPtList);
    }


    /**
     * Both constructors run initView, which creates rect and actionDownTimes; onDraw and onTouch
     * use those without null checks.
     */
    public MapView(Context context) {
        super(context);
        initView(context, null);
    }

    public MapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet);
    }

    /**
     * 初期化
     * 各種描画用のブラシ群
     *
     * @param context
     * @param attributeSet
     */
    private void initView(Context context, AttributeSet attributeSet) {

        // The wire paint is transparent, so drawWire's path leaves no visible stroke and only the
        // debug circles show the outline.
        mPaintWire = new Paint();
        mPaintWire.setAntiAlias(true);
        mPaintWire.setColor(Color.TRANSPARENT);   // 線非表示
        mPaintWire.setStyle(Paint.Style.STROKE);
        mPaintWire.setStrokeWidth(1);

        mPaintLawn = new Paint();
        mPaintLawn.setAntiAlias(true);
        mPaintLawn.setColor(mColorZone1);
        mPaintLawn.setStyle(Paint.Style.FILL);

        mPaintZone = new Paint();
        mPaintZone.setAntiAlias(true);
        mPaintZone.setStyle(Paint.Style.FILL);

        // Station image, drawn so that its bottom centre sits on the station cell.
        mBmpStation = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_station);

        mPaintBound = new Paint();
        mPaintBound.setAntiAlias(true);
        mPaintBound.setColor(Color.rgb(20, 20, 20));
        mPaintBound.setStyle(Paint.Style.FILL);

        mPaintBoundLine = new Paint();
        mPaintBoundLine.setAntiAlias(true);
        // Dashed line for boundary segments, 5 px on and 5 px off.
        mPaintBoundLine.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
        mPaintBoundLine.setStyle(Paint.Style.STROKE);
        mPaintBoundLine.setColor(Color.rgb(60, 60, 60));
        mPaintBoundLine.setStrokeWidth(1);

        // Route markers, drawn bottom-centred on each point; each of the five routes has its own
        // marker and start images.
        mBmpRoute1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_zone_point1);
        mBmpRoute2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_zone_point2);
        mBmpRoute3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_zone_point3);
        mBmpRoute4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_zone_point4);
        mBmpRoute5 = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_zone_point5);

        mBmpStart1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_zone_point_start1);
        mBmpStart2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_zone_point_start2);
        mBmpStart3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_zone_point_start3);
        mBmpStart4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_zone_point_start4);
        mBmpStart5 = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_zone_point_start5);

        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setColor(Color.WHITE);
        // Size 16 in bitmap pixels, used for route point numbers; because the bitmap is stretched
        // when zoomed, the labels grow with zoom.
        mPaintText.setTextSize(16);
        mPaintText.setFakeBoldText(true);

        mPaintRtLine = new Paint();
        mPaintRtLine.setAntiAlias(true);
        mPaintRtLine.setColor(Color.BLACK);
        mPaintRtLine.setStyle(Paint.Style.STROKE);
        mPaintRtLine.setStrokeWidth(1);

        mPaintDgCircle = new Paint();
        mPaintDgCircle.setAntiAlias(true);
        // Translucent red fill for the wire debug circles and the boundary end circles.
        mPaintDgCircle.setColor(Color.argb(100, 255, 0, 0));
        mPaintDgCircle.setStyle(Paint.Style.FILL);


        // タッチイベントリスナの登録
        setOnTouchListener(this);

        // 境界判定用データ登録
        mPtBndChkList.add(PT_BND1_FR);
        // Added in the order detectZone expects: index 2n - 2 holds boundary n's Fr sentinel and
        // index 2n - 1 its To sentinel.
        mPtBndChkList.add(PT_BND1_TO);
        mPtBndChkList.add(PT_BND2_FR);
        mPtBndChkList.add(PT_BND2_TO);
        mPtBndChkList.add(PT_BND3_FR);
        mPtBndChkList.add(PT_BND3_TO);
        mPtBndChkList.add(PT_BND4_FR);
        mPtBndChkList.add(PT_BND4_TO);

        rect = new Rect();
        // Both times start at 0, so the first up can never count as a double tap.
        actionDownTimes = new Pair<>(0L, 0L);
    }

    /**
     * ====================================================
     * ズーム関連
     * ====================================================
     **/

    private float oldY = 0f;
    /**
     * Last raw screen position; (0,0) is taken as unset and replaced by the current position.
     */
    private float oldX = 0f;
    /**
     * Pan offset in screen pixels, summed from one-finger moves and reset by a double tap.
     */
    private int bitmapX = 0;
    private int bitmapY = 0;
    /**
     * Top-left of the rectangle the bitmap was last drawn into; onTouch subtracts it and divides
     * by scale to turn a tap into bitmap pixels.
     */
    private int mScaleX1 = 0;
    private int mScaleY1 = 0;
    /**
     * Finger spacing at the previous two-finger move; 0 means the next move seeds it without
     * changing scale.
     */
    private int oldPointsDistance = 0;
    private float scale = 1f;
    /**
     * Mean of view width and height; pinch distance changes are divided by it. On an 800 x 600
     * view, spreading the fingers by 70 px adds 0.1 to scale.
     */
    private int viewLength = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Scale is clamped to the range 0.5 to 4 after every pinch step.
     */
    private float maxScale = 4f;
    private float minScale = 0.5f;
    /**
     * Set on pointer up. While either value is nonzero, onTouch replaces each raw position with
     * it, so moves after a finger lifts add no pan until the next down or up clears them.
     */
    private float lastMultiX = 0f;
    private float lastMultiY = 0f;

    /**
     * Both gaps, from down to down and from the last down to the up, must be under this many
     * milliseconds to count as a double tap.
     */
    private int doubleTapDuration = 300;
    /**
     * Pair of (previous down time, latest down time) in milliseconds.
     */
    private Pair<Long, Long> actionDownTimes;
    private Rect rect;


    /**
     * 2点（指）の距離を算出
     *
     * @param pointOne
     * @param pointTwo
     * @return
     */
    private int getPointsDifference(PointF pointOne, PointF pointTwo) {
        // Straight-line distance truncated to int; fingers at (0,0) and (3,4) give 5.
        return (int) Math.sqrt((pointTwo.x - pointOne.x) * (pointTwo.x - pointOne.x) +
                (pointTwo.y - pointOne.y) * (pointTwo.y - pointOne.y));
    }

    /**
     * 拡大率クリア
     */
    private void clearPinchDistance() {
        // Forces the next two-finger move to re-seed the spacing, so a pinch that starts later
        // does not jump by the gap since the last one.
        oldPointsDistance = 0;
    }

    /**
     * 複数指のタッチ移動状態クリア
     */
    private void clearLastMultiXY() {
        // Zero means no stored position, which lets onTouch use raw coordinates again.
        lastMultiY = 0;
        lastMultiX = 0;
    }

    /**
     * ダブルタップ
     */
    private void onDoubleTap() {
        // 位置と倍率を初期状態に戻す
        bitmapX = 0;
        bitmapY = 0;
        // With scale 1 the centring terms in onDraw become 0, so the bitmap again fills the canvas
        // exactly.
        scale = 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width offered by the parent is used; the height follows from the aspect ratio.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 現在のサイズを取得
        int oldW = getWidth();
        // On the first pass getWidth() is 0, so mar stays 1 and the view becomes square. Later, a
        // narrower parent keeps the old ratio: a 1000 x 800 view shrunk to 720 wide becomes 720 x
        // 576. When the width fits, the size and bitmap stay as they are.
        int oldH = getHeight();
        // アスペクト比
        float mar = 1;
        // 横幅が解像度を超える場合、または未設定の場合はリサイズ
        if (oldW > width || oldW == 0) {
            // アスペクト比
            if (oldW != 0) {
                mar = (float) oldH / (float) oldW;
            }
            // リサイズ後の横幅を解像度に設定
            viewWidth = width;
            viewHeight = (int) (viewWidth * mar);
            // Offscreen bitmap at the measured size. It is created only on this branch, and onDraw
            // clears and repaints it every frame.
            mMapImage = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        } else {
            // 現在のサイズのまま
            viewHeight = oldH;
            viewWidth = oldW;
        }

        // Mean of the two sides, used to normalise pinch distance.
        viewLength = (int) (((float) viewWidth + (float) viewHeight) / 2);

        //設定
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * タッチしてる間の処理
     *
     * @param view
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Number of fingers down: one pans, two pinch, and more only drop the pinch baseline.
        int pCount = event.getPointerCount();

        // Panning uses raw screen coordinates, while edits and the pinch use view-relative ones.
        float x = event.getRawX();
        float y = event.getRawY();

        if (oldX == 0 && oldY == 0) {
            oldX = x;
            oldY = y;
        }

        if (lastMultiX != 0 || lastMultiY != 0) {
            x -= x - lastMultiX;
            y -= y - lastMultiY;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearLastMultiXY();

                // Shifts the previous latest down into first place and stamps this down as the
                // latest, which gives the up handler the two times it compares.
                actionDownTimes = new Pair<>(actionDownTimes.second, System.currentTimeMillis());

                // タッチ座標の取得（割合でセット)
                int touchX = (int) event.getAxisValue(MotionEvent.AXIS_X);
                int touchY = (int) event.getAxisValue(MotionEvent.AXIS_Y);
                // Undoes pan and zoom by subtracting the draw rectangle's top-left and dividing by
                // scale; a touch at 300 with left -100 at scale 2 is bitmap pixel 200.
                int touchAdjustX = (int) ((touchX - mScaleX1) / scale);
                int touchAdjustY = (int) ((touchY - mScaleY1) / scale);

                // 編集モードの動作
                if (mEditMode == MODE_OFF) break;
                // Last down position in unzoomed bitmap pixels, stored before dispatch; every edit
                // handler reads the tap from here.
                mPtTouch = new Point(touchAdjustX, touchAdjustY);
                switch (mEditMode) {
                    case MODE_ZONE_START:
                        // A new boundary is only started while fewer than five zones exist.
                        if (mZoneNum < MAX_ZONE_NUM) {
                            setBoundStart();
                        }
                        break;
                    case MODE_ZONE_END:
                        // The second tap only counts once a start has been accepted.
                        if (mPtBoundTmpFr != null) {
                            setBoundEnd();
                        }
                        break;
                    case MODE_ZONE_DEL:
                        deleteBound();
                        break;

                    case MODE_ROUTE_POINT:
                        setRoutePoint();
                        break;
                    case MODE_ROUTE_START:
                        setRouteStart();
                        break;
                    case MODE_ROUTE_DEL:
                        deleteRouteStartPoint();
                        break;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastMultiX = x;
                lastMultiY = y;
                break;


            case MotionEvent.ACTION_UP:

                // マップ移動中フラグを解除
                if (moveMapListener != null) {
                    moveMapListener.onMoveMap(false);
                }
                clearLastMultiXY();

                // 編集モードではない場合ダブルタップ分別
                if (mEditMode == MODE_OFF) {
                    // Downs at 1000 and 1200 ms and an up at 1350 ms give gaps of 200 and 150 ms,
                    // both under 300, so position and zoom are reset.
                    long startTimeFirst = actionDownTimes.first;
                    long startTimeSecond = actionDownTimes.second;
                    // 1回目ののダウンとアップ 2回目のダウン & タイムを判定して
                    // ダブルタップの判定をする 大体0.3秒以内の判定
                    if (startTimeFirst > 0 && startTimeSecond > 0 &&
                            startTimeSecond - startTimeFirst < doubleTapDuration &&
                            System.currentTimeMillis() - startTimeSecond < doubleTapDuration) {
                        onDoubleTap();
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // One finger pans by the change since the last event and drops any pinch baseline.
                if (pCount == 1) {
                    bitmapX += (int) (x - oldX);
                    bitmapY += (int) (y - oldY);

                    clearPinchDistance();
                } else if (pCount == 2) { // ピンチイン・アウト
                    // View-relative positions of the first two pointers.
                    PointF pointOne = new PointF(event.getX(0), event.getY(0));
                    PointF pointTwo = new PointF(event.getX(1), event.getY(1));
                    int distanceNow = getPointsDifference(pointOne, pointTwo);
                    if (oldPointsDistance == 0) {
                        oldPointsDistance = distanceNow;
                    }
                    // Scale changes by the spacing change divided by viewLength; the first move of
                    // a pinch compares against itself and adds 0.
                    float pinchValue = distanceNow - oldPointsDistance;
                    scale += pinchValue / viewLength;
                    oldPointsDistance = distanceNow;

                    if (scale < minScale) scale = minScale;
                    else if (scale > maxScale) scale = maxScale;
                } else {
                    clearPinchDistance();
                }
                // マップ移動中フラグを立てる
                if (moveMapListener != null) {
                    moveMapListener.onMoveMap(true);
                }
                invalidate();
                break;
        }
        // Updated after every event, including downs, so a new drag is measured from its down
        // position and not from where the last drag ended.
        oldX = x;
        oldY = y;
        // Consuming every event keeps the moves and ups of the gesture coming to this view.
        return true;
    }

    /**
     * 描画処理
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // getWidth() is 0 before layout, so the size and ratios are taken at the first draw rather
        // than in the constructor.
        if (mViewWidth == 0 || mViewHeight == 0) {
            initDrawSize();
        }

        // A fresh Canvas wraps the same bitmap each frame; clearing with CLEAR mode makes the
        // bitmap fully transparent before redrawing.
        Canvas mapCanvas = new Canvas(mMapImage);
        mapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Draw order sets the stacking: zones first, then routes, the wire, the station, and the
        // pending boundary point on top.
        setZoneArea(mapCanvas);
        setRouteStartPoint(mapCanvas);


        // 配線の描画を行う
        drawWire(mapCanvas, mPtWireList);


        // ステーションの座標は下から指定するのに対し、Startは上からなので
        // mViewHeightから-表記にする。
        float stationLeft = getImgPointX(mPtStation.x);
        float stationTop = mViewHeight - getImgPointY(mPtStation.y);
        // Offsets by half the image width and the full image height, so the image's bottom centre
        // sits on the station cell.
        mapCanvas.drawBitmap(mBmpStation, stationLeft - mBmpStation.getWidth() / 2, stationTop - mBmpStation.getHeight(), null);

        // 仮の境界分割座標のセット
        if (mPtBoundTmpFr != null) {
            // A pending boundary start shows as a dark circle of radius 12.
            mapCanvas.drawCircle(getImgPointX(mPtBoundTmpFr.x), mViewHeight - getImgPointY(mPtBoundTmpFr.y), 12, mPaintBound);
        }

        /***********    ズーム時のリサイズ処理       ***********/
        float widthChangedSize = viewWidth * scale - viewWidth;
        float heightChangedSize = viewHeight * scale - viewHeight;

        // Centring takes half the extra size off each side. At width 800 and scale 1.5 the width
        // grows by 400, so left = bitmapX - 200 and right = width + bitmapX + 200, a 1200 px span
        // centred on the pan offset.
        int centerBitmapX = 0, centerBitmapY = 0;

        // 拡大・縮小時の差分の領域から半分を加える
        if (widthChangedSize != 0) {
            // 拡大縮小した際に全体が中央寄せになるようにする
            centerBitmapX = (int) (widthChangedSize/2);
        }
        if (heightChangedSize != 0) {
            centerBitmapY = (int) (heightChangedSize/2);
        }
        int left = bitmapX - centerBitmapX;
        int top = bitmapY - centerBitmapY;
        int right = canvas.getWidth() + bitmapX + centerBitmapX;
        int bottom = canvas.getHeight() + bitmapY + centerBitmapY;


        rect.set(left, top, right, bottom);
        // Kept for onTouch, which therefore maps taps through the rectangle of the last drawn
        // frame.
        mScaleX1 = left;
        mScaleY1 = top;

        // A null source draws the whole bitmap scaled into rect, which is where zoom takes effect.
        canvas.drawBitmap(mMapImage, null, rect, null);
    }

    /**
     * 描画サイズ計算
     * 一応画像の基準サイズを考慮して計算
     */
    private void initDrawSize() {
        // Runs while mViewWidth or mViewHeight is still 0 and reads the laid-out size.
        mViewWidth = getWidth();
        mViewHeight = getHeight();
        if (mMapAreaData != null) {
            // Grid side over view size, times 0.5. With no grid loaded, the ratios stay at 0.5 and
            // coordinates pass through unscaled.
            mImgBaseWidthSize = (float) (mImgBaseSize * mMapAreaData.length / mViewWidth);
            mImgBaseHeightSize = (float) (mImgBaseSize * mMapAreaData.length / mViewHeight);
        }
    }

    /**
     * =========================================================
     * 配列データ
     * =========================================================
     **/
    /**
     * マップ初期情報のセット
     *
     * @param mMaps
     * @param mapOffsetX
     * @param mapOffsetY
     * @param mapW
     * @param mapH
     */
    public void setInitMapData(List<MapUnit> mMaps, int mapOffsetX, int mapOffsetY, int mapW, int mapH) {
        // Keeps the loaded list, from which the grid, outline and station are derived below.
        // mPtWireList is not cleared here, so a second call appends a second outline.
        this.mMaps = mMaps;
        mMapSizeMW = mImgBaseSize * (mapW - mapOffsetX + 1);
        int maxMatNumY = mapH - mapOffsetY + 1;
        mMapSizeMH = mImgBaseSize * maxMatNumY;
        // Grid width counts from 0 to mapW without the x offset, while the height uses mapH -
        // mapOffsetY.
        int maxMatNumX = mapW + 1;

        // 配列は正方形で確保
        int mapSize = Math.max(maxMatNumX, maxMatNumY);

        // The square side is the larger extent: mapW 30, mapH 20 and y offset 5 give 31 and 16, so
        // the grid is 31 x 31. Cells are indexed [x][y]. Every cell is prefilled with KIND_NONE so
        // setLawnArea can read kind without null checks.
        mMapAreaData = (MapUnit[][]) Array.newInstance(MapUnit.class, mapSize, mapSize);
        for (int cnt_y = 0; cnt_y < mapSize; cnt_y++) {
            for (int cnt_x = 0; cnt_x < mapSize; cnt_x++) {
                mMapAreaData[cnt_y][cnt_x] = new MapUnit(-1, MapView.KIND_NONE);
            }
        }

        // 現在のマップ配列データ登録
        final int MATRIX_SIZE = 800;
        // First unit's cell, remembered so the outline can be closed.
        Point ptTmp = null;
        for (MapUnit m : mMaps) {
            // Cell from the packed index: x = index % 800 - 1 and y = mapH - (799 - index / 800).
            // Index 1605 with mapH 800 gives x = 5 - 1 = 4 and y = 800 - 797 = 3.
            final int cnt_x = (int) (m.index % MATRIX_SIZE - 1);
            final int cnt_y = (int) (mapH - (MATRIX_SIZE - 1 - m.index / MATRIX_SIZE));
            mMapAreaData[cnt_x][cnt_y] = m;

            if (ptTmp == null) {
                ptTmp = new Point(cnt_x, cnt_y);
            }

            // Wire and station cells join the outline in the order of mMaps, so the drawn path and
            // the polygon tests follow that order.
            if (m.kind == MapView.KIND_WIRE || m.kind == MapView.KIND_STATION) {
                mPtWireList.add(new Point(cnt_x, cnt_y));
            }

            if (m.kind == MapView.KIND_STATION) {
                // The station cell becomes both mPtStation and the origin for listener
                // coordinates; if several units are stations, the last one wins. Wire-hit tests
                // and debug circles skip mPtStation, and every route line starts from it.
                mPtStation = new Point(cnt_x, cnt_y);
                mMapOffsetX = cnt_x;
                mMapOffsetY = cnt_y;
            }
        }

        // 最終配線を始点と終点で繋げる
        if (ptTmp != null) {
            // Repeats the first cell so the outline closes; for this reason detectZone takes index
            // size - 2 as the last real point. The outline then serves as the polygon for inside
            // tests, the drawn path and the targets for boundary taps.
            mPtWireList.add(new Point(ptTmp.x, ptTmp.y));
        }

        // ゾーン用のリスト生成
        setLawnArea(mPtWireList);
    }

    /**
     * Public trigger for a redraw; all drawing happens in onDraw.
     */
    public void drawMap() {
        invalidate();
    }

    /**
     * 配線のセットと描画
     */
    private void drawWire(Canvas canvas, List<Point> ptList) {
        // 配線のパスデータ
        Path path = new Path();

        // Outline vertices in order, each converted to bitmap pixels with y flipped.
        for (Point m : ptList) {
            // マップ描画座標
            float x = getImgPointX(m.x);
            float y = mViewHeight - getImgPointY(m.y);

            // 配線のパス描画
            if (path.isEmpty()) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }

            // デバッグモードの場合、各配線にデバッグサークルを表示
            if (mDebugMode) {
                // ステーション設置点Startの場所は除外
                if (!mPtStation.equals(m)) {
                    // Radius-8 marker drawn while mDebugMode is true.
                    canvas.drawCircle(x, y, 8, mPaintDgCircle);
                }
            }
        }
        // Stroked with the transparent wire paint.
        canvas.drawPath(path, mPaintWire);
    }

    /**
     * 境界線描画
     *
     * @param canvas
     * @param ptBoundFr
     * @param ptBoundTo
     */
    protected void drawBound(Canvas canvas, Point ptBoundFr, Point ptBoundTo) {
        // マップ描画座標
        float fromX = getImgPointX(ptBoundFr.x);
        // Both ends go through the same scaling and y flip as the zones, so the dashed line joins
        // the exact cells the boundary links.
        float fromY = mViewHeight - getImgPointY(ptBoundFr.y);
        float toX = getImgPointX(ptBoundTo.x);
        float toY = mViewHeight - getImgPointY(ptBoundTo.y);

        // 境界描画
        Path path = new Path();
        path.moveTo(fromX, fromY);
        path.lineTo(toX, toY);
        canvas.drawPath(path, mPaintBoundLine);

        // 境界の両端にサークルを表示
        canvas.drawCircle(fromX, fromY, 8, mPaintDgCircle);
        canvas.drawCircle(toX, toY, 8, mPaintDgCircle);
    }

    /**
     * ゾーン部分の描画
     *
     * @param canvas
     */
    private void drawZone(Canvas canvas, int drawColor, List<Point> ptList) {
        // Fills the zone polygon. detectZone already repeats the first point at the end, and FILL
        // closes the path anyway.
        Path path = new Path();

        for (Point m : ptList) {
            // マップ描画座標
            float x = getImgPointX(m.x);
            float y = mViewHeight - getImgPointY(m.y);

            // ゾーンのパス描画
            if (path.isEmpty()) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        // One shared Paint is recoloured for each zone just before its fill.
        mPaintZone.setColor(drawColor);
        canvas.drawPath(path, mPaintZone);
    }

    /**
     * ルート座標の描画設定
     *
     * @param ptRouteList
     * @param ptRouteStart
     */
    private void drawRouteStartPoint(Canvas canvas, Bitmap ptBmpRoute, Bitmap ptBmpStart, List<Point> ptRouteList, Point ptRouteStart, int color) {
        // Route line runs from the station through each passing point in list order, then to the
        // start point.
        Path pathRoute = new Path();

        float stationLeft = getImgPointX(mPtStation.x);
        float stationTop = mViewHeight - getImgPointY(mPtStation.y);

        // 対象ルート座標の描画
        int i = 1;
        for (Point m : ptRouteList) {
            // マップ描画座標
            float x = getImgPointX(m.x);
            float y = mViewHeight - getImgPointY(m.y);
            final int bmpWidth = ptBmpRoute.getWidth();
            final int bmpHeight = ptBmpRoute.getHeight();

            if (pathRoute.isEmpty()) {
                pathRoute.moveTo(stationLeft, stationTop);
            }
            pathRoute.lineTo(x, y);
            // The marker is bottom-centred on the point, and the 1-based number is printed over it
            // near its middle.
            canvas.drawBitmap(ptBmpRoute, x - (bmpWidth / 2), y - bmpHeight, null);

            String strCnt = String.valueOf(i);
            canvas.drawText(strCnt, x - 4, y - (bmpHeight / 2), mPaintText);
            i++;
        }

        // 開始点の描画（上記ルートの最後の点と連結して連続線を描画）
        if (ptRouteStart != null) {
            // The start is appended after all passing points, so a route with points A and B and
            // start S draws station-A-B-S; with no points it draws station-S.
            float x = getImgPointX(ptRouteStart.x);
            float y = mViewHeight - getImgPointY(ptRouteStart.y);
            final int bmpWidth = ptBmpRoute.getWidth();
            final int bmpHeight = ptBmpStart.getHeight();

            if (pathRoute.isEmpty()) {
                pathRoute.moveTo(stationLeft, stationTop);
            }
            pathRoute.lineTo(x, y);
            canvas.drawBitmap(ptBmpStart, x - (bmpWidth / 2), y - bmpHeight, null);
        }

        // A route with no points and no start draws nothing.
        if (!pathRoute.isEmpty()) {
            mPaintRtLine.setColor(color);
            canvas.drawPath(pathRoute, mPaintRtLine);
        }
    }


    /***
     * 領域の作成
     ***/
    /**
     * 作成する領域の一端を保持
     */
    private void setBoundStart() {

        int touchX = mPtTouch.x;
        int touchY = mPtTouch.y;

        // 入力ポイントのY座標を逆転し、倍率に合わせる
        int adjustTouchX = getAreaPointX(touchX);
        // Flips y against the view height before scaling to grid cells. With view height 800 and
        // ratios of 0.125, a tap at (40, 760) becomes x = round(40 * 0.125 / 0.5) = 10 and y =
        // round((800 - 760) * 0.25) = 10.
        int adjustTouchY = getAreaPointY(mViewHeight - touchY);

        Point ptBoundFr = new Point(adjustTouchX, adjustTouchY);

        // Only a wire cell other than the station is accepted; any other tap is ignored and the
        // mode stays on.
        if (checkWirePoint(ptBoundFr)) {

            // 境界開始座標をセット
            mPtBoundTmpFr = new Point(adjustTouchX, adjustTouchY);
            invalidate();

            // 編集モードを解除
            mEditMode = MODE_OFF;

            // Listener coordinates are relative to the station cell.
            String xyPoint = STRING_X + (adjustTouchX - mMapOffsetX) + STRING_Y + (adjustTouchY - mMapOffsetY);
            if (boundarySettingListener != null) {
                boundarySettingListener.onBoundaryStart(xyPoint);
            }
        }
    }

    /**
     * 領域作成．最大5領域までの作成が可能
     */
    private void setBoundEnd() {

        int touchX = mPtTouch.x;
        int touchY = mPtTouch.y;

        int adjustTouchX = getAreaPointX(touchX);
        int adjustTouchY = getAreaPointY(mViewHeight - touchY);

        Point ptBoundTo = new Point(adjustTouchX, adjustTouchY);

        // 配線上でない場合は動作を除外
        if (!checkWirePoint(ptBoundTo) || ptBoundTo.equals(mPtBoundTmpFr)) {
            // A tap off the wire or on the start cell itself is ignored, and the pending start is
            // kept for another try.
            return;
        }

        // 境界設定終了座標をセット
        mPtBoundTmpTo = new Point(adjustTouchX, adjustTouchY);

        // 境界線を基に配線を再設定する
        resetBound(mPtWireList);

        // Cleared only after resetBound, because getBoundPoint matches the pending pair while
        // resetBound walks the outline.
        mPtBoundTmpFr = null;
        mPtBoundTmpTo = null;
        invalidate();

        // 編集モードを解除
        mEditMode = MODE_OFF;

        String xyPoint = STRING_X + (adjustTouchX - mMapOffsetX) + STRING_Y + (adjustTouchY - mMapOffsetY);
        if (boundarySettingListener != null) {
            // Reports mZoneNum as just recomputed by resetBound.
            boundarySettingListener.onBoundaryEnd(mZoneNum, xyPoint);
        }
    }

    /**
     * タッチ座標から領域を削除する
     */
    private void deleteBound() {

        int touchX = mPtTouch.x;
        int touchY = mPtTouch.y;

        // 入力ポイントのY座標を逆転し、倍率に合わせる
        int adjustTouchX = getAreaPointX(touchX);
        int adjustTouchY = getAreaPointY(mViewHeight - touchY);

        Point ptBoundTarget = new Point(adjustTouchX, adjustTouchY);

        // 座標位置から対象線の移動
        boolean exitsDelete = false;
        // Freed slots are parked at (-99,-99).
        Point ptDeleteCord = new Point(-99, -99);
        // With n zones, boundaries 1 to n - 1 are tested against the cells rasterised in the last
        // frame, so a tap must land exactly on one. A hit shifts every later boundary down one
        // slot: with four zones, a hit on boundary 2 moves boundary 3 into slot 2 and parks slot
        // 3. With 0 or 1 zone nothing is tested.
        switch (mZoneNum) {
            case 2:
                if (checkBoundPoint(ptBoundTarget, mPtBound1List)) {
                    exitsDelete = true;
                    mPtBound1Fr = new Point(ptDeleteCord);
                    mPtBound1To = new Point(ptDeleteCord);
                }
                break;
            case 3:
                if (checkBoundPoint(ptBoundTarget, mPtBound1List)) {
                    exitsDelete = true;
                    mPtBound1Fr = new Point(mPtBound2Fr.x, mPtBound2Fr.y);
                    mPtBound1To = new Point(mPtBound2To.x, mPtBound2To.y);
                    mPtBound2Fr = new Point(ptDeleteCord);
                    mPtBound2To = new Point(ptDeleteCord);
                }
                if (checkBoundPoint(ptBoundTarget, mPtBound2List)) {
                    exitsDelete = true;
                    mPtBound2Fr = new Point(ptDeleteCord);
                    mPtBound2To = new Point(ptDeleteCord);
                }
                break;
            case 4:
                if (checkBoundPoint(ptBoundTarget, mPtBound1List)) {
                    exitsDelete = true;
                    mPtBound1Fr = new Point(mPtBound2Fr.x, mPtBound2Fr.y);
                    mPtBound1To = new Point(mPtBound2To.x, mPtBound2To.y);
                    mPtBound2Fr = new Point(mPtBound3Fr.x, mPtBound3Fr.y);
                    mPtBound2To = new Point(mPtBound3To.x, mPtBound3To.y);
                    mPtBound3Fr = new Point(ptDeleteCord);
                    mPtBound3To = new Point(ptDeleteCord);
                }
                if (checkBoundPoint(ptBoundTarget, mPtBound2List)) {
                    exitsDelete = true;
                    mPtBound2Fr = new Point(mPtBound3Fr.x, mPtBound3Fr.y);
                    mPtBound2To = new Point(mPtBound3To.x, mPtBound3To.y);
                    mPtBound3Fr = new Point(ptDeleteCord);
                    mPtBound3To = new Point(ptDeleteCord);
                }
                if (checkBoundPoint(ptBoundTarget, mPtBound3List)) {
                    exitsDelete = true;
                    mPtBound3Fr = new Point(ptDeleteCord);
                    mPtBound3To = new Point(ptDeleteCord);
                }
                break;
            case 5:
                if (checkBoundPoint(ptBoundTarget, mPtBound1List)) {
                    exitsDelete = true;
                    mPtBound1Fr = new Point(mPtBound2Fr.x, mPtBound2Fr.y);
                    mPtBound1To = new Point(mPtBound2To.x, mPtBound2To.y);
                    mPtBound2Fr = new Point(mPtBound3Fr.x, mPtBound3Fr.y);
                    mPtBound2To = new Point(mPtBound3To.x, mPtBound3To.y);
                    mPtBound3Fr = new Point(mPtBound4Fr.x, mPtBound4Fr.y);
                    mPtBound3To = new Point(mPtBound4To.x, mPtBound4To.y);
                    mPtBound4Fr = new Point(ptDeleteCord);
                    mPtBound4To = new Point(ptDeleteCord);
                }
                if (checkBoundPoint(ptBoundTarget, mPtBound2List)) {
                    exitsDelete = true;
                    mPtBound2Fr = new Point(mPtBound3Fr.x, mPtBound3Fr.y);
                    mPtBound2To = new Point(mPtBound3To.x, mPtBound3To.y);
                    mPtBound3Fr = new Point(mPtBound4Fr.x, mPtBound4Fr.y);
                    mPtBound3To = new Point(mPtBound4To.x, mPtBound4To.y);
                    mPtBound4Fr = new Point(ptDeleteCord);
                    mPtBound4To = new Point(ptDeleteCord);
                }
                if (checkBoundPoint(ptBoundTarget, mPtBound3List)) {
                    exitsDelete = true;
                    mPtBound3Fr = new Point(mPtBound4Fr.x, mPtBound4Fr.y);
                    mPtBound3To = new Point(mPtBound4To.x, mPtBound4To.y);
                    mPtBound4Fr = new Point(ptDeleteCord);
                    mPtBound4To = new Point(ptDeleteCord);
                }
                if (checkBoundPoint(ptBoundTarget, mPtBound4List)) {
                    exitsDelete = true;
                    mPtBound4Fr = new Point(ptDeleteCord);
                    mPtBound4To = new Point(ptDeleteCord);
                }
                break;
        }

        // デリート成功時処理
        if (exitsDelete) {
            // 領域数をデクリメント
            mZoneNum--;

            // 編集モードを解除
            mEditMode = MODE_OFF;
            // The mode is only reset after a deletion, so a miss keeps delete mode on.
            invalidate();

            if (boundarySettingListener != null) {
                boundarySettingListener.onBoundaryDelete(mZoneNum);
            }
        }
    }

    /**
     * エリアのセット
     * ゾーンの最大数、境界状態に合わせて呼び出し
     */
    private void setZoneArea(Canvas canvas) {

        // 始めに配線データコピー
        // ゾーンの判断と描画でリストにデータが増えていくので、その都度初期化してコピー
        List<Point> copyPtWireList = new ArrayList<>(mPtWireList);

        // ゾーンリストの初期化
        mPtZone1List.clear();
        // All zone and bound lists start empty each frame. copyPtWireList is a fresh copy because
        // detectZone inserts sentinels into it and removes the cells it cuts.
        mPtZone2List.clear();
        mPtZone3List.clear();
        mPtZone4List.clear();
        mPtZone5List.clear();

        // 境界線リストのクリア
        mPtBound1List.clear();
        mPtBound2List.clear();
        mPtBound3List.clear();
        mPtBound4List.clear();

        // 境界ライン取得
        try {
            // 領域ライン生成
            switch (mZoneNum) {
                // With n zones, the first n - 1 boundaries are rasterised and detectZone runs n
                // times on the same shrinking copy, each call cutting one zone away. Then the
                // zones and the dashed boundaries are drawn.
                case 1:
                    getBoundLineData(mPtBound1Fr.x, mPtBound1Fr.y, mPtBound1To.x, mPtBound1To.y, mPtBound1List);
                    detectZone(copyPtWireList);
                    drawZone(canvas, mColorZone1, mPtZone1List);
                    break;
                // With two zones, the first pass cuts the stretch between boundary 1's ends into
                // zone 2, and the second pass takes the rest as zone 1.
                case 2:
                    getBoundLineData(mPtBound1Fr.x, mPtBound1Fr.y, mPtBound1To.x, mPtBound1To.y, mPtBound1List);
                    detectZone(copyPtWireList);
                    detectZone(copyPtWireList);
                    drawZone(canvas, mColorZone1, mPtZone1List);
                    drawZone(canvas, mColorZone2, mPtZone2List);
                    drawBound(canvas, mPtBound1Fr, mPtBound1To);
                    break;
                case 3:
                    getBoundLineData(mPtBound1Fr.x, mPtBound1Fr.y, mPtBound1To.x, mPtBound1To.y, mPtBound1List);
                    getBoundLineData(mPtBound2Fr.x, mPtBound2Fr.y, mPtBound2To.x, mPtBound2To.y, mPtBound2List);
                    detectZone(copyPtWireList);
                    detectZone(copyPtWireList);
                    detectZone(copyPtWireList);
                    drawZone(canvas, mColorZone1, mPtZone1List);
                    drawZone(canvas, mColorZone2, mPtZone2List);
                    drawZone(canvas, mColorZone3, mPtZone3List);
                    drawBound(canvas, mPtBound1Fr, mPtBound1To);
                    drawBound(canvas, mPtBound2Fr, mPtBound2To);
                    break;
                case 4:
                    getBoundLineData(mPtBound1Fr.x, mPtBound1Fr.y, mPtBound1To.x, mPtBound1To.y, mPtBound1List);
                    getBoundLineData(mPtBound2Fr.x, mPtBound2Fr.y, mPtBound2To.x, mPtBound2To.y, mPtBound2List);
                    getBoundLineData(mPtBound3Fr.x, mPtBound3Fr.y, mPtBound3To.x, mPtBound3To.y, mPtBound3List);
                    detectZone(copyPtWireList);
                    detectZone(copyPtWireList);
                    detectZone(copyPtWireList);
                    detectZone(copyPtWireList);
                    drawZone(canvas, mColorZone1, mPtZone1List);
                    drawZone(canvas, mColorZone2, mPtZone2List);
                    drawZone(canvas, mColorZone3, mPtZone3List);
                    drawZone(canvas, mColorZone4, mPtZone4List);
                    drawBound(canvas, mPtBound1Fr, mPtBound1To);
                    drawBound(canvas, mPtBound2Fr, mPtBound2To);
                    drawBound(canvas, mPtBound3Fr, mPtBound3To);
                    break;
                case 5:
                    // Only this case uses the Point overload, which returns without adding cells
                    // when an end is null.
                    getBoundLineData(mPtBound1Fr, mPtBound1To, mPtBound1List);
                    getBoundLineData(mPtBound2Fr, mPtBound2To, mPtBound2List);
                    getBoundLineData(mPtBound3Fr, mPtBound3To, mPtBound3List);
                    getBoundLineData(mPtBound4Fr, mPtBound4To, mPtBound4List);
                    detectZone(copyPtWireList);
                    detectZone(copyPtWireList);
                    detectZone(copyPtWireList);
                    detectZone(copyPtWireList);
                    detectZone(copyPtWireList);
                    drawZone(canvas, mColorZone1, mPtZone1List);
                    drawZone(canvas, mColorZone2, mPtZone2List);
                    drawZone(canvas, mColorZone3, mPtZone3List);
                    drawZone(canvas, mColorZone4, mPtZone4List);
                    drawZone(canvas, mColorZone5, mPtZone5List);
                    drawBound(canvas, mPtBound1Fr, mPtBound1To);
                    drawBound(canvas, mPtBound2Fr, mPtBound2To);
                    drawBound(canvas, mPtBound3Fr, mPtBound3To);
                    drawBound(canvas, mPtBound4Fr, mPtBound4To);
                    break;
            }
        } catch (NullPointerException e) {
            // A failure here ends zone drawing for this frame only; onDraw still draws routes,
            // wire and station afterwards.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * ====================================================
     * 経路関連
     * ====================================================
     **/

    /**
     * 経路通過ポイントの座標セット
     */
    private void setRoutePoint() {

        int touchX = mPtTouch.x;
        int touchY = mPtTouch.y;

        // 入力ポイントのY座標を逆転し、倍率に合わせる
        int adjustTouchX = getAreaPointX(touchX);
        int adjustTouchY = getAreaPointY(mViewHeight - touchY);

        Point ptRtPoint = new Point(adjustTouchX, adjustTouchY);

        // 配線をチェック
        if (checkWirePoint(ptRtPoint)) {
            // A tap on the wire itself cannot become a route point.
            return;
        }

        // 配線内部であることをチェック
        if (!isPointPolygon(ptRtPoint, mPtWireList)) {
            // The point must lie inside the outline according to the crossing test.
            return;
        }

        // すでに存在していないかチェック
        if (checkRouteStartPoint(ptRtPoint)) {
            // No cell may hold two route markers, counting all starts and passing points.
            return;
        }

        // The point goes to the lowest-numbered route whose start is null. If that route already
        // holds nine points, the tap is ignored rather than passed on, because the else-if chain
        // stops at the first open route. With all five starts set, nothing is added.
        boolean setPoint = false;
        // 経路のstart地点が未設定の経路に追加
        if (mPtRoute1Start == null) {
            // 経路点の最大数を超えていないかチェック
            if (mPtRoute1List.size() < MAX_ROUTE_POINT_NUM) {
                mPtRoute1List.add(ptRtPoint);
                setPoint = true;
            }
        } else if (mPtRoute2Start == null) {
            if (mPtRoute2List.size() < MAX_ROUTE_POINT_NUM) {
                mPtRoute2List.add(ptRtPoint);
                setPoint = true;
            }
        } else if (mPtRoute3Start == null) {
            if (mPtRoute3List.size() < MAX_ROUTE_POINT_NUM) {
                mPtRoute3List.add(ptRtPoint);
                setPoint = true;
            }
        } else if (mPtRoute4Start == null) {
            if (mPtRoute4List.size() < MAX_ROUTE_POINT_NUM) {
                mPtRoute4List.add(ptRtPoint);
                setPoint = true;
            }
        } else if (mPtRoute5Start == null) {
            if (mPtRoute5List.size() < MAX_ROUTE_POINT_NUM) {
                mPtRoute5List.add(ptRtPoint);
                setPoint = true;
            }
        }

        if (setPoint) {
            invalidate();
            // 編集モードを解除
            mEditMode = MODE_OFF;

            String xyPoint = STRING_X + (adjustTouchX - mMapOffsetX) + STRING_Y + (adjustTouchY - mMapOffsetY);
            if (routeSettingListener != null) {
                routeSettingListener.onRoutePoint(xyPoint);
            }
        }
    }

    /**
     * 経路開始地点のポイント座標セット
     */
    private void setRouteStart() {

        int touchX = mPtTouch.x;
        int touchY = mPtTouch.y;

        // 入力ポイントのY座標を逆転し、倍率に合わせる
        int adjustTouchX = getAreaPointX(touchX);
        int adjustTouchY = getAreaPointY(mViewHeight - touchY);

        Point ptStCircle = new Point(adjustTouchX, adjustTouchY);

        // 配線をチェック
        if (checkWirePoint(ptStCircle)) {
            return;
        }

        // 配線内部であることをチェック
        if (!isPointPolygon(ptStCircle, mPtWireList)) {
            return;
        }

        // すでに存在していないかチェック
        if (checkRouteStartPoint(ptStCircle)) {
            return;
        }

        boolean setPoint = false;
        // 経路のstart地点が未設定の場合、セット
        if (mPtRoute1Start == null) {
            // Fills the first empty start slot, which closes that route; a sixth start finds no
            // slot and is ignored.
            mPtRoute1Start = ptStCircle;
            setPoint = true;
        } else if (mPtRoute2Start == null) {
            mPtRoute2Start = ptStCircle;
            setPoint = true;
        } else if (mPtRoute3Start == null) {
            mPtRoute3Start = ptStCircle;
            setPoint = true;
        } else if (mPtRoute4Start == null) {
            mPtRoute4Start = ptStCircle;
            setPoint = true;
        } else if (mPtRoute5Start == null) {
            mPtRoute5Start = ptStCircle;
            setPoint = true;
        }

        if (setPoint) {
            invalidate();
            // 編集モードを解除
            mEditMode = MODE_OFF;

            String xyPoint = STRING_X + (adjustTouchX - mMapOffsetX) + STRING_Y + (adjustTouchY - mMapOffsetY);
            if (routeSettingListener != null) {
                routeSettingListener.onRouteStart(xyPoint);
            }
        }
    }

    private void deleteRouteStartPoint() {

        int touchX = mPtTouch.x;
        int touchY = mPtTouch.y;

        // 入力ポイントのY座標を逆転し、倍率に合わせる
        int adjustTouchX = getAreaPointX(touchX);
        int adjustTouchY = getAreaPointY(mViewHeight - touchY);

        // Which marker to delete is found by scanning the cells around this one.
        Point ptCircle = new Point(adjustTouchX, adjustTouchY);

        // 経路スタート地点
        scanRouteStartPoint(ptCircle);

    }

    /**
     * スキャンした項目をデリートする
     *
     * @param scanPoint
     */
    public void deleteScanPoint(ScanPointList scanPoint) {

        // Works on a copy of the point; Point.equals compares x and y, so indexOf finds the stored
        // point by value.
        Point ptScan = new Point(scanPoint.getRoutePoint());

        int routeKind = scanPoint.getRouteKind();
        int routeNum = scanPoint.getRouteNum();

        // A start is removed by nulling its slot, which reopens that route for new passing points.
        if (routeKind == ScanPointList.KIND_START) {
            switch (routeNum) {

                case 1:
                    mPtRoute1Start = null;
                    break;
                case 2:
                    mPtRoute2Start = null;
                    break;
                case 3:
                    mPtRoute3Start = null;
                    break;
                case 4:
                    mPtRoute4Start = null;
                    break;
                case 5:
                    mPtRoute5Start = null;
                    break;
            }
        } else {
            switch (routeNum) {

                case 1:
                    // The point must still be in the list, because indexOf returns -1 otherwise
                    // and remove(-1) throws. Removing shifts the later points forward, so their
                    // drawn numbers drop by one.
                    mPtRoute1List.remove(mPtRoute1List.indexOf(ptScan));
                    break;
                case 2:
                    mPtRoute2List.remove(mPtRoute2List.indexOf(ptScan));
                    break;
                case 3:
                    mPtRoute3List.remove(mPtRoute3List.indexOf(ptScan));
                    break;
                case 4:
                    mPtRoute4List.remove(mPtRoute4List.indexOf(ptScan));
                    break;
                case 5:
                    mPtRoute5List.remove(mPtRoute5List.indexOf(ptScan));
                    break;
            }
        }

        // The mode is reset and the listener told, even when a host calls this directly after
        // choosing from a scan.
        invalidate();

        // 編集モードを解除
        mEditMode = MODE_OFF;

        if (routeSettingListener != null) {
            routeSettingListener.onRouteDelete();
        }
    }

    private void setScanPointList(int routeKind, int routeNum, int routeInd, Point ptRoutePoint, ScanPointList scanPoint) {

        // Fills one ScanPointList in place.
        scanPoint.setRouteKind(routeKind);
        scanPoint.setRouteNum(routeNum);
        scanPoint.setRouteInd(routeInd);
        scanPoint.setRoutePoint(ptRoutePoint);
    }

    /**
     * 経路スタート地点スキャン
     *
     * @param ptRtPoint
     */
    private boolean scanRouteStartPoint(Point ptRtPoint) {

        // Scan square around the tap; a tap at (10,10) covers x and y from 8 to 12 inclusive.
        int x1 = ptRtPoint.x - SCAN_PT_RANGE;
        int y1 = ptRtPoint.y - SCAN_PT_RANGE;
        int x2 = ptRtPoint.x + SCAN_PT_RANGE;
        int y2 = ptRtPoint.y + SCAN_PT_RANGE;

        List<ScanPointList> scanPtList = new ArrayList<>();
        int scanCnt = 0;

        for (int scanY = y1; scanY < y2 + 1; scanY++) {
            for (int scanX = x1; scanX < x2 + 1; scanX++) {

                Point ptScan = new Point(scanX, scanY);
                // Starts are tested as an else-if chain, so one start per cell is recorded; the
                // passing points of all five routes are tested separately.
                ScanPointList scanPoint = new ScanPointList();

                // StartPoint
                if (existRouteStart(ptScan, mPtRoute1Start)) {
                    setScanPointList(ScanPointList.KIND_START, 1, 0, ptScan, scanPoint);
                    scanPtList.add(scanPoint);
                    scanCnt++;
                } else if (existRouteStart(ptScan, mPtRoute2Start)) {
                    setScanPointList(ScanPointList.KIND_START, 2, 0, ptScan, scanPoint);
                    scanPtList.add(scanPoint);
                    scanCnt++;
                } else if (existRouteStart(ptScan, mPtRoute3Start)) {
                    setScanPointList(ScanPointList.KIND_START, 3, 0, ptScan, scanPoint);
                    scanPtList.add(scanPoint);
                    scanCnt++;
                } else if (existRouteStart(ptScan, mPtRoute4Start)) {
                    setScanPointList(ScanPointList.KIND_START, 4, 0, ptScan, scanPoint);
                    scanPtList.add(scanPoint);
                    scanCnt++;
                } else if (existRouteStart(ptScan, mPtRoute5Start)) {
                    setScanPointList(ScanPointList.KIND_START, 5, 0, ptScan, scanPoint);
                    scanPtList.add(scanPoint);
                    scanCnt++;
                }

                if ((mPtRoute1List.size() > 0) && existRoutePoint(ptScan, mPtRoute1List)) {
                    setScanPointList(ScanPointList.KIND_ROUTE, 1, mPtRoute1List.indexOf(ptScan), ptScan, scanPoint);
                    scanPtList.add(scanPoint);
                    scanCnt++;
                }
                if ((mPtRoute2List.size() > 0) && existRoutePoint(ptScan, mPtRoute2List)) {
                    setScanPointList(ScanPointList.KIND_ROUTE, 2, mPtRoute2List.indexOf(ptScan), ptScan, scanPoint);
                    scanPtList.add(scanPoint);
                    scanCnt++;
                }
                if ((mPtRoute3List.size() > 0) && existRoutePoint(ptScan, mPtRoute3List)) {
                    setScanPointList(ScanPointList.KIND_ROUTE, 3, mPtRoute3List.indexOf(ptScan), ptScan, scanPoint);
                    scanPtList.add(scanPoint);
                    scanCnt++;
                }
                if ((mPtRoute4List.size() > 0) && existRoutePoint(ptScan, mPtRoute4List)) {
                    setScanPointList(ScanPointList.KIND_ROUTE, 4, mPtRoute4List.indexOf(ptScan), ptScan, scanPoint);
                    scanPtList.add(scanPoint);
                    scanCnt++;
                }
                if ((mPtRoute5List.size() > 0) && existRoutePoint(ptScan, mPtRoute5List)) {
                    setScanPointList(ScanPointList.KIND_ROUTE, 5, mPtRoute5List.indexOf(ptScan), ptScan, scanPoint);
                    scanPtList.add(scanPoint);
                    scanCnt++;
                }
            }
        }

        // With more than one hit, the candidates go to the listener and nothing is deleted here.
        // Exactly one hit is deleted at once. With none, nothing changes and delete mode stays on.
        if (scanCnt > 1) {
            if (scanRouteListener != null) {
                scanRouteListener.onScanRoute(scanPtList);
            }
            return false;
        } else if (scanCnt == 1) {
            deleteScanPoint(scanPtList.get(0));
            return true;
        }
        return false;
    }

    /**
     * 既に経路座標が存在するかチェック
     * マップにセットしない
     *
     * @param ptRouteStart
     * @return
     */
    private boolean checkRouteStartPoint(Point ptRouteStart) {

        // True when the cell already holds any route start or passing point.
        if (existRouteStart(ptRouteStart)) {
            return true;
        }

        if (existRoutePoint(ptRouteStart)) {
            return true;
        }

        return false;
    }

    private boolean existRoutePoint(Point ptRoutePoint) {

        // Checks the five passing-point lists in turn.
        if (mPtRoute1List.indexOf(ptRoutePoint) != -1) return true;
        else if (mPtRoute2List.indexOf(ptRoutePoint) != -1) return true;
        else if (mPtRoute3List.indexOf(ptRoutePoint) != -1) return true;
        else if (mPtRoute4List.indexOf(ptRoutePoint) != -1) return true;
        else if (mPtRoute5List.indexOf(ptRoutePoint) != -1) return true;

        return false;
    }

    private boolean existRoutePoint(Point ptRtPoint, List<Point> ptRouteList) {
        return ptRouteList.indexOf(ptRtPoint) != -1;
    }

    private boolean existRouteStart(Point ptRoutePoint) {

        // Null starts are skipped.
        if (mPtRoute1Start != null && mPtRoute1Start.equals(ptRoutePoint)) {
            return true;
        } else if (mPtRoute2Start != null && mPtRoute2Start.equals(ptRoutePoint)) {
            return true;
        } else if (mPtRoute3Start != null && mPtRoute3Start.equals(ptRoutePoint)) {
            return true;
        } else if (mPtRoute4Start != null && mPtRoute4Start.equals(ptRoutePoint)) {
            return true;
        } else if (mPtRoute5Start != null && mPtRoute5Start.equals(ptRoutePoint)) {
            return true;
        }
        return false;
    }

    private boolean existRouteStart(Point ptRouteStart, Point ptRtStart) {
        // True only for a non-null start equal to the point.
        return ptRtStart != null && ptRtStart.equals(ptRouteStart);
    }

    /**
     * 各経路座標の描画
     *
     * @param canvas
     */
    private void setRouteStartPoint(Canvas canvas) {

        // リストから経路スタート座標の描画を行う
        drawRouteStartPoint(canvas, mBmpRoute1, mBmpStart1, mPtRoute1List, mPtRoute1Start, mColorRtLine1);
        // Later routes draw over earlier ones where they overlap.
        drawRouteStartPoint(canvas, mBmpRoute2, mBmpStart2, mPtRoute2List, mPtRoute2Start, mColorRtLine2);
        drawRouteStartPoint(canvas, mBmpRoute3, mBmpStart3, mPtRoute3List, mPtRoute3Start, mColorRtLine3);
        drawRouteStartPoint(canvas, mBmpRoute4, mBmpStart4, mPtRoute4List, mPtRoute4Start, mColorRtLine4);
        drawRouteStartPoint(canvas, mBmpRoute5, mBmpStart5, mPtRoute5List, mPtRoute5Start, mColorRtLine5);
    }


    /**
     * 領域配線のリセット
     *
     * @param copyPtWireList
     */
    private void resetBound(List<Point> copyPtWireList) {

        // Walks the outline in order and rebuilds the boundary slots from every boundary end it
        // meets, the pending pair included. As a result, slots are numbered by where their
        // first-met end lies along the wire. The walk covers indices 0 to size - 3, leaving out
        // the last real point and the closing duplicate.
        FindBoundState findBound = FindBoundState.None;
        Point ptToNext = new Point(0, 0);
        List<Point[]> ptPairList = new ArrayList<>();

        // Far ends of the pairs already found; when the walk reaches one, it skips it so a
        // boundary is not counted again from its other end.
        List<Point> ptChecked = new ArrayList<>();
        // Number of pairs found. The loop stops once it passes MAX_BOUND_NUM, and only four slots
        // are copied back.
        int roopCnt = 0;

        // 最大境界数を超えるまでチェック
        for (int i = 0; i < copyPtWireList.size() - 2 && roopCnt <= MAX_BOUND_NUM; i++) {

            // 既にチェック済の場合はスキップ
            if (ptChecked.indexOf(copyPtWireList.get(i)) != -1) {
                continue;
            }

            // Returns the match kind and the partner end, or the unchanged ptToNext when the cell
            // is not a boundary end.
            Object[] boundTo = getBoundPoint(copyPtWireList.get(i), ptToNext);
            findBound = (FindBoundState) boundTo[0];
            ptToNext = (Point) boundTo[1];
            // 境界点を含むかどうかチェック
            if (findBound != FindBoundState.None) {

                // Pairs keep Fr before To whichever end the walk meets first: a Fr match stores
                // (this cell, partner) and a To match stores (partner, this cell). For the pending
                // pair the tap order decides, so the first tap is Fr.
                Point[] ptPair = new Point[2];

                switch (findBound) {

                    case Bnd1_Fr:
                        ptPair[0] = new Point(copyPtWireList.get(i));
                        ptPair[1] = new Point(ptToNext);
                        break;
                    case Bnd1_To:
                        ptPair[0] = new Point(ptToNext);
                        ptPair[1] = new Point(copyPtWireList.get(i));
                        break;
                    case Bnd2_Fr:
                        ptPair[0] = new Point(copyPtWireList.get(i));
                        ptPair[1] = new Point(ptToNext);
                        break;
                    case Bnd2_To:
                        ptPair[0] = new Point(ptToNext);
                        ptPair[1] = new Point(copyPtWireList.get(i));
                        break;
                    case Bnd3_Fr:
                        ptPair[0] = new Point(copyPtWireList.get(i));
                        ptPair[1] = new Point(ptToNext);
                        break;
                    case Bnd3_To:
                        ptPair[0] = new Point(ptToNext);
                        ptPair[1] = new Point(copyPtWireList.get(i));
                        break;
                    case Bnd4_Fr:
                        ptPair[0] = new Point(copyPtWireList.get(i));
                        ptPair[1] = new Point(ptToNext);
                        break;
                    case Bnd4_To:
                        ptPair[0] = new Point(ptToNext);
                        ptPair[1] = new Point(copyPtWireList.get(i));
                        break;
                    case Bnd_Tmp_Fr:
                        ptPair[0] = new Point(copyPtWireList.get(i));
                        ptPair[1] = new Point(ptToNext);
                        break;
                    case Bnd_Tmp_To:
                        ptPair[0] = new Point(ptToNext);
                        ptPair[1] = new Point(copyPtWireList.get(i));
                        break;
                }

                ptPairList.add(ptPair);
                ptChecked.add(ptToNext);
                roopCnt++;
            }
        }

        // 境界数を設定
        mZoneNum = roopCnt + 1;
        // bndListからbndにセット
        for (int i = 0; i < ptPairList.size(); i++) {
            // mZoneNum becomes pairs + 1; two saved boundaries plus a new pending one give three
            // pairs and four zones. Slots past the found pairs keep their old values.
            switch (i + 1) {
                case 1:
                    mPtBound1Fr = ptPairList.get(i)[0];
                    mPtBound1To = ptPairList.get(i)[1];
                    break;
                case 2:
                    mPtBound2Fr = ptPairList.get(i)[0];
                    mPtBound2To = ptPairList.get(i)[1];
                    break;
                case 3:
                    mPtBound3Fr = ptPairList.get(i)[0];
                    mPtBound3To = ptPairList.get(i)[1];
                    break;
                case 4:
                    mPtBound4Fr = ptPairList.get(i)[0];
                    mPtBound4To = ptPairList.get(i)[1];
                    break;
            }
        }
    }

    /**
     * ==========================================================
     * 描画上の大まかな領域
     * ==========================================================
     **/
    /**
     * zone(領域)の検出
     * 領域毎に生成したpoint座標のリストを格納し
     * ゾーン内に詰める
     *
     * @param copyPtWireList
     */
    private boolean detectZone(List<Point> copyPtWireList) {

        // Cuts one zone off the working outline and returns true, or returns false when the walk
        // ends without closing one. Starting at index 0 it collects cells. Meeting a boundary end
        // restarts collection there and aims at that boundary's partner, so the zone found lies
        // between the two ends of one boundary. With no boundary end left, the target is the last
        // real point at size - 2, and the stretch becomes zone 1.
        FindBoundState findBound = FindBoundState.None;
        FindBoundState startBound = FindBoundState.None;

        // ゾーンの終了チェック用ポイント
        Point ptToNext = copyPtWireList.get(copyPtWireList.size() - 2);
        // スタート地点
        int startPoint = 0;

        // Cells of the zone being collected; the boundary ends are left out here and added back
        // from the rasterised line.
        List<Point> ptPairList = new ArrayList<>();
        for (int i = 0; i < copyPtWireList.size(); i++) {

            ptPairList.add(copyPtWireList.get(i));

            // 境界に一致した場合はゾーン生成を終了
            if (copyPtWireList.get(i).equals(ptToNext)) {
                // The end cell itself is dropped, because mergePointList adds both boundary ends
                // instead.
                ptPairList.remove(ptPairList.size() - 1);
                // The zone number follows its boundary: no boundary means zone 1, and boundary n
                // gives zone n + 1. A stretch walked from Fr gets the reversed line, so its
                // polygon runs cells, To end, Fr end, first cell; a stretch walked from To runs
                // cells, Fr end, To end.
                switch (startBound) {
                    case None:
                        mPtZone1List.addAll(ptPairList);
                        mPtZone1List.add(ptPairList.get(0));
                        break;
                    case Bnd1_Fr:
                        mergePointList(mPtZone2List, ptPairList, getReverseList(mPtBound1List));
                        // The sentinel goes in at the zone's start index, so the cells to cut now
                        // begin at startPoint + 1.
                        copyPtWireList.add(startPoint, PT_BND1_FR);
                        break;
                    case Bnd1_To:
                        mergePointList(mPtZone2List, ptPairList, mPtBound1List);
                        copyPtWireList.add(startPoint, PT_BND1_TO);
                        break;
                    case Bnd2_Fr:
                        mergePointList(mPtZone3List, ptPairList, getReverseList(mPtBound2List));
                        copyPtWireList.add(startPoint, PT_BND2_FR);
                        break;
                    case Bnd2_To:
                        mergePointList(mPtZone3List, ptPairList, mPtBound2List);
                        copyPtWireList.add(startPoint, PT_BND2_TO);
                        break;
                    case Bnd3_Fr:
                        mergePointList(mPtZone4List, ptPairList, getReverseList(mPtBound3List));
                        copyPtWireList.add(startPoint, PT_BND3_FR);
                        break;
                    case Bnd3_To:
                        mergePointList(mPtZone4List, ptPairList, mPtBound3List);
                        copyPtWireList.add(startPoint, PT_BND3_TO);
                        break;
                    case Bnd4_Fr:
                        mergePointList(mPtZone5List, ptPairList, getReverseList(mPtBound4List));
                        copyPtWireList.add(startPoint, PT_BND4_FR);
                        break;
                    case Bnd4_To:
                        mergePointList(mPtZone5List, ptPairList, mPtBound4List);
                        copyPtWireList.add(startPoint, PT_BND4_TO);
                        break;
                }

                // 領域ゾーンの大きさ
                final int detectRange = i - startPoint + 1;
                // 削除した配線点の数
                int deleteRange = 0;
                // 次のゾーンの検索座標に変更
                List<Point> listCopy = new ArrayList<>(copyPtWireList);
                // Removes detectRange cells starting at startPoint + 1, that is, the boundary
                // start through the end cell. For outline A,F,C,D,T,E,A with boundary F-T,
                // sentinel S goes in at index 1, then F, C, D and T are removed, leaving A,S,E,A
                // for the next call.
                for (int j = 0; j < listCopy.size(); j++) {
                    if (j == startPoint + 1) {
                        copyPtWireList.remove(j);
                        deleteRange++;
                        continue;
                    }
                    // ステージと領域点の間のデリート
                    if (deleteRange > 0 && deleteRange < detectRange) {
                        copyPtWireList.remove(startPoint + 1);
                        deleteRange++;
                    }
                    if (detectRange == deleteRange) {
                        return true;
                    }
                }
                return true;
            }

            // 境界にかかっているか判断
            Object[] boundTo = getBoundPoint(copyPtWireList.get(i), ptToNext);
            // A boundary end restarts collection here and makes its partner end the new target.
            findBound = (FindBoundState) boundTo[0];
            ptToNext = (Point) boundTo[1];
            if (findBound != FindBoundState.None) {
                ptPairList.clear();
                startPoint = i;
                startBound = findBound;
                continue;
            }

            // どっちの境界に引っかかっているのか
            // リストを１つマイナス
            if (mPtBndChkList.get(0).equals(copyPtWireList.get(i))) {
                // A sentinel left by an earlier cut is dropped and replaced by the first and last
                // cells of that boundary's line, bridging the gap. Continuing the example, A,S
                // becomes A,F,T, and reaching E closes zone 1 as A,F,T,A.
                ptPairList.remove(ptPairList.size() - 1);
                margePointCommon(ptPairList, mPtBound1List);
            } else if (mPtBndChkList.get(1).equals(copyPtWireList.get(i))) {
                ptPairList.remove(ptPairList.size() - 1);
                margePointCommon(ptPairList, getReverseList(mPtBound1List));
            } else if (mPtBndChkList.get(2).equals(copyPtWireList.get(i))) {
                ptPairList.remove(ptPairList.size() - 1);
                margePointCommon(ptPairList, mPtBound2List);
            } else if (mPtBndChkList.get(3).equals(copyPtWireList.get(i))) {
                ptPairList.remove(ptPairList.size() - 1);
                margePointCommon(ptPairList, getReverseList(mPtBound2List));
            } else if (mPtBndChkList.get(4).equals(copyPtWireList.get(i))) {
                ptPairList.remove(ptPairList.size() - 1);
                margePointCommon(ptPairList, mPtBound3List);
            } else if (mPtBndChkList.get(5).equals(copyPtWireList.get(i))) {
                ptPairList.remove(ptPairList.size() - 1);
                margePointCommon(ptPairList, getReverseList(mPtBound3List));
            } else if (mPtBndChkList.get(6).equals(copyPtWireList.get(i))) {
                ptPairList.remove(ptPairList.size() - 1);
                margePointCommon(ptPairList, mPtBound4List);
            } else if (mPtBndChkList.get(7).equals(copyPtWireList.get(i))) {
                ptPairList.remove(ptPairList.size() - 1);
                margePointCommon(ptPairList, getReverseList(mPtBound4List));
            }
        }
        // The walk ran out without reaching its target.
        return false;
    }

    /**
     * 芝生エリアの設定
     * 配線の内側で未設定の座標を芝生にする
     *
     * @param wirePtList
     */
    private void setLawnArea(List<Point> wirePtList) {
        // Marks the inside of the outline as lawn. Each cell is tested against the outline shifted
        // down one cell, and only KIND_NONE cells change, so wire and station cells keep their
        // kind. The cost grows as the grid side squared times the outline length.
        final int maxMatrixX = mMapAreaData.length;
        final int maxMatrixY = mMapAreaData.length;

        // One Point is reused for every test.
        Point checkP = new Point();
        List<Point> landWireList = new ArrayList<>();

        // 配線1つ下の位置に設定し直す
        for (int cntSub = 0; cntSub < wirePtList.size(); cntSub++) {
            landWireList.add(new Point(wirePtList.get(cntSub).x, wirePtList.get(cntSub).y - 1));
        }

        for (int cnt_x = 0; cnt_x < maxMatrixX; cnt_x++) {
            for (int cnt_y = 0; cnt_y < maxMatrixY; cnt_y++) {
                checkP.x = cnt_x;
                // The grid row is tested as is against the shifted outline.
                checkP.y = cnt_y;
                if (isPointPolygon(checkP, landWireList) && mMapAreaData[cnt_x][cnt_y].kind == KIND_NONE) {
                    mMapAreaData[cnt_x][cnt_y].kind = KIND_LAWN;
                }
            }
        }
    }

    /**
     * 多角形算出による、領域指定
     *
     * @param checkPosition
     * @param area
     * @return
     */
    private boolean isPointPolygon(Point checkPosition, List<Point> area) {

        // Signed crossing count: each edge that crosses the horizontal line through the point, at
        // or to the right of it, adds 1 when it goes upward and subtracts 1 when it goes downward.
        // A nonzero sum means inside. Edges are taken in order, and i % count closes the last
        // vertex back to the first.
        int hit = 0;

        int count = area.size();

        if (count == 0) {
            // An empty outline contains nothing.
            return false;
        }

        Point posit1 = area.get(0);

        int old_npos = 0;
        int new_npos = 0;
        int old_hpos = 0;
        int new_hpos = 0;

        if (checkPosition.x <= posit1.x) {
            old_npos = 1;
        }
        if (checkPosition.y <= posit1.y) {
            old_hpos = 1;
        }

        // For the square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the upward edge at
        // x = 10 lies right of the point, giving hit = 1, so the point is inside; the edge at x =
        // 0 lies to its left and does not count.
        for (int i = 1; i < count + 1; i++) {
            Point posit2 = area.get(i % count);

            if (checkPosition.x <= posit2.x) {
                new_npos = 1;
            } else {
                new_npos = 0;
            }

            if (checkPosition.y <= posit2.y) {
                new_hpos = 1;
            } else {
                new_hpos = 0;
            }

            if (old_hpos != new_hpos) {
                // When both ends are on the same side in x, the edge counts only if both are at or
                // right of the point, and no crossing position is needed.
                if (old_npos == new_npos) {
                    if (old_npos != 0) {
                        if (old_hpos == 0) {
                            hit += 1;
                        } else {
                            hit -= 1;
                        }
                    }
                } else {
                    // 辺とチェック位置の水平線との交点のX座標
                    int wk = posit1.x + (posit2.x - posit1.x) * (checkPosition.y - posit1.y) / (posit2.y - posit1.y);
                    // The y sides differ here, so posit2.y - posit1.y is never 0; the crossing x
                    // is truncated by integer division.
                    if (checkPosition.x <= wk) {
                        if (old_hpos == 0) {
                            hit += 1;
                        } else {
                            hit -= 1;
                        }
                    }
                }
            }

            posit1 = posit2;
            old_npos = new_npos;
            old_hpos = new_hpos;

        }

        return hit != 0;
    }

    /**
     * リストコピー
     *
     * @param list
     * @param copyPtList
     * @param ptBndList
     */
    private void mergePointList(List<Point> list, List<Point> copyPtList, List<Point> ptBndList) {
        // The zone polygon is the collected cells, then the boundary's two end cells, then the
        // first cell again to close it. An empty cell list or bound list throws, and setZoneArea's
        // catch absorbs that.
        list.addAll(copyPtList);
        margePointCommon(list, ptBndList);
        list.add(copyPtList.get(0));
    }

    /**
     * リストコピー共通
     */
    private void margePointCommon(List<Point> list, List<Point> ptBndList) {
        // Only the first and last cells of the rasterised line are used, that is, the two ends of
        // the boundary.
        list.add(ptBndList.get(0));
        list.add(ptBndList.get(ptBndList.size() - 1));
    }

    /**
     * 座標計算
     *
     * @param x
     * @return
     * @description 描画上の座標を画像の割合に合わせる
     */
    private float getImgPointX(int x) {
        // Converts a grid cell to a bitmap pixel as round(x * 0.5 / ratio), and a result of 0 is
        // bumped to 1. While the ratio is still 0.5, x passes through unchanged.
        float pointX = x;
        if (mImgBaseWidthSize != mImgBaseSize) {
            pointX = Math.round(x * mImgBaseSize / mImgBaseWidthSize);
            pointX = ((int)pointX == 0) ? 1 : pointX;
        }
        return pointX;
    }

    private float getImgPointY(int y) {
        // Same as getImgPointX but with the height ratio; callers flip the result with mViewHeight
        // - y.
        float pointY = y;
        if (mImgBaseHeightSize != mImgBaseSize) {
            pointY = Math.round(y * mImgBaseSize / mImgBaseHeightSize);
            pointY = ((int)pointY == 0) ? 1 : pointY;
        }
        return pointY;
    }

    /**
     * データの生成
     *
     * @param x
     * @return
     * @description 画像のポイントデータを倍率に合わせる
     */
    private int getAreaPointX(int x) {
        // Inverse of getImgPointX: round(pixel * ratio / 0.5), so 40 px at ratio 0.125 gives cell
        // 10, and 41 px rounds to the same cell.
        int imgX = x;
        if (mImgBaseWidthSize != mImgBaseSize) {
            imgX = Math.round(x * mImgBaseWidthSize / mImgBaseSize);
        }
        return imgX;
    }

    private int getAreaPointY(int y) {
        int imgY = y;
        if (mImgBaseHeightSize != mImgBaseSize) {
            imgY = Math.round(y * mImgBaseHeightSize / mImgBaseSize);
        }
        return imgY;
    }

    /**
     * 配列を逆順にした状態で返す
     *
     * @param list
     * @return
     */
    private List<Point> getReverseList(List<Point> list) {
        // Reverses a copy, so the rasterised list itself keeps its Fr-to-To order.
        List<Point> listReShape = new ArrayList<>(list);
        Collections.reverse(listReShape);
        return listReShape;
    }

    /**
     * 境界点に乗っているかチェック
     *
     * @param ptAxis
     * @return
     */
    private Object[] getBoundPoint(Point ptAxis, Point ptTarget) {

        // Returns {FindBoundState, partner end}. Slots are tested from boundary 1 upward, so a
        // cell that ends several boundaries reports the lowest. The pending pair counts only when
        // both of its ends are set. With no match, the caller's target comes back unchanged.
        Object[] returnBound = new Object[2];
        returnBound[0] = FindBoundState.None;
        returnBound[1] = ptTarget; // 変化なし

        if (ptAxis.equals(mPtBound1Fr)) {
            returnBound[0] = FindBoundState.Bnd1_Fr;
            returnBound[1] = mPtBound1To;
        } else if (ptAxis.equals(mPtBound1To)) {
            returnBound[0] = FindBoundState.Bnd1_To;
            returnBound[1] = mPtBound1Fr;
        } else if (ptAxis.equals(mPtBound2Fr)) {
            returnBound[0] = FindBoundState.Bnd2_Fr;
            returnBound[1] = mPtBound2To;
        } else if (ptAxis.equals(mPtBound2To)) {
            returnBound[0] = FindBoundState.Bnd2_To;
            returnBound[1] = mPtBound2Fr;
        } else if (ptAxis.equals(mPtBound3Fr)) {
            returnBound[0] = FindBoundState.Bnd3_Fr;
            returnBound[1] = mPtBound3To;
        } else if (ptAxis.equals(mPtBound3To)) {
            returnBound[0] = FindBoundState.Bnd3_To;
            returnBound[1] = mPtBound3Fr;
        } else if (ptAxis.equals(mPtBound4Fr)) {
            returnBound[0] = FindBoundState.Bnd4_Fr;
            returnBound[1] = mPtBound4To;
        } else if (ptAxis.equals(mPtBound4To)) {
            returnBound[0] = FindBoundState.Bnd4_To;
            returnBound[1] = mPtBound4Fr;
        } else if (ptAxis.equals(mPtBoundTmpFr)) {
            if (mPtBoundTmpTo != null) {
                returnBound[0] = FindBoundState.Bnd_Tmp_Fr;
                returnBound[1] = mPtBoundTmpTo;
            }
        } else if (ptAxis.equals(mPtBoundTmpTo)) {
            if (mPtBoundTmpFr != null) {
                returnBound[0] = FindBoundState.Bnd_Tmp_To;
                returnBound[1] = mPtBoundTmpFr;
            }
        }
        return returnBound;
    }


    /**
     * 境界線データの生成
     * p1(x,y) - p2(x,y)
     * 座標同士の境界を一つ一つ線にする処理
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param boundPtList
     */
    private void getBoundLineData(int x1, int y1, int x2, int y2, List<Point> boundPtList) {

        // Rasterises the segment one cell per step, starting at the Fr end and moving toward the
        // To end. It steps along y when the slope is steeper than 1 and along x otherwise, and
        // equal ends add nothing. For (0,0) to (4,2), the slope in flipped y is -0.5, and stepping
        // x gives (0,0),(1,0),(2,1),(3,1),(4,2).
        int y;

        // 座標１と座標２の場所の判定をして
        // 1次関数を求める
        if (x1 == x2) {
            if (y1 == y2) {
                return;
            } else if (y1 < y2) {
                // A vertical segment gets every y between its ends, in the direction of travel.
                for (int ypos = 0; ypos < y2 - y1 + 1; ypos++) {
                    y = y1 + ypos;
                    Point ptBound = new Point(x1, y);
                    boundPtList.add(ptBound);
                }
            } else {  // y1 > y2
                for (int ypos = y1; y2 - 1 < ypos; ypos--) {
                    Point ptBound = new Point(x1, ypos);
                    boundPtList.add(ptBound);
                }
            }
        } else if (x1 < x2) {
            if (y1 == y2) {
                for (int xpos = 0; xpos < x2 - x1 + 1; xpos++) {
                    Point ptBound = new Point(x1 + xpos, y1);
                    boundPtList.add(ptBound);
                }
            } else if (y1 < y2) {
                float[] aVal;
                aVal = getLinerFuncParam(x1, y1, x2, y2);
                float a = aVal[0];
                float b = aVal[1];

                // On a line steeper than 45 degrees, one cell per y keeps the line free of gaps,
                // and x comes from the line equation.
                if (1f < Math.abs(a)) {
                    // yで進める
                    for (int ypos = y1; ypos < y2 + 1; ypos++) {
                        int x = getXForLinerFunc(a, b, ypos);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        Point ptBound = new Point(x, ypos);
                        boundPtList.add(ptBound);
                    }
                } else {
                    for (int xpos = x1; xpos < x2 + 1; xpos++) {
                        int yn = getYForLinerFunc(a, b, xpos);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        Point ptBound = new Point(xpos, yn);
                        boundPtList.add(ptBound);
                    }
                }
            } else { // y1 > y2
                float[] aVal;
                aVal = getLinerFuncParam(x1, y1, x2, y2);
                float a = aVal[0];
                float b = aVal[1];
                if (1f < Math.abs(a)) {
                    // yで進める
                    for (int ypos = y1; y2 - 1 < ypos; ypos--) {
                        int x = getXForLinerFunc(a, b, ypos);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        Point ptBound = new Point(x, ypos);
                        boundPtList.add(ptBound);
                    }
                } else {
                    for (int xpos = x1; xpos < x2 + 1; xpos++) {
                        int yn = getYForLinerFunc(a, b, xpos);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        Point ptBound = new Point(xpos, yn);
                        boundPtList.add(ptBound);
                    }
                }
            }
            // x1 > x2 の場合
        } else {
            if (y1 == y2) {
                for (int xpos = x1; x2 - 1 < xpos; xpos--) {
                    Point ptBound = new Point(xpos, y1);
                    boundPtList.add(ptBound);
                }
            } else if (y1 < y2) {  // y1 < y2の場合
                float aVal[] = getLinerFuncParam(x1, y1, x2, y2);
                float a = aVal[0];
                float b = aVal[1];

                if (1f < Math.abs(a)) {
                    for (int ypos = y1; ypos < y2 + 1; ypos++) {
                        int x = getXForLinerFunc(a, b, ypos);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        Point ptBound = new Point(x, ypos);
                        boundPtList.add(ptBound);
                    }
                } else {
                    for (int xpos = x1; x2 - 1 < xpos; xpos--) {
                        int yn = getYForLinerFunc(a, b, xpos);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        Point ptBound = new Point(xpos, yn);
                        boundPtList.add(ptBound);
                    }
                }
            } else {  // y1 > y2の場合
                float aVal[] = getLinerFuncParam(x1, y1, x2, y2);
                float a = aVal[0];
                float b = aVal[1];
                if (1f < Math.abs(a)) {
                    for (int ypos = y1; y2 - 1 < ypos; ypos--) {
                        int x = getXForLinerFunc(a, b, ypos);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        Point ptBound = new Point(x, ypos);
                        boundPtList.add(ptBound);
                    }
                } else {
                    for (int xpos = x1; x2 - 1 < xpos; xpos--) {
                        int yn = getYForLinerFunc(a, b, xpos);
                        Point ptBound = new Point(xpos, yn);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        boundPtList.add(ptBound);
                    }
                }
            }
        }
    }

    /**
     * 境界線データの生成（座標指定）
     *
     * @param ptFr
     * @param ptTo
     * @param boundPtList
     */
    private void getBoundLineData(Point ptFr, Point ptTo, List<Point> boundPtList) {

        // Same rasterisation as the int version, but a null end adds nothing instead of failing.
        if (ptFr == null || ptTo == null) {
            return;
        }

        int x1 = ptFr.x;
        int y1 = ptFr.y;
        int x2 = ptTo.x;
        int y2 = ptTo.y;

        int y;

        // 座標１と座標２の場所の判定をして
        // 1次関数を求める
        if (x1 == x2) {
            if (y1 == y2) {
                return;
            } else if (y1 < y2) {
                for (int ypos = 0; ypos < y2 - y1 + 1; ypos++) {
                    y = y1 + ypos;
                    Point ptBound = new Point(x1, y);
                    boundPtList.add(ptBound);
                }
            } else {  // y1 > y2
                for (int ypos = y1; y2 - 1 < ypos; ypos--) {
                    Point ptBound = new Point(x1, ypos);
                    boundPtList.add(ptBound);
                }
            }
        } else if (x1 < x2) {
            if (y1 == y2) {
                for (int xpos = 0; xpos < x2 - x1 + 1; xpos++) {
                    Point ptBound = new Point(x1 + xpos, y1);
                    boundPtList.add(ptBound);
                }
            } else if (y1 < y2) {
                float aVal[] = getLinerFuncParam(x1, y1, x2, y2);
                float a = aVal[0];
                float b = aVal[1];

                if (1f < Math.abs(a)) {
                    // yで進める
                    for (int ypos = y1; ypos < y2 + 1; ypos++) {
                        int x = getXForLinerFunc(a, b, ypos);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        Point ptBound = new Point(x, ypos);
                        boundPtList.add(ptBound);
                    }
                } else {
                    for (int xpos = x1; xpos < x2 + 1; xpos++) {
                        int yn = getYForLinerFunc(a, b, xpos);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        Point ptBound = new Point(xpos, yn);
                        boundPtList.add(ptBound);
                    }
                }
            } else { // y1 > y2
                float aVal[] = getLinerFuncParam(x1, y1, x2, y2);
                float a = aVal[0];
                float b = aVal[1];
                if (1f < Math.abs(a)) {
                    // yで進める
                    for (int ypos = y1; y2 - 1 < ypos; ypos--) {
                        int x = getXForLinerFunc(a, b, ypos);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        Point ptBound = new Point(x, ypos);
                        boundPtList.add(ptBound);
                    }
                } else {
                    for (int xpos = x1; xpos < x2 + 1; xpos++) {
                        int yn = getYForLinerFunc(a, b, xpos);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        Point ptBound = new Point(xpos, yn);
                        boundPtList.add(ptBound);
                    }
                }
            }
            // x1 > x2 の場合
        } else {
            if (y1 == y2) {
                for (int xpos = x1; x2 - 1 < xpos; xpos--) {
                    Point ptBound = new Point(xpos, y1);
                    boundPtList.add(ptBound);
                }
            } else if (y1 < y2) {  // y1 < y2の場合
                float aVal[] = getLinerFuncParam(x1, y1, x2, y2);
                float a = aVal[0];
                float b = aVal[1];

                if (1f < Math.abs(a)) {
                    for (int ypos = y1; ypos < y2 + 1; ypos++) {
                        int x = getXForLinerFunc(a, b, ypos);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        Point ptBound = new Point(x, ypos);
                        boundPtList.add(ptBound);
                    }
                } else {
                    for (int xpos = x1; x2 - 1 < xpos; xpos--) {
                        int yn = getYForLinerFunc(a, b, xpos);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        Point ptBound = new Point(xpos, yn);
                        boundPtList.add(ptBound);
                    }
                }
            } else {  // y1 > y2の場合
                float aVal[] = getLinerFuncParam(x1, y1, x2, y2);
                float a = aVal[0];
                float b = aVal[1];
                if (1f < Math.abs(a)) {
                    for (int ypos = y1; y2 - 1 < ypos; ypos--) {
                        int x = getXForLinerFunc(a, b, ypos);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        Point ptBound = new Point(x, ypos);
                        boundPtList.add(ptBound);
                    }
                } else {
                    for (int xpos = x1; x2 - 1 < xpos; xpos--) {
                        int yn = getYForLinerFunc(a, b, xpos);
                        Point ptBound = new Point(xpos, yn);
                        // 境界線を傾き、切片から割り出し関数の値を取得
                        boundPtList.add(ptBound);
                    }
                }
            }
        }
    }

    /**
     * 座標同士の1次関数を求める
     * Y座標は反転して計算
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return 傾き、切片
     */
    private float[] getLinerFuncParam(int x1, int y1, int x2, int y2) {

        // Slope and intercept are computed with y negated; (0,0) and (4,2) give a = -2 / 4 = -0.5
        // and b = 0. Vertical segments are handled before this is called, so x2 - x1 is never 0.
        float[] val = new float[2];

        y1 *= -1;
        y2 *= -1;

        // y1 = ax1 + b, y2 = ax2 + b という関数があるとして
        // これをaで整理する
        float a = (float) (y2 - y1) / (float) (x2 - x1);
        // b = y1 - ax1
        float b = (float) (y1 - a * x1);
        val[0] = a;
        val[1] = b;

        return val;
    }

    /**
     * タッチ座標が配線座標にぶつかっているかチェック
     *
     * @param ptAxis
     * @return
     */
    private boolean checkWirePoint(Point ptAxis) {
        // 配線と位置がかぶっているかどうか
        return mPtWireList.indexOf(ptAxis) != -1 && !mPtStation.equals(ptAxis);
    }

    /**
     * 境界設定座標と、既に使用しているか否かのチェック
     *
     * @param ptAxis
     * @return
     */
    private boolean checkBoundPoint(Point ptAxis, List<Point> boundPtList) {
        // Exact match against one boundary's cells as rasterised in the last frame.
        return boundPtList.indexOf(ptAxis) != -1;
    }


    /**
     * ==================================================================================
     * 各パブリック
     * ==================================================================================
     **/
    public void setEditMode(int editMode) {
        // Takes effect on the next ACTION_DOWN and lasts until an edit succeeds.
        mEditMode = editMode;
    }

    /**
     * マップデータの反映 初期ロード時
     */
    public void setMapData(GlobalContainer gc) {

        // Takes the container's objects by reference, so later edits here change them too. Call it
        // before the first draw, because the scale ratios are derived from mMapAreaData only once,
        // in initDrawSize.
        mMapAreaData = gc.mapAreaData;
        mPtWireList = gc.ptWireList;
        mPtStation = gc.ptStation;

        mMapSizeMW = gc.mapSizeMW;
        mMapSizeMH = gc.mapSizeMH;

        mMapOffsetX = gc.mapOffsetX;
        mMapOffsetY = gc.mapOffsetY;
    }

    /**
     * マップ設定の反映 初期ロード時
     */
    public void setMapSetting(GlobalContainer gc) {

        // 領域設定
        mZoneNum = gc.zoneNum;
        // setZoneArea uses the first mZoneNum - 1 of these pairs.
        mPtBound1Fr = gc.ptBound1Fr;
        mPtBound1To = gc.ptBound1To;
        mPtBound2Fr = gc.ptBound2Fr;
        mPtBound2To = gc.ptBound2To;
        mPtBound3Fr = gc.ptBound3Fr;
        mPtBound3To = gc.ptBound3To;
        mPtBound4Fr = gc.ptBound4Fr;
        mPtBound4To = gc.ptBound4To;

        // ルート設定
        mPtRoute1Start = gc.ptRoute1Start;
        // Route starts and lists are shared by reference with the container; a null start means an
        // open route.
        mPtRoute2Start = gc.ptRoute2Start;
        mPtRoute3Start = gc.ptRoute3Start;
        mPtRoute4Start = gc.ptRoute4Start;
        mPtRoute5Start = gc.ptRoute5Start;

        mPtRoute1List = gc.ptRoute1List;
        mPtRoute2List = gc.ptRoute2List;
        mPtRoute3List = gc.ptRoute3List;
        mPtRoute4List = gc.ptRoute4List;
        mPtRoute5List = gc.ptRoute5List;
    }

    /**
     * マップデータの保存
     */
    public void saveMapData(GlobalContainer gc) {

        // Hands over references, not copies, so the container sees later edits made here.
        gc.mapAreaData = mMapAreaData;
        gc.ptWireList = mPtWireList;
        gc.ptStation = mPtStation;

        gc.mapSizeMW = mMapSizeMW;
        gc.mapSizeMH = mMapSizeMH;

        gc.mapOffsetX = mMapOffsetX;
        gc.mapOffsetY = mMapOffsetY;
    }

    /**
     * マップ設定の保存
     */
    public void saveMapSetting(GlobalContainer gc) {

        // 領域設定
        gc.zoneNum = mZoneNum;
        gc.ptBound1Fr = mPtBound1Fr;
        gc.ptBound1To = mPtBound1To;
        gc.ptBound2Fr = mPtBound2Fr;
        gc.ptBound2To = mPtBound2To;
        gc.ptBound3Fr = mPtBound3Fr;
        gc.ptBound3To = mPtBound3To;
        gc.ptBound4Fr = mPtBound4Fr;
        gc.ptBound4To = mPtBound4To;

        // ルート設定
        gc.ptRoute1Start = mPtRoute1Start;
        gc.ptRoute2Start = mPtRoute2Start;
        gc.ptRoute3Start = mPtRoute3Start;
        gc.ptRoute4Start = mPtRoute4Start;
        gc.ptRoute5Start = mPtRoute5Start;

        gc.ptRoute1List = mPtRoute1List;
        gc.ptRoute2List = mPtRoute2List;
        gc.ptRoute3List = mPtRoute3List;
        gc.ptRoute4List = mPtRoute4List;
        gc.ptRoute5List = mPtRoute5List;

        // マップオブジェクト
        MapUtil.saveMapObject(gc, this);
    }

    /**
     * マップサイズゲット
     *
     * @return
     */
    public String getMapSizeMeters() {
        // 小数点以下一桁で表示
        DecimalFormat dig = new DecimalFormat("#.#");
        // The "#.#" format keeps at most one decimal and drops a zero one, so 10.5 gives "W:10.5m"
        // and 8.0 gives "H:8m".
        String mapW = STRING_W + dig.format(mMapSizeMW) + STRING_M;
        String mapH = STRING_H + dig.format(mMapSizeMH) + STRING_M;
        return mapW + " / " + mapH;
    }


    /**
     * リスナーセット
     */
    public void setOnMoveMapListener(OnMoveMapListener moveMapListener) {
        // Listeners may stay null; every call site checks before calling.
        this.moveMapListener = moveMapListener;
    }

    public void setOnBoundarySettingListener(OnBoundarySettingListener boundarySettingListener) {
        this.boundarySettingListener = boundarySettingListener;
    }

    public void setOnRouteSettingListener(OnRouteSettingListener routeSettingListener) {
        this.routeSettingListener = routeSettingListener;
    }

    public void setOnScanRouteListener(OnScanRouteListener scanRouteListener) {
        this.scanRouteListener = scanRouteListener;
    }


    /**
     * Solves -y = a x + b for x, truncating toward zero; it is only called on steep lines, where a
     * is not 0.
     */
    private int getXForLinerFunc(float a, float b, int y) {
        int y2 = y;
        return (int)((y2 * -1.0f - b) / a);
    }

    /**
     * Evaluates the line and negates back to grid y, truncating before the sign flip; a = -0.5, b
     * = 0 and x = 3 give (int)(-1.5) = -1, so y = 1.
     */
    private int getYForLinerFunc(float a, float b, int xpos) {
        int yn = (int)(a * xpos + b);
        return yn * -1;
    }

}
