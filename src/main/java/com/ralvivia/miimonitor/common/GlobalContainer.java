/*
 * Serves as the Application object and as a process-wide holder of public mutable state shared
 * across screens: cloud account fields, app state and user kind, the map grid, wire, station, zone
 * boundaries and routes, and setting defaults. onCreate stores the instance in the static gc and
 * creates MyGlobal, so getInstance returns null until the framework has created the application.
 * init resets only the map, zone and route state, plus appliState and isAutoReload. It leaves
 * account fields, userKind, map offsets, maxRev and the turn-rate settings untouched. Two helpers
 * toggle a pair of on/off labels and show a DialogSimple error.
 */
package com.ralvivia.miimonitor.common;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.ralvivia.miimonitor.dialog.DialogSimple;
import com.ralvivia.miimonitor.map.MapUnit;
import com.ralvivia.miimonitor.miimo.UnsungWip;
import com.ralvivia.miimonitor.utility.UtilDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Applicationを継承したクラスです
 */
public class GlobalContainer extends MultiDexApplication
{
	// ユーザー種別
	public enum UserKind
	{
		/**
		 * GENERAL is the default userKind, and init does not change it.
		 */
		GENERAL,		// 一般ユーザー
		DEALER,			// 販売店ユーザー
	}
	// アプリ稼働状態
	public enum AppliState
	{
		DEMO,			// デモ機稼働状態
		OFFLINE,		// スタンドアローン状態
		ONLINE			// クラウド接続状態
	}

	/**
	 * Assigned in onCreate; other classes reach the shared state through this field or
	 * getInstance.
	 */
	public static GlobalContainer gc;

	/**
	 * The pos* fields below are indices into these lists that match the default rates. Index 8 of
	 * the first two lists is "10", matching 10.0, and index 1 of the pivot list is "3", matching
	 * 3.0.
	 */
	public static final String[] SLOW_TURN_RATE_LIST = {"2", "3", "4", "5", "6", "7", "8", "9", "10"};
	public static final String[] OP_RESOLUTION_LIST = {"2",  "3",  "4",  "5",  "6",  "7",  "8",  "9",  "10"};
	public static final String[] PIVOT_TURN_RATE_LIST = {"2", "3", "4", "5"};
	private static final String ZONE1 = "Zone1";
	private static final String ZONE2 = "Zone2";
	private static final String ZONE3 = "Zone3";
	private static final String ZONE4 = "Zone4";
	private static final String ZONE5 = "Zone5";

	public UnsungWip gUnsungWip;
	public MyGlobal myGlobal;

	/**
	 * クラウド
	 */
	//　シリアル番号
	public String serial_number = "";
	// メールアドレス
	public String email = "";
	// 有効期限
	public String exp = "";
	// Pin Code
	public String pin_code = "";
	// 利用規約同意有無
	public boolean regist_agree = false;

	/**
	 * 共通
	 */
	//Auto退避復帰
	public boolean isAutoReload = true;
	// アプリ稼働状態
	@Nullable
	public GlobalContainer.AppliState appliState = null;
	// ユーザー種別
	@NonNull
	public GlobalContainer.UserKind userKind = UserKind.GENERAL;
	
	// 地図作成の初期化済みフラグ
	public boolean isInitMapData = false;
	// 地図情報保存済みフラグ
	public boolean isSaveMapData = false;
	// メイン地図情報領域
	public MapUnit [][] mapAreaData = null;
	// ワイヤーデータ
	public List<Point> ptWireList = new ArrayList<>();
	// ステーション位置
    public Point ptStation = new Point();
	// ゾーン数
	public int zoneNum = 1;
	// ゾーン１境界
	public Point ptBound1Fr = null;
	/**
	 * Boundary and route start points stay null until assigned, and init sets them back to null.
	 */
	public Point ptBound1To = null;
	// ゾーン２境界
	public Point ptBound2Fr = null;
	public Point ptBound2To = null;
	// ゾーン３境界
	public Point ptBound3Fr = null;
	public Point ptBound3To = null;
	// ゾーン４境界
	public Point ptBound4Fr = null;
	public Point ptBound4To = null;
	// Route1Startポイント（地図上座標）
	public Point ptRoute1Start = null;
	// Route2Startポイント（地図上座標）
	public Point ptRoute2Start = null;
	// Route3Startポイント（地図上座標）
	public Point ptRoute3Start = null;
	// Route4Startポイント（地図上座標）
	public Point ptRoute4Start = null;
	// Route5Startポイント（地図上座標）
	public Point ptRoute5Start = null;
	// Route1座標リスト
	public List<Point> ptRoute1List = new ArrayList<>();
	// Route2座標リスト
	public List<Point> ptRoute2List = new ArrayList<>();
	// Route3座標リスト
	public List<Point> ptRoute3List = new ArrayList<>();
	// Route4座標リスト
	public List<Point> ptRoute4List = new ArrayList<>();
	// Route5座標リスト
	public List<Point> ptRoute5List = new ArrayList<>();
	// アクティブゾーン１名
	public String zoneName1 = ZONE1;
	// アクティブゾーン２名
	public String zoneName2 = ZONE2;
	// アクティブゾーン３名
	public String zoneName3 = ZONE3;
	// アクティブゾーン４名
	public String zoneName4 = ZONE4;
	// アクティブゾーン５名
	public String zoneName5 = ZONE5;
	// 地図サイズ
	public float mapSizeMW = 0.0f;
	/**
	 * Map size starts at zero and init resets it, but mapOffsetX and mapOffsetY below are not
	 * reset.
	 */
	public float mapSizeMH = 0.0f;
	// 地図表示時のオフセットX
	public int mapOffsetX = 0;
	// 地図表示時のオフセットY
	public int mapOffsetY = 0;

	// 最大Rev
	public float maxRev = 6807.0f;

	// スロータンレート初期値
	public float slowTurnRate = 10.0f;
	// 作業解像度の初期値
	public float opResolution = 10.0f;
	// ピボットターンレートの初期値
	public float pivotTurnRate = 3.0f;
	// スロータンレート位置
	public int posSlowTurnRate = 8;
	// 作業解像度の位置
	public int posOpResolution = 8;
	// ピボットターンレートの位置
	public int posPivotTurnRate = 1;

	/**
	 * 初期化
	 */
	public void init()
	{
		// appliState returns to null, meaning no operating state is chosen.
		appliState = null;
		isAutoReload = true;
		isInitMapData = false;
		isSaveMapData = false;
		mapAreaData = null;
		// The lists are replaced with new instances rather than cleared, so a reference obtained
		// before init still holds the old points.
		ptWireList = new ArrayList<>();
		ptStation = new Point();
		zoneNum = 1;
		ptBound1Fr = null;
		ptBound1To = null;
		ptBound2Fr = null;
		ptBound2To = null;
		ptBound3Fr = null;
		ptBound3To = null;
		ptBound4Fr = null;
		ptBound4To = null;
		ptRoute1Start = null;
		ptRoute2Start = null;
		ptRoute3Start = null;
		ptRoute4Start = null;
		ptRoute5Start = null;
		ptRoute1List = new ArrayList<>();
		ptRoute2List = new ArrayList<>();
		ptRoute3List = new ArrayList<>();
		ptRoute4List = new ArrayList<>();
		ptRoute5List = new ArrayList<>();
		zoneName1 = ZONE1;
		zoneName2 = ZONE2;
		zoneName3 = ZONE3;
		zoneName4 = ZONE4;
		zoneName5 = ZONE5;
		mapSizeMW = 0.0f;
		mapSizeMH = 0.0f;
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		gc = this;
		// Each application start creates a new MyGlobal and with it a fresh MgVersion.
		myGlobal = new MyGlobal();
	}
    public static GlobalContainer getInstance()
    {
        return gc;
    }

    public void setOnOffSwitchTxt(boolean switchPosition, TextView txtOn, TextView txtOff)
    {
        // INVISIBLE rather than GONE keeps the hidden label's layout space, so the visible label
        // does not shift when the switch flips.
        if (switchPosition) {
            txtOn.setVisibility(View.VISIBLE);
            txtOff.setVisibility(View.INVISIBLE);
        }
        else {
            txtOn.setVisibility(View.INVISIBLE);
            txtOff.setVisibility(View.VISIBLE);
        }
    }

    /** エラーダイアログ表示 */
    public void showErrorDialog(FragmentManager fm, String title, String msg, String tag)
    {
        DialogSimple ds = new DialogSimple();
        ds.setTitle(title);
        ds.setMessage(msg);
        UtilDialog.show(fm, ds, tag);

    }

}
