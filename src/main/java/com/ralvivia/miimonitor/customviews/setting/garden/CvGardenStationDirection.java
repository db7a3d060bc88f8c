/*
 * Lets the user choose the station direction setting from four buttons, each showing a matching
 * picture, and posts the choice as Garden.station_direction. Button clicks and setData() both go
 * through setImage(), which shows the picture and records the choice in mMiiSelected. Clicking
 * only changes the view; nothing reaches the mower until send() posts mMiiSelected.val in one
 * request0xd2 message.
 */
package com.ralvivia.miimonitor.customviews.setting.garden;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

import java.util.ArrayList;

public class CvGardenStationDirection extends LinearLayout {
    private ImageView mImg;
    /**
     * Set by setImage(); init() calls setData(), so it holds a direction once construction
     * finishes.
     */
    private MiiDirection mMiiSelected;

    private void init() {
        inflate(getContext(), R.layout.customview_garden_docking, this);
        initView();
        setData();
    }

    private void initView() {
        mImg = findViewById(R.id.cvgd_img_docking);

        for (MiiDirection miiDirection : MiiDirection.values()) {
            findViewById(miiDirection.btnId).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view's id picks the direction, so one listener body serves every
                    // button.
                    MiiDirection miiDirection = MiiDirection.getByBtnId(v.getId());
                    setImage(miiDirection);
                }
            });
        }
    }

    public void setData() {
        // A stored value that matches no direction shows NORMAL, which send() would then post.
        setImage(MiiDirection.getByVal(MiimoCanPageTable.Garden.station_direction.val));
    }

    public void send() {
        ArrayList<WipDataCanMessage> mc;
        MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
        // Posts the chosen direction's val, which is 1, 2, 4 or 8.
        builder.put(MiimoCanPageTable.Garden.station_direction, mMiiSelected.val);
        builder.save();
        mc = builder.create();
        MiimoBus.get().post(MiimoRequest.request0xd2(mc));
    }

    ////////////////////////////////

    public enum MiiDirection {
        /**
         * Arguments are val, button id and image id, in that order; the vals are distinct powers
         * of two.
         */
        NORMAL(1, R.id.cvgd_btn_1, R.drawable.img_station_direction_normal),
        CW(2, R.id.cvgd_btn_2, R.drawable.img_station_direction_cw),
        ACW(4, R.id.cvgd_btn_3, R.drawable.img_station_direction_acw),
        DEAD_END(8, R.id.cvgd_btn_4, R.drawable.img_station_direction_deadend);

        public int val;
        public int imgId;
        public int btnId;

        MiiDirection(int val, int btnId, int imgId) {
            this.val = val;
            this.btnId = btnId;
            this.imgId = imgId;
        }

        @NonNull
        public static MiiDirection getByVal(int value) {
            // Scans every entry, and because the vals are distinct at most one matches; an
            // unmatched value such as 3 yields MII_DEFAULT.
            MiiDirection result = MII_DEFAULT;
            for (MiiDirection direction : MiiDirection.values()) {
                if (direction.val == value) result = direction;
            }
            return result;
        }

        @NonNull
        public static MiiDirection getByBtnId(int buttonId) {
            // The same scan, keyed by button id; an unknown id yields MII_DEFAULT.
            MiiDirection result = MII_DEFAULT;
            for (MiiDirection direction : MiiDirection.values()) {
                if (direction.btnId == buttonId) result = direction;
            }
            return result;
        }
    }

    private void setImage(@NonNull MiiDirection miiDirection) {
        mImg.setImageResource(miiDirection.imgId);
        mMiiSelected = miiDirection;
    }

    /**
     * The fallback that both lookups return when nothing matches.
     */
    @NonNull
    private static final MiiDirection MII_DEFAULT = MiiDirection.NORMAL;

    ////////////////////////////////
    //  constructor
    public CvGardenStationDirection(Context context) {
        super(context);
        init();
    }

    public CvGardenStationDirection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvGardenStationDirection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CvGardenStationDirection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
}
