/*
 * Shows a pause-duration picker: a label split around a spinner of the whole numbers 1 to 24, and
 * the chosen number is kept as the pause time. Each constructor runs init, which inflates the
 * layout and wires the views. The spinner starts disabled until setEnable(true) is called. getTime
 * returns -1 until the spinner's listener has recorded a selection.
 */
package com.ralvivia.miimonitor.customviews.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;

import java.util.ArrayList;

public class CvHomeStopInterval extends FrameLayout {
    private Spinner spinTime;
    private FrameLayout fl;
    /**
     * -1 means no item has been recorded yet; otherwise it holds a value from 1 to 24 parsed from
     * the spinner's text.
     */
    private int mPauseTime = -1;

    public CvHomeStopInterval(Context context) {
        super(context);
        init();
    }

    public CvHomeStopInterval(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvHomeStopInterval(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CvHomeStopInterval(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.customview_home_stop_interval, this);
        initView();
    }

    private void initView() {
        spinTime = (Spinner) findViewById(R.id.spin_standby_time);
        fl = (FrameLayout) findViewById(R.id.dialog_start_ll_stop);
        String fmt = getContext().getString(R.string.label_pause_act2_format);
        // text before and after the spinner
        String[] tsp = fmt.split("%d");
        // Only a format with exactly one %d and text on both sides gives two parts; e.g. "A %d B"
        // splits into "A " and " B". If %d comes last, the trailing empty part is dropped, the
        // length is 1, and the layout's own label texts stay.
        if (tsp.length == 2) {
            ((TextView) findViewById(R.id.cv_hsi_txt1)).setText(tsp[0]);
            ((TextView) findViewById(R.id.cv_hsi_txt2)).setText(tsp[1]);
        }
        mPauseTime = -1;
        // In the layout editor preview the adapter and listener are skipped, so getTime stays -1
        // there.
        if (!isInEditMode()) {
            setSpinner();
        }
    }

    public void setEnable(boolean isEnable) {
        spinTime.setEnabled(isEnable);
    }

    /*add standby time list*/
    private void setSpinner() {
        ArrayList<String> items = new ArrayList<>();
        // Each item's text is the number itself, so position p shows p + 1, and parseInt in the
        // listener gets the value back, e.g. item "5" gives a pause time of 5.
        for (int i = 1; i <= 24; i++) {
            items.add(i + "");
        }
        String[] spinnerItems = items.toArray(new String[items.size()]);
        //set item to spinner
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(getContext(),
                        R.layout.spinner_pause,
                        spinnerItems);
        //custom item spinner
        adapter.setDropDownViewResource(R.layout.custom_list_item);
        spinTime.setAdapter(adapter);
        spinTime.setEnabled(false);
        //listen selected
        spinTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long l) {
                String item = (String) adapterView.getSelectedItem();
                mPauseTime = Integer.parseInt(item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public int getTime() {
        return mPauseTime;
    }
}
