/*
 * Builds the cutting-height setting panel and posts the chosen height to the mower as CAN
 * messages. setCuttingHeight() puts nine height labels into valueList, and the 9K helper View9K
 * reuses that list for its target and start spinners. When DataCluster.isEU9K() is false, only the
 * single spinner is used, and send() writes its position as both target and current height. When
 * it is true, View9K adds an auto/manual mode choice, and send() posts the mode and then the
 * heights in two separate requests. Each request is built with MiimoCanManager.Builder, saved, and
 * posted on MiimoBus as request0xd2.
 */
package com.ralvivia.miimonitor.customviews.setting.cuttingheight;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.MyLanguage;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.CuttingHeight;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.DataCluster;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CvCuttingHeight extends LinearLayout {

    /**
     * Used alone outside 9K and as the manual-mode spinner in 9K; its position is the valueList
     * index that gets sent as a height position.
     */
    public Spinner spinCuttingHeight;
    public ArrayAdapter<String> adapterCutting;

    /**
     * Its field initializer runs before the constructor body calls init(), so it is non-null when
     * init() uses it.
     */
    @NonNull
    private View9K view9K = new View9K();

    private void init() {
        inflate(getContext(), R.layout.customview_cutting_height, this);
        spinCuttingHeight = findViewById(R.id.cv_spin_cutting_height);
        // Must run before setCuttingHeight(), which calls view9K.initSpinner() and needs the
        // spinners that setEnable() looks up.
        view9K.setEnable(DataCluster.isEU9K());
        setCuttingHeight();
    }

    public void setCuttingHeight() {


        boolean isUsa = MyLanguage.isUsaMeasureSystem(getContext());

        ArrayList<String> list = new ArrayList<>();
        // Nine entries for index i: inches are 0.8 + 0.2i, from 0.8in to 2.4in, and millimetres
        // are 20 + 5i, from 20mm to 60mm; for example, i = 3 gives 1.4in or 35mm. Locale.US keeps
        // a decimal point whatever the device locale.
        for (int i = 0; i < 9; i++) {
            if (isUsa) list.add(String.format(Locale.US, "%.1fin", (i * 0.2 + 0.8)));
            else list.add(String.format(Locale.US, "%dmm", (20 + 5 * i)));
        }
        // Assigned before initSpinner() runs below, because View9K builds its adapters from this
        // list.
        valueList = list;
        adapterCutting = new ArrayAdapter<>(getContext(), R.layout.spinner, list);

        spinCuttingHeight.setAdapter(adapterCutting);
        adapterCutting.setDropDownViewResource(R.layout.custom_list_item);
        // In 9K, initSpinner() sets this spinner to current_height_position; otherwise it shows
        // the stored target position.
        if (DataCluster.isEU9K()) {
            view9K.initSpinner();
        } else {
            spinCuttingHeight.setSelection(CuttingHeight.target_height_position.getVal());
        }
    }

    public void send() {
        if (DataCluster.isEU9K()) {
            view9K.sendMode();
            view9K.sendCuttingHeight();
        } else {
            ArrayList<WipDataCanMessage> mc;
            MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
            // Writes the same position to target and current height, as the manual branch of
            // View9K.sendCuttingHeight() also does.
            builder.put(CuttingHeight.target_height_position, spinCuttingHeight.getSelectedItemPosition());
            builder.put(CuttingHeight.current_height_position, spinCuttingHeight.getSelectedItemPosition());
            // save() comes before create() here and in every other send in this file.
            builder.save();
            mc = builder.create();
            MiimoBus.get().post(MiimoRequest.request0xd2(mc));
        }
    }

    ////////////////////////////////
    // 9K
    private ArrayList<String> valueList;

    /**
     * Extra controls for 9K models: a mode radio group, plus target and start height spinners for
     * auto mode. It reads valueList and spinCuttingHeight from the outer view.
     */
    public class View9K {
        public RadioGroup radioGroupMode;
        public Spinner spinStartHeight;
        public Spinner spinTargetHeight;
        public ArrayAdapter<String> adapterStartHeight;

        /**
         * Looks up the 9K views in every case. When disabled, it hides the mode group and the auto
         * layout; otherwise it restores the stored mode.
         */
        public void setEnable(boolean enable) {
            spinStartHeight = findViewById(R.id.cvchm_spin_startHeight);
            spinTargetHeight = findViewById(R.id.cvchm_spin_targetHeight);
            radioGroupMode = findViewById(R.id.cvchm_radioGroup_mode);

            if (!enable) {
                radioGroupMode.setVisibility(GONE);
                findViewById(R.id.cvchm_ll_autoMode).setVisibility(GONE);
            } else {
                // The listener uses INVISIBLE, not GONE, so the hidden layout keeps its space. It
                // is attached before check() below, so the initial check also decides which layout
                // is shown.
                radioGroupMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.cvchm_radio_autoMode) {
                            findViewById(R.id.cvchm_ll_autoMode).setVisibility(VISIBLE);
                            findViewById(R.id.cvchm_ll_manualMode).setVisibility(INVISIBLE);
                        } else if (checkedId == R.id.cvchm_radio_manualMode) {
                            findViewById(R.id.cvchm_ll_autoMode).setVisibility(INVISIBLE);
                            findViewById(R.id.cvchm_ll_manualMode).setVisibility(VISIBLE);
                        }
                    }
                });
                // Any height_control value other than 1 selects manual mode.
                if (CuttingHeight.height_control.val == 1) // 1=Auto
                    radioGroupMode.check(R.id.cvchm_radio_autoMode);
                else {
                    radioGroupMode.check(R.id.cvchm_radio_manualMode);
                }
            }
        }

        public void initSpinner() {
            // This adapter wraps valueList itself, so the target spinner holds all nine entries
            // and its position is the valueList index.
            ArrayAdapter<String> adapterTargetHeight = new ArrayAdapter<>(getContext(), R.layout.spinner, valueList);
            spinTargetHeight.setAdapter(adapterTargetHeight);

            // Built empty and filled with addAll so it owns a copy; clear() in
            // updateStartCutting() then empties only this copy and leaves valueList intact.
            adapterStartHeight = new ArrayAdapter<>(getContext(), R.layout.spinner);
            adapterStartHeight.addAll(valueList);
            spinStartHeight.setAdapter(adapterStartHeight);

            adapterTargetHeight.setDropDownViewResource(R.layout.custom_list_item);
            adapterStartHeight.setDropDownViewResource(R.layout.custom_list_item);

            // Set while the start spinner still holds the full list, so the stored position picks
            // the right label before updateStartCutting() trims the list.
            spinStartHeight.setSelection(CuttingHeight.current_height_position.getVal());
            spinTargetHeight.setSelection(CuttingHeight.target_height_position.getVal());
            spinCuttingHeight.setSelection(CuttingHeight.current_height_position.getVal());

            // Trims the start list once for the restored target before the listener is attached;
            // the listener repeats this on each later target change.
            updateStartCutting();

            spinTargetHeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    updateStartCutting();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Start height choices are limited to values at or above the selected target height.
        void updateStartCutting() {
            // For example, target position 2 (30mm) keeps 30mm to 60mm, seven entries; a position
            // at or past the end keeps only the last entry.
            int targetPos = spinTargetHeight.getSelectedItemPosition();
            List<String> newList;
            if (targetPos < valueList.size())
                newList = valueList.subList(targetPos, valueList.size());
            else newList = valueList.subList(valueList.size() - 1, valueList.size());

            // Read before clear() so the same label can be selected again in the trimmed list.
            String currentSelect = (String) spinStartHeight.getSelectedItem();
            adapterStartHeight.clear();
            adapterStartHeight.addAll(newList);
            spinStartHeight.setSelection(adapterStartHeight.getPosition(currentSelect));
        }

        public void sendMode() {
            ArrayList<WipDataCanMessage> mc;
            MiimoCanManager.Builder builder = new MiimoCanManager.Builder();

            // Any checked id other than the auto button, including none, posts MANUAL.
            CuttingHeight.Mode mode = (radioGroupMode.getCheckedRadioButtonId() == R.id.cvchm_radio_autoMode)
                    ? CuttingHeight.Mode.AUTO
                    : CuttingHeight.Mode.MANUAL;

            builder.put(CuttingHeight.height_control, mode.val);
            builder.save();
            mc = builder.create();
            MiimoBus.get().post(MiimoRequest.request0xd2(mc));
        }

        public void sendCuttingHeight() {
            ArrayList<WipDataCanMessage> mc;
            MiimoCanManager.Builder builder = new MiimoCanManager.Builder();

            boolean isAuto = radioGroupMode.getCheckedRadioButtonId() == R.id.cvchm_radio_autoMode;
            if (isAuto) {
                int targetPosition = spinTargetHeight.getSelectedItemPosition();
                builder.put(CuttingHeight.target_height_position, targetPosition);

                // The start spinner's position is offset by the trimmed list, so the label is
                // looked up in valueList instead; with target position 2, start position 0 is
                // "30mm", which is index 2.
                String startValue = (String) spinStartHeight.getSelectedItem();
                int position = valueList.indexOf(startValue);
                builder.put(CuttingHeight.current_height_position, position);
            } else {
                // In manual mode, both heights take the single spinner's position.
                int pos = spinCuttingHeight.getSelectedItemPosition();
                builder.put(CuttingHeight.target_height_position, pos);
                builder.put(CuttingHeight.current_height_position, pos);
            }
            builder.save();
            mc = builder.create();
            MiimoBus.get().post(MiimoRequest.request0xd2(mc));
        }
    }

    ////////////////////////////////
    public CvCuttingHeight(Context context) {
        // Each constructor calls init() after super, so the layout is inflated and loaded from the
        // stored CAN values during construction.
        super(context);
        init();
    }

    public CvCuttingHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvCuttingHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CvCuttingHeight(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
}
