/*
 * Edits five mowing start points, each with a direction spinner, a distance field and a share
 * spinner in 10% steps. When built, the view fills itself from the MiimoCanPageTable.StartPoint
 * entries and shows distances in feet when the USA measure system applies. On every share
 * selection it posts an OnEvent.Hundred to CustomViewBus, telling whether the shares total 100.
 * createBuilder turns the inputs back into table entries, with distances in metres, plus a bitmask
 * of the start points that have a nonzero share. That mask is written into the Schedule timer
 * zones, and send saves the builder and posts it as a request on MiimoBus.
 */
package com.ralvivia.miimonitor.customviews.setting.automode;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.common.MyLanguage;
import com.ralvivia.miimonitor.common.MyUnitConverter;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.dialog.DialogNthDigitsPicker;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.view.InputFilterMinMax;
import com.ralvivia.miimonitor.utility.view.TextWatcherCutHead0AndMax;

import java.util.ArrayList;
import java.util.Locale;

public class CvAutoModeMowingStartPoint extends LinearLayout {

    /**
     * The three lists are parallel: position j covers start point j + 1 in MiimoCanPageTable, and
     * each holds five views in layout order.
     */
    private ArrayList<Spinner> spinsCw = new ArrayList<>();
    private ArrayList<EditText> vsDist = new ArrayList<>();
    private ArrayList<Spinner> spinsProp = new ArrayList<>();

    private static final int DIST_MIN = 0;
    /**
     * Upper limit in metres for a distance; getDistanceMax applies it to the garden area length.
     */
    private static final int DIST_MAX = 750;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The total is recomputed over all five spinners on any share change. For example, 60,
            // 40, 0, 0, 0 sums to 100 and posts Hundred(true), while 60, 30 posts false.
            int sumRatio = 0;
            for (int j = 0; j < spinsProp.size(); j++) {
                int ratio = getRatio(j);
                sumRatio += ratio;
            }
            boolean b = sumRatio == 100;
            CustomViewBus.get().post(new OnEvent.Hundred(b));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    public CvAutoModeMowingStartPoint(Context context) {
        super(context);
        init();
    }

    public CvAutoModeMowingStartPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvAutoModeMowingStartPoint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CvAutoModeMowingStartPoint(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.customview_mowing_sta_point, this);
        // The layout must be inflated before initView looks up its views, and the views must exist
        // before setData fills them.
        initView();
        setData();
    }

    private void initView() {
        int[] spinIds = {R.id.spin_cw_acw1, R.id.spin_cw_acw2, R.id.spin_cw_acw3, R.id.spin_cw_acw4, R.id.spin_cw_acw5};
        for (int spinId : spinIds) {
            spinsCw.add((Spinner) findViewById(spinId));
        }

        int[] editIds = {R.id.edit_distance1, R.id.edit_distance2, R.id.edit_distance3, R.id.edit_distance4, R.id.edit_distance5};
        for (int editId : editIds) {
            vsDist.add((EditText) findViewById(editId));
        }

        int[] spinPropIds = {R.id.spin_propotion1, R.id.spin_propotion2, R.id.spin_propotion3, R.id.spin_propotion4, R.id.spin_propotion5};
        for (int spinPropId : spinPropIds) {
            spinsProp.add((Spinner) findViewById(spinPropId));
        }
        Context context = this.getContext();
        // Adapters are attached only at runtime, not in a layout editor preview.
        if (!this.isInEditMode()) {
            String[] arrayCwAcwLis = getResources().getStringArray(R.array.cw_acw_list);
            ArrayAdapter<String> spnAdapter = new ArrayAdapter<>(context, R.layout.spinner, arrayCwAcwLis);
            spnAdapter.setDropDownViewResource(R.layout.custom_list_item);
            for (Spinner sp : spinsCw) {
                sp.setAdapter(spnAdapter);
            }

            // Eleven items, "0%" to "100%", so a position times 10 is the percentage, as getRatio
            // computes.
            ArrayList<String> arrayList = new ArrayList<>();
            for (int i = 0; i <= 100; i += 10) {
                arrayList.add(i + "%");
            }
            spnAdapter = new ArrayAdapter<>(context, R.layout.spinner, arrayList);
            spnAdapter.setDropDownViewResource(R.layout.custom_list_item);
            for (Spinner sp : spinsProp) {
                sp.setAdapter(spnAdapter);
            }
        }

        // for distance unit
        if (MyLanguage.isUsaMeasureSystem(getContext())) {
            // Only the unit labels change here; setData and createBuilder convert the values
            // themselves.
            int[] signIds = {R.id.cv_msp_txt_sign1, R.id.cv_msp_txt_sign2, R.id.cv_msp_txt_sign3, R.id.cv_msp_txt_sign4, R.id.cv_msp_txt_sign5};
            for (int id : signIds) {
                ((TextView) findViewById(id)).setText("ft");
            }
        }
    }

    public void setData() {
        for (Spinner spCw : spinsCw) {
            // Table entries are 1-based while list positions are 0-based.
            int idx = spinsCw.indexOf(spCw) + 1;
            MiimoCanPageTable.StartPoint chSpVal = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.CW_ACW, idx);
            // A missing table entry leaves the spinner at its default position.
            if (chSpVal != null) {
                spCw.setSelection(chSpVal.val);
            }
        }
        // UI for Edittext
        if (MyFlavor.isEuropaDomain()) {
            // In the Europa domain distances are typed, with a 0..100000 input filter and a
            // watcher given the capped garden length. In the America domain the field takes no
            // focus and a tap opens a digits-picker dialog instead.
            for (EditText edit : vsDist) {
                edit.setFilters(new InputFilter[]{new InputFilterMinMax(DIST_MIN, 100000)});
                edit.addTextChangedListener(new TextWatcherCutHead0AndMax(edit, getDistanceMax()));
            }
        } else if (MyFlavor.isAmericaDomain()) { // if flavor America
            for (final EditText v : vsDist) {
                v.setFocusable(false);
                // The 0-based position is captured so that the click handler can read the current
                // distance through getDistance.
                final int idx = vsDist.indexOf(v);
                v.setOnClickListener(new OnClickListener() {
                    DialogNthDigitsPicker.OnDialogEventListener onSetListener = new DialogNthDigitsPicker.OnDialogEventListener() {
                        @Override
                        public void onSet(int new_meter) {
                            v.setText(String.format(Locale.US, "%d", new_meter));
                        }
                    };

                    @Override
                    public void onClick(View view) {
                        Context context = getContext();
                        int distance_meter_max = getDistanceMax();
                        // The cap is in metres, so it is converted to feet under the USA measure
                        // system to match the shown unit; the picker then also moves in steps of
                        // 10.
                        int max = MyLanguage.isUsaMeasureSystem(context) ? MyUnitConverter.WireLength.metreToFt(distance_meter_max) : distance_meter_max;
                        DialogNthDigitsPicker.Builder builder = new DialogNthDigitsPicker.Builder();
                        builder.setTitle(context.getString(R.string.label_distance));
                        builder.setOnDialogEventListener(onSetListener);
                        builder.setMin(DIST_MIN).setMax(max).setValue(getDistance(idx));
                        if (MyLanguage.isUsaMeasureSystem(context)) {
                            builder.setStep(10);
                        }
                        // The dialog is shown only when the context is an Activity; otherwise the
                        // tap does nothing.
                        if (context instanceof Activity) {
                            UtilDialog.show(context, builder.create(),null);
                        }
                    }
                });
            }
        }
        // Stays true only while every loaded distance and share is zero; entries missing from the
        // table do not change it.
        boolean isZeros = true;
        for (EditText edit : vsDist) {
            int idx = vsDist.indexOf(edit) + 1;
            MiimoCanPageTable.StartPoint meters = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.METER, idx);
            if (meters != null) {
                int meter = meters.val;
                // Stored distances are metres, and the field shows feet under the USA measure
                // system.
                if (MyLanguage.isUsaMeasureSystem(getContext())) {//for us
                    meter = MyUnitConverter.WireLength.metreToFt(meter);
                }
                edit.setText(String.format(Locale.US, "%d", meter));
                isZeros = isZeros && meter == 0;
            }
        }

        for (Spinner spProp : spinsProp) {
            int idx = spinsProp.indexOf(spProp) + 1;
            MiimoCanPageTable.StartPoint chSpVal = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.RATIO, idx);
            if (chSpVal != null) {
                // A stored share of 70 becomes position 7, which is "70%".
                spProp.setSelection(chSpVal.val / 10);
                isZeros = isZeros && chSpVal.val == 0;
            }
            // Attached after the initial setSelection calls, so the shares are restored before the
            // listener is in place.
            spProp.setOnItemSelectedListener(mOnItemSelectedListener);
        }
        // nothing set yet: give the first start point 100%
        if (isZeros) {
            Spinner spProp = spinsProp.get(0);
            spProp.setSelection(spProp.getCount() - 1);
        }
    }

    public int getCwAcw(int idx) {
        if (idx < spinsCw.size()) {
            return spinsCw.get(idx).getSelectedItemPosition();
        } else {
            return 0;
        }
    }

    /**
     * Parses the field text with Integer.valueOf, so a blank field throws NumberFormatException;
     * isEmpty reports blanks beforehand. An index past the list gives 0.
     */
    public int getDistance(int idx) {
        if (idx < vsDist.size()) {
            return Integer.valueOf(vsDist.get(idx).getText().toString());
        } else {
            return 0;
        }
    }

    /**
     * For example, position 4 gives 40; an index past the list gives 0.
     */
    public int getRatio(int idx) {
        if (idx < spinsProp.size()) {
            return spinsProp.get(idx).getSelectedItemPosition() * 10;
        } else {
            return 0;
        }
    }

    /**
     * True if at least one of the five distance fields is blank.
     */
    public boolean isEmpty() {
        boolean ret = false;
        for (EditText edit : vsDist) {
            ret |= TextUtils.isEmpty(edit.getText());
        }
        return ret;
    }

    public MiimoCanManager.Builder createBuilder() {
        MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
        int activeStartPoints = 0;
        for (int i = 0; i < spinsCw.size(); i++) {
            builder.put(MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.CW_ACW, i + 1), getCwAcw(i));
            int meter = getDistance(i);
            if (MyLanguage.isUsaMeasureSystem(getContext())) {
                // Feet are converted back because the table stores metres.
                meter = MyUnitConverter.WireLength.ftToMetre(meter);
            }
            builder.put(MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.METER, i + 1), meter);
            int ratio = getRatio(i);
            builder.put(MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.RATIO, i + 1), getRatio(i));
            if (ratio != 0) {
                // Bit i is set for each row with a nonzero share; shares 60, 40, 0, 0, 0 give mask
                // 0b11 = 3.
                activeStartPoints |= (1 << i);
            }
        }
        // The same mask goes into slots 1 and 2 of getTimerZone for indices 1 to 7. An entry that
        // throws is logged and skipped, and the rest are still written.
        for (int i = 1; i <= 7; i++) {
            try {
                builder.put(MiimoCanPageTable.Schedule.getTimerZone(i, 1), activeStartPoints);
                builder.put(MiimoCanPageTable.Schedule.getTimerZone(i, 2), activeStartPoints);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder;
    }

    /**
     * The builder is saved first and then posted as a request0xd2 request.
     */
    public void send() {
        MiimoCanManager.Builder builder = createBuilder();
        builder.save();
        MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
    }

    // garden area length, capped at DIST_MAX
    private int getDistanceMax() {
        // For example, an area length of 900 yields 750, while 300 stays 300.
        int ret = MiimoCanPageTable.Garden.area_length.val;
        return ret >= DIST_MAX ? DIST_MAX : ret;
    }

    /**
     * Posted on CustomViewBus by the share listener; is100 is true only when the five shares add
     * up to exactly 100.
     */
    public static class OnEvent {
        public static class Hundred {
            public boolean is100;

            public Hundred(boolean is100) {
                this.is100 = is100;
            }
        }
    }
}
