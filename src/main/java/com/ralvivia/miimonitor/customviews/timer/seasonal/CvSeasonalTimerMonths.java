/*
 * Grid of twelve spinners, one per month, each picking a percentage from 0% to 100% in steps of
 * 10. initView labels the months with localised names. setData fills every spinner, from stored
 * values when locked or from an area's preset when editable. putBuilder writes the selections back
 * as percentages keyed by month. Spinner position and value are tied by PERCENT_ADD: position =
 * value / 10 and value = position * 10.
 */
package com.ralvivia.miimonitor.customviews.timer.seasonal;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import java.util.ArrayList;
import java.util.Calendar;

public class CvSeasonalTimerMonths extends LinearLayout {
    private static final int PERCENT_ADD = 10;

    /**
     * Spinner ids in January to December order; this order decides which month each spinner reads
     * and writes.
     */
    private int[] spinsId = new int[]{
            R.id.fwtsm_spn_1,
            R.id.fwtsm_spn_2,
            R.id.fwtsm_spn_3,
            R.id.fwtsm_spn_4,
            R.id.fwtsm_spn_5,
            R.id.fwtsm_spn_6,
            R.id.fwtsm_spn_7,
            R.id.fwtsm_spn_8,
            R.id.fwtsm_spn_9,
            R.id.fwtsm_spn_10,
            R.id.fwtsm_spn_11,
            R.id.fwtsm_spn_12,
    };
    private ArrayList<Spinner> spinnerArray;


    public CvSeasonalTimerMonths(Context context) {
        super(context);
        init();
    }

    public CvSeasonalTimerMonths(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvSeasonalTimerMonths(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CvSeasonalTimerMonths(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.customview_seasonal_month, this);
        initView();
        setData();
    }

    private void initView() {
        spinnerArray = new ArrayList<>();
        for (int id : spinsId) {
            Spinner spin = (Spinner) findViewById(id);
            spinnerArray.add(spin);
        }

        // Starts at 1 January of this year and advances one month per spinner, so the twelve
        // labels run January to December.
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1);
        for (Spinner spin : spinnerArray) {
            ViewGroup parent = (ViewGroup) spin.getParent();
            // The first TextView among the spinner's siblings is taken as its month label.
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof TextView) {
                    ((TextView) parent.getChildAt(i)).setText(DateFormat.format("LLL", cal));
                    break;
                }
            }
            cal.add(Calendar.MONTH, 1);
        }
    }

    /**
     * Called from init, so the view starts locked and shows the stored month values; setData(area)
     * is needed to make it editable.
     */
    public void setData() {
        setSpinnerValues(null);
        for (int index = 0; index < 12; index++) {
            Spinner spinner = spinnerArray.get(index);
            spinner.setClickable(false);
            spinner.setEnabled(false);
        }
    }

    public void setData(@NonNull MiimoCanPageTable.Seasonal.SeasonalArea area) {
        setSpinnerValues(area);
        for (int index = 0; index < 12; index++) {
            Spinner spinner = spinnerArray.get(index);
            spinner.setClickable(true);
            spinner.setEnabled(true);
        }
    }

    public void setSpinnerValues(final MiimoCanPageTable.Seasonal.SeasonalArea area) {
        int[] val = getSpinnerValues(area);
        String[] spinnerItem = getSpinnerItem();
        // A null area (locked view) uses spinner_month2; any other area uses spinner_month.
        int spinnerLayout = area != null ? R.layout.spinner_month : R.layout.spinner_month2;


        // All twelve spinners share this one adapter.
        ArrayAdapter<String> spinAdapter = new ArrayAdapter<>(getContext(), spinnerLayout, spinnerItem);
        spinAdapter.setDropDownViewResource(R.layout.custom_list_item);

        for (int index = 0; index < 12; index++) {
            Spinner spinner = spinnerArray.get(index);
            spinner.setAdapter(spinAdapter);
            // A stored 70 selects position 7 ("70%"). Integer division truncates, so 75 also shows
            // as 70%.
            spinner.setSelection(val[index] / PERCENT_ADD);
        }
    }

    public int[] getSpinnerValues(final MiimoCanPageTable.Seasonal.SeasonalArea area) {
        // CUSTOM and null both read the values stored in MiimoCanPageTable; any other area
        // supplies its own preset.
        if (area == null || area == MiimoCanPageTable.Seasonal.SeasonalArea.CUSTOM) {
            return MiimoCanPageTable.Seasonal.getMonthValues();
        } else {
            return area.getMonthSetting();
        }
    }

    public void putBuilder(MiimoCanManager.Builder builder) {
        ArrayList<Spinner> spinners = spinnerArray;
        // Loop index 0 to 11 maps to getFromMonth(1) to getFromMonth(12); a selected position of 7
        // writes 70.
        for (int month = 0; month < 12; month++) {
            int val = spinners.get(month)
                    .getSelectedItemPosition() * PERCENT_ADD;
            builder.put(MiimoCanPageTable.Seasonal
                    .getFromMonth(month + 1), val);
        }
        // EU9Kは手動設定を含む為、リクエスト時に入れ込む
        if (MiimoCanPageTable.DataCluster.isEU9K()) {
            builder.put(MiimoCanPageTable.Seasonal.seasonal_timer_set, MiimoCanPageTable.Seasonal.SeasonMode.MANUAL.val);
        }
    }


    /**
     * Builds "0%", "10%" up to "100%", eleven entries whose index times 10 is the value.
     */
    private String[] getSpinnerItem() {
        ArrayList<String> array = new ArrayList<>();
        for (int i = 0; i <= 100; i += PERCENT_ADD) {
            array.add(i + "%");
        }
        return array.toArray(new String[array.size()]);
    }

}
