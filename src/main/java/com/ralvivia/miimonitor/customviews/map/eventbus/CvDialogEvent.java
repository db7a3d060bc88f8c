/*
 * Event payloads that the dialog posts on CustomViewBus. CvDialogEvent carries which button
 * produced a click, the clicked view, the request code, the selected list position and the
 * checkbox state. OnDismiss carries only the request code when the dialog closes. Subscribers tell
 * dialogs apart by requestCode.
 */
package com.ralvivia.miimonitor.customviews.map.eventbus;

import android.support.annotation.NonNull;
import android.view.View;

import com.ralvivia.miimonitor.R;

/**
 * ダイヤログのイベントデータ
 */
public class CvDialogEvent {

    //===========================================================
    // クラス
    //===========================================================
    public static class OnDismiss {
        /**
         * Stays -1 when the dialog had no request code in its arguments.
         */
        public int requestCode = -1;
    }

    //===========================================================
    // 列挙
    //===========================================================

    /** クリックイベントのボタン判定用列挙 */
    public enum DialogEvent {
        POSITIVE,
        NEGATIVE,
        OTHER;

        /**
         * Maps a clicked view id to a button kind; any id other than the positive and negative
         * buttons, such as the third button, becomes OTHER.
         */
        public static DialogEvent getFromId(int id) {
            if(id == R.id.dmn_btn_positive) return POSITIVE;
            else if(id == R.id.dmn_btn_negative) return NEGATIVE;
            else return OTHER;
        }
    }

    //===========================================================
    // フィールド
    //===========================================================
    public String selectItem;
    @NonNull
    public DialogEvent posneg;
    @NonNull
    public View v;
    public int requestCode = -1;
    /**
     * -1 means no list position was recorded, for example when the dialog showed no list.
     */
    public int selectItemPostion = -1;
    public boolean isCheck = false;

    //===========================================================
    // コンストラクタ
    //===========================================================

    /** コンストラクタ */
    public CvDialogEvent(
            @NonNull DialogEvent posneg,
            @NonNull View v,
            int requestCode) {
        this.posneg = posneg;
        this.v = v;
        this.requestCode = requestCode;
    }

    //===========================================================
    // 公開関数
    //===========================================================

    /** 選択中のアイテムの位置を設定 */
    public CvDialogEvent setSelectItemPosition(int position) {
        this.selectItemPostion = position;
        return this;
    }

    public CvDialogEvent setSelectItem(String selectItem) {
        this.selectItem = selectItem;
        return this;
    }

    public boolean isPositiveEvent() {
        return posneg == DialogEvent.POSITIVE;
    }

}
