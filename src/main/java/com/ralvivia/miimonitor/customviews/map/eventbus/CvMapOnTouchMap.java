/*
 * Bus message telling subscribers whether the map is being touched; the flag is a public field set
 * once in the constructor.
 */
package com.ralvivia.miimonitor.customviews.map.eventbus;

/**
 * マップがタッチされた通知
 */
public class CvMapOnTouchMap {

    //===========================================================
    // フィールド
    //===========================================================
    public boolean isTouch;

    //===========================================================
    // コンストラクタ
    //===========================================================
    public CvMapOnTouchMap(boolean isTouch) {
        this.isTouch = isTouch;
    }
}
