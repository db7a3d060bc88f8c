/*
 * Holds one map point as a 1-origin index on an 800-wide grid plus a point kind.
 */
package com.ralvivia.miimonitor.map;

public class MapUnit {

    public int index = 0;  // エリアのインデックス(1オリジン)
    public int kind = 0;   // 種別

    public MapUnit(int index, int kind) {
        this.index = index;
        this.kind = kind;
    }
}
