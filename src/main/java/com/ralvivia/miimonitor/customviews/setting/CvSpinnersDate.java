/*
 * A compound view with year, month and day spinners that starts on today's date and returns the
 * chosen date from getDate. In the America domain the month and day roles are swapped between the
 * two layout spinners. A change of year or month rebuilds the day list to that month's length
 * through setDayAdapter, and keeps the chosen day when it still fits.
 */
package com.ralvivia.miimonitor.customviews.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.MyFlavor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CvSpinnersDate extends LinearLayout {

    /**
     * spin_day and spin_month point to whichever layout spinner plays that role, which may not be
     * the view with the matching id.
     */
    private Spinner spin_year, spin_month, spin_day;

    private void init() {
        inflate(getContext(), R.layout.customview_spinners_date, this);
        initView();
    }

    private void initView() {

        Spinner spn_1 = (Spinner) findViewById(R.id.cv_spd_spn_day);
        Spinner spn_2 = (Spinner) findViewById(R.id.cv_spd_spn_month);
        spin_year = (Spinner) findViewById(R.id.cv_spd_spn_year);
        // In the America domain the view with id cv_spd_spn_month lists days and cv_spd_spn_day
        // lists months.
        spin_day = MyFlavor.isAmericaDomain() ? spn_2 : spn_1;
        spin_month = MyFlavor.isAmericaDomain() ? spn_1 : spn_2;

        // setup start year
        ArrayList<String> arrayList = new ArrayList<>();
        // The list runs from 2011 to 2099, so a year's position is year - 2011.
        for (int i = 2011; i <= 2099; i++) {
            arrayList.add(String.valueOf(i));
        }
        ArrayAdapter<String> spnAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner, arrayList);
        spnAdapter.setDropDownViewResource(R.layout.custom_list_item);
        spin_year.setAdapter(spnAdapter);

        // setup month
        arrayList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            arrayList.add(String.valueOf(i));
        }
        spnAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner, arrayList);
        spnAdapter.setDropDownViewResource(R.layout.custom_list_item);
        spin_month.setAdapter(spnAdapter);

        // setup day
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // For example, 2025 maps to position 14; this assumes the current year lies inside
        // 2011..2099.
        spin_year.setSelection(year - 2011);
        // Calendar.MONTH is 0-based, so after the +1 above, month - 1 is the position in the 1..12
        // list.
        spin_month.setSelection(month - 1);
        // Year and month must already be selected, because setDayAdapter reads both to size the
        // day list.
        setDayAdapter();
        spin_day.setSelection(dayOfMonth - 1);
        // Listeners are attached only after the initial selections and the day list are in place.
        spin_year.setOnItemSelectedListener(mOnItemSelectedListener);
        spin_month.setOnItemSelectedListener(mOnItemSelectedListener);

    }

    private void setDayAdapter() {
        int year = Integer.valueOf((String) spin_year.getSelectedItem());
        int month = Integer.valueOf((String) spin_month.getSelectedItem());

        // first day of the next month minus one day gives the last day of the selected month
        Calendar c = Calendar.getInstance();
        // The spinner month is 1-based but Calendar months are 0-based, so this lands on the 1st
        // of the following month. For example, year 2024, month 2 gives March 1, and one day back
        // gives end 29. Month 12 gives index 12, which the default lenient Calendar rolls into
        // January of the next year, so end is 31.
        c.set(year, month, 1);
        c.add(Calendar.DATE, -1);
        int end = c.get(Calendar.DATE);
        // Null on the first call from initView because the day spinner has no adapter yet, so the
        // day defaults to 1.
        String current = (String)spin_day.getSelectedItem();
        int day;
        if (current != null){
            day = Integer.valueOf(current);
        }else{
            day = 1;
        }

        // set array list to day
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 1; i <= end; i++) {
            arrayList.add(String.valueOf(i));
        }
        ArrayAdapter<String> spnAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner, arrayList);
        spnAdapter.setDropDownViewResource(R.layout.custom_list_item);
        spin_day.setAdapter(spnAdapter);

        // If day 31 was chosen and the month switches to April (end 30), this method sets no
        // selection.
        if (day <= end) {
            spin_day.setSelection(day - 1);
        }
    }

    private final AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            setDayAdapter();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    public CvSpinnersDate(Context context) {
        super(context);
        init();
    }

    public CvSpinnersDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvSpinnersDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CvSpinnersDate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Reads the three chosen strings as numbers; the day must be within the list, which
     * setDayAdapter keeps matched to the month.
     */
    public Date getDate() {
        int year = Integer.valueOf((String) spin_year.getSelectedItem());
        int month = Integer.valueOf((String) spin_month.getSelectedItem());
        int dayOfMonth = Integer.valueOf((String) spin_day.getSelectedItem());
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance keeps the current time of day, so only year, month and day come
        // from the spinners; month - 1 converts back to Calendar's 0-based month.
        calendar.set(year, month - 1, dayOfMonth);
        return calendar.getTime();
    }
}
