/*
 * Holds one notice entry for the info list and carries it between screens as a Parcelable. setDay
 * keeps only the date part for display and parses the full timestamp into dayRaw. DateComparater
 * sorts on dayRaw, and entries without one come first.
 */
package com.ralvivia.miimonitor.activity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class InfoListData implements Parcelable {
    /** タイトル */
    public String title;
    /** 日付 */
    public String day;
    /** 更新日付 */
    public String updateDay;
    /** 内容 */
    public String message;
    /** 配信ID */
    public String deliveryID;
    /** 新着の表示 */
    public boolean isNew;

    /**
     * Stays null until setDay parses successfully; it is not written to the parcel, so an
     * unparceled copy has none.
     */
    @Nullable
    public Date dayRaw;
    private static final String YYYY_MM_DD_HH_MM_SS = "yyyy/MM/dd HH:mm:ss";

    public InfoListData() { super(); }


    public void setDay(String day) {
        // Drops a space and everything after it when two colons follow, so input in the form
        // "yyyy/MM/dd HH:mm:ss" keeps only "yyyy/MM/dd"; day must not be null.
        this.day = day.replaceAll("[ ].+:.+:.+", "");

        SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        try {
            // Parses the unstripped argument; on failure dayRaw keeps its earlier value, which is
            // null for a new object.
            dayRaw = formater.parse(day);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class DateComparater implements Comparator<InfoListData> {
        @Override
        public int compare(InfoListData o1, InfoListData o2) {
            // Entries without a parsed date sort before all dated entries.
            if (o1.dayRaw == null) { return o2.dayRaw == null ? 0 : -1; }
            if (o2.dayRaw == null) { return 1; }
            // Ascending order, so older entries come before newer ones.
            return o1.dayRaw.compareTo(o2.dayRaw);
        }
    }

    public static final Parcelable.Creator<InfoListData> CREATOR
            = new Parcelable.Creator<InfoListData>() {

        @Override
        public InfoListData createFromParcel(Parcel in) {
            return new InfoListData(in);
        }

        @Override
        public InfoListData[] newArray(int size) {
            return new InfoListData[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together.
     */
    public InfoListData(Parcel in) {
        title = in.readString();
        day = in.readString();
        updateDay = in.readString();
        message = in.readString();
        deliveryID = in.readString();
        // isNew travels as the text "true" or "false"; Boolean.valueOf turns any other text, null
        // included, into false.
        isNew = Boolean.valueOf(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(day);
        dest.writeString(updateDay);
        dest.writeString(message);
        dest.writeString(deliveryID);
        dest.writeString(String.valueOf(isNew));
    }
}
