/*
 * Lets the user pick the wire-overlap distance for either the auto mode or the manual mode from a
 * spinner and sends it to the device. The ViewHolder fills the spinner with whole centimetres from
 * 20 to 45, or with whole inches from 8 to 18 under the USA measure system. It then selects the
 * stored value, converting centimetres to inches where needed. On OK the selected value is turned
 * back into centimetres, written to the auto or manual page-table entry, saved and posted on
 * MiimoBus as a 0xd2 request. OK and Back also reach the host through OnClickWireListener.
 */
package com.ralvivia.miimonitor.fragment.settings.automanual;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.MyLanguage;
import com.ralvivia.miimonitor.common.MyUnitConverter;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

import java.util.ArrayList;
import java.util.Locale;

public class FragmentSettingModeWire extends Fragment
{
    /**
     * Defaults to manual; setMode must be called before onActivityCreated to change the title and
     * initial selection, while onSend reads the flag again when sending.
     */
    private boolean isAutoMode = false;
    private OnClickWireListener wireListener;
    ViewHolder mVH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_mode_wire, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Built here because the holder looks its views up through the activity, which needs this
        // fragment's layout already attached.
        mVH = new ViewHolder(getActivity());
        mVH.setMode(isAutoMode);

        initListener();

    }

    private void initListener()
    {
        // wireOverlap
        mVH.spin_wire_overrap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // OK button
        mVH.btn_ok.setOnSendListener(new CvButtonEnableD3.OnSendListener()
        {
            @Override
            public void onSend()
            {
                // The value is already in centimetres; getWireOverlap converts from inches when
                // the USA measure system is active.
                int value = mVH.getWireOverlap();
                MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                if (isAutoMode)
                    builder.put(MiimoCanPageTable.AutoMode.automode_wire_overlap, value);
                else
                    builder.put(MiimoCanPageTable.ManualMode.manual_wire_overlap, value);
                builder.save();
                // The same entries are saved locally and then posted as a 0xd2 request.
                MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
            }
        });
        mVH.btn_ok.setOnAfterListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (wireListener != null)
                {
                    wireListener.onClickOk();
                }
            }
        });

        // Back button
        mVH.btn_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (wireListener != null)
                {
                    wireListener.onClickBack();
                }
            }
        });

    }

    private class ViewHolder
    {
        private static final int WIRE_OVERLAP_MIN_CM = 20;
        private static final int WIRE_OVERLAP_MAX_CM = 45;
        private static final int WIRE_OVERLAP_STEP_CM = 1;

        private static final int WIRE_OVERLAP_MIN_INCH = 8;
        private static final int WIRE_OVERLAP_MAX_INCH = 18;
        private static final int WIRE_OVERLAP_STEP_INCH = 1;

        private TextView text_title;
        private Spinner spin_wire_overrap;
        private CvButtonEnableD3 btn_ok;
        private Button btn_back;

        /**
         * Parallels the spinner's items: the entry at position p is the number shown at p, without
         * its unit suffix.
         */
        private ArrayList<Integer> valueList = new ArrayList<>();

        ViewHolder(Activity activity)
        {
            text_title = (TextView) activity.findViewById(R.id.text_title);
            spin_wire_overrap = (Spinner) activity.findViewById(R.id.spin_wire_overrap);

            btn_ok = (CvButtonEnableD3) activity.findViewById(R.id.f_smw_cv_ok);
            btn_back = (Button) activity.findViewById(R.id.btn_back);
        }

        public void setMode(boolean isAutoMode)
        {
            int wireOverlap = 0;
            if (isAutoMode)     // auto
            {
                text_title.setText(getString(R.string.label_auto_mode));
                wireOverlap = MiimoCanPageTable.AutoMode.automode_wire_overlap.val;
            }
            else        // manual
            {
                text_title.setText(getString(R.string.label_manual_mode));
                wireOverlap = MiimoCanPageTable.ManualMode.manual_wire_overlap.val;
            }

            // The adapter starts empty and is filled after the range is known.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner);
            adapter.setDropDownViewResource(R.layout.custom_list_item);
            spin_wire_overrap.setAdapter(adapter);

            boolean usaMeasureSystem = MyLanguage.isUsaMeasureSystem(getActivity());
            int min = usaMeasureSystem ? WIRE_OVERLAP_MIN_INCH : WIRE_OVERLAP_MIN_CM;
            int max = usaMeasureSystem ? WIRE_OVERLAP_MAX_INCH : WIRE_OVERLAP_MAX_CM;
            String baseUnit = usaMeasureSystem ? "in" : "cm";

            ArrayList<String> strList = new ArrayList<>();
            // Both bounds are included, which gives 26 items in centimetres or 11 in inches.
            // Example: the metric list is 20cm, 21cm … 45cm.
            for (int i = min; i <= max; i++)
            {
                // setMode appends and never clears, so it is called once per holder, right after
                // the holder is built.
                valueList.add(i);
                strList.add(String.format(Locale.US, "%d", i) + baseUnit);
            }
            adapter.addAll(strList);

            // default selection
            if (usaMeasureSystem)
            {
                // The stored value is always in centimetres, so it is converted before it is
                // looked up in an inch list.
                wireOverlap = MyUnitConverter.WireOverlap.cmToInch(wireOverlap);
            }
            // Example: a stored 30 cm under the metric system is found at position 30 − 20 = 10.
            spin_wire_overrap.setSelection(valueList.indexOf(wireOverlap));
        }

        int getWireOverlap()
        {
            // The selected position indexes valueList directly, relying on the two lists being
            // built in the same order.
            Integer value = valueList.get(spin_wire_overrap.getSelectedItemPosition());

            if (MyLanguage.isUsaMeasureSystem(getActivity()))
                return MyUnitConverter.WireOverlap.inchToCm(value);

            return value;
        }
    }
    public void setMode(int mode)
    {
        // 0 means auto; any other value means manual.
        this.isAutoMode = (mode == 0) ? true : false;
    }

    public void setOnClickWireListener(OnClickWireListener listener)
    {
        wireListener = listener;
    }

    public interface OnClickWireListener
    {
        void onClickOk();
        void onClickBack();
    }
}
