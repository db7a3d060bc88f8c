/*
 * Picker for the seasonal region that pairs a radio group with a region map image. DataLinker is
 * the one table linking each SeasonalArea to its radio id and image, and every conversion goes
 * through it. setSeasonalArea keeps mSeasonalArea, the image and the checked radio in step. A
 * user's radio change flows back through the listener into setSeasonalArea. For the America domain
 * only the not-use and custom choices are shown, and the notice and map are hidden.
 */
package com.ralvivia.miimonitor.customviews.timer.seasonal;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import java.util.EnumSet;

public class CvSeasonalTimerRegion extends LinearLayout {

    /**
     * Defaults to NORTH, but init replaces it with the stored current area.
     */
    private MiimoCanPageTable.Seasonal.SeasonalArea mSeasonalArea = MiimoCanPageTable.Seasonal.SeasonalArea.NORTH;

    private AppCompatImageView imgRegion;
    private RadioGroup radioGroupRegion;

    public CvSeasonalTimerRegion(final Context context) {
        super(context);
        init();
    }

    public CvSeasonalTimerRegion(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvSeasonalTimerRegion(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CvSeasonalTimerRegion(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.customview_seasonal_region, this);
        imgRegion = (AppCompatImageView) findViewById(R.id.f_ser_imgRegion);
        radioGroupRegion = (RadioGroup) findViewById(R.id.f_ser_radioGroup_region);

        // Runs before the listener is attached, so the initial selection does not reach the
        // listener.
        setSeasonalArea(MiimoCanPageTable.Seasonal.getCurrentArea());

        radioGroupRegion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Unknown ids, such as -1 when the group is cleared, map to NORTH through
                // getAreaFromRadioId.
                setSeasonalArea(DataLinker.getAreaFromRadioId(checkedId));
            }
        });

        // Hides every radio except NOT_USE and CUSTOM. The stored area applied above is kept even
        // if its radio is now hidden.
        if (MyFlavor.isAmericaDomain()) {
            findViewById(R.id.f_ser_cvNotice).setVisibility(GONE);
            imgRegion.setVisibility(GONE);
            EnumSet<MiimoCanPageTable.Seasonal.SeasonalArea> enableRadio = EnumSet.of(MiimoCanPageTable.Seasonal.SeasonalArea.NOT_USE, MiimoCanPageTable.Seasonal.SeasonalArea.CUSTOM);

            for (DataLinker data : DataLinker.values()) {
                findViewById(data.radioId).setVisibility(enableRadio.contains(data.area) ? VISIBLE : GONE);
            }
        }
    }

    public MiimoCanPageTable.Seasonal.SeasonalArea getSeasonalArea() {
        return mSeasonalArea;
    }

    /**
     * Shows only the radios whose area is in the set and hides the rest, skipping ids not found in
     * the inflated layout. Unlike the America setup, it leaves the image and notice as they are.
     */
    public void setEnableSelect(@NonNull EnumSet<MiimoCanPageTable.Seasonal.SeasonalArea> enableRadio) {
        for (DataLinker data : DataLinker.values()) {
            boolean enable = enableRadio.contains(data.area);
            View view = findViewById(data.radioId);
            if (view != null) {
                view.setVisibility(enable ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Also drives the radio group. Once init has attached the listener, checking a radio fires it,
     * and the listener calls this method again with the same area.
     */
    public void setSeasonalArea(@NonNull MiimoCanPageTable.Seasonal.SeasonalArea area) {
        mSeasonalArea = area;
        // An area with no DataLinker entry gives image id 0 and radio id 0.
        imgRegion.setImageResource(DataLinker.getImageIdFromArea(area));
        radioGroupRegion.check(DataLinker.getRadioIdFromArea(area));
    }

    /**
     * Six entries; NOT_USE and CUSTOM share one image.
     */
    private enum DataLinker {
        NORTH(MiimoCanPageTable.Seasonal.SeasonalArea.NORTH, R.id.radio_north, R.drawable.img_region_north),
        NORTH_CENT(MiimoCanPageTable.Seasonal.SeasonalArea.NORTH_CENT, R.id.radio_north_central, R.drawable.img_region_north_central),
        SOUTH_CENT(MiimoCanPageTable.Seasonal.SeasonalArea.SOUTH_CENT, R.id.radio_south_central, R.drawable.img_region_south_central),
        SOUTH(MiimoCanPageTable.Seasonal.SeasonalArea.SOUTH, R.id.radio_south, R.drawable.img_region_south),
        NOT_USE(MiimoCanPageTable.Seasonal.SeasonalArea.NOT_USE, R.id.radio_seasonal_not_use, R.drawable.img_seasonal_region_not_use),
        CUSTOM(MiimoCanPageTable.Seasonal.SeasonalArea.CUSTOM, R.id.radio_seasonal_custom, R.drawable.img_seasonal_region_not_use);

        private final MiimoCanPageTable.Seasonal.SeasonalArea area;
        private final int radioId;
        private final int imgId;

        DataLinker(MiimoCanPageTable.Seasonal.SeasonalArea area, int radioId, int imgId) {
            this.area = area;
            this.radioId = radioId;
            this.imgId = imgId;
        }


        /**
         * Linear scan in which the first matching entry wins; returns 0 when none match.
         */
        public static int getImageIdFromArea(MiimoCanPageTable.Seasonal.SeasonalArea area) {
            for (DataLinker data : DataLinker.values()) {
                if (data.area == area) {
                    return data.imgId;
                }
            }
            return 0;
        }

        public static int getRadioIdFromArea(MiimoCanPageTable.Seasonal.SeasonalArea area) {
            for (DataLinker data : DataLinker.values()) {
                if (data.area == area) {
                    return data.radioId;
                }
            }
            return 0;
        }

        /**
         * Falls back to NORTH when the id matches no radio.
         */
        public static MiimoCanPageTable.Seasonal.SeasonalArea getAreaFromRadioId(int radioId) {
            for (DataLinker data : DataLinker.values()) {
                if (data.radioId == radioId) {
                    return data.area;
                }
            }
            return MiimoCanPageTable.Seasonal.SeasonalArea.NORTH;
        }
    }
}
