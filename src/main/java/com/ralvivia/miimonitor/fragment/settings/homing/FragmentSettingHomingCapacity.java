/*
 * Edits the capacity-return setting, either auto or manual, with a manual value from 10% to 50% in
 * steps of 5. The view holder fills its controls from MiimoCanPageTable.Homing values, and the OK
 * send handler puts the chosen values into a MiimoCanManager.Builder, saves them and posts a 0xd2
 * request on MiimoBus. When online in auto mode, it also posts a status read of
 * capacity_return_val and shows a wait dialog. The matching response reaches onMiimoEvent while
 * the fragment is registered on the bus between onResume and onPause. That handler stores the
 * value, closes the dialog, and then either shows the play dialog or pops the back stack.
 */
package com.ralvivia.miimonitor.fragment.settings.homing;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManagerForRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Capacity Return Width Setting
 */
public class FragmentSettingHomingCapacity extends Fragment {

    private ViewHolder mVH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting_homing_capacity, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is tied to the resumed state, so a device response that arrives while
        // paused is not delivered to onMiimoEvent.
        MiimoBus.get().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MiimoBus.get().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mVH = null;
    }

    private void initView() {

        // The holder is built once per fragment view and cleared in onDestroyView, so a
        // recreated view gets a new holder with the stored values.
        if (mVH == null) {
            mVH = new ViewHolder(getActivity());
            initListener();
            mVH.setData();
        }
    }

    private void initListener() {
        // Both radios share one listener, which unchecks the other button and switches the spinner
        // on or off.
        mVH.radio_auto.setOnCheckedChangeListener(checkedChangeListener);
        mVH.radio_manual.setOnCheckedChangeListener(checkedChangeListener);

        mVH.spin_capacity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mVH.btn_ok.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
            @Override
            public void onSend() {
                boolean isAuto = mVH.radio_auto.isChecked();  // isAuto == true: 0, isAuto == false: 1
                mVH.btn_ok.setIsDisableOnAfter(isAuto);  // Disable after btn, is Auto mode

                MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                // 0 means auto and 1 means manual. The manual value is only sent in manual mode,
                // so in auto mode the device's own value is read back afterwards.
                builder.put(MiimoCanPageTable.Homing.capacity_return_setup, isAuto ? 0 : 1);

                if (!isAuto)
                    builder.put(MiimoCanPageTable.Homing.capacity_return_val, mVH.getSpinSelect());

                builder.save();

                MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));

                // When online in manual mode, this method does not leave the screen itself.
                if (UtilAppli.isOnline(getActivity())) {
                    if (isAuto) {
                        // wait miimo response
                        ArrayList list = new ArrayList<>();
                        // The request objects built for the status read are copied into one list,
                        // and that list is posted as a single event.
                        list.addAll(MiimoRequest.request0xd2(
                                MiimoCanManager.getCanDataForGetStatus(new MiimoCanPageTable.Homing[]{
                                        MiimoCanPageTable.Homing.capacity_return_val
                                })));
                        MiimoBus.get().post(list);

                        // wait dialog
                        UtilDialog.showWaitDialog(getActivity());
                    }
                } else {
                    // When offline there is no response to wait for, so the screen closes right
                    // after the write is posted.
                    getFragmentManager().popBackStack();
                }
            }
        });
        mVH.btn_ok.setOnAfterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (capacityListener != null)
                    capacityListener.onClickBack();
            }
        });
    }


    /**
     * Holds the controls found in the activity and converts between capacity percentages and
     * spinner positions.
     */
    private class ViewHolder {

        private RadioButton radio_auto, radio_manual;
        private Spinner spin_capacity;
        /**
         * With these bounds the spinner holds 9 entries, "10%" to "50%", at positions 0 to 8.
         */
        private int min = 10, max = 50, interval = 5;
        private LinearLayout llAutoCap;
        private TextView txtAutoCap;
        private CvButtonEnableD3 btn_ok;
        private Button btn_back;

        public ViewHolder(Activity activity) {
            radio_auto = (RadioButton) activity.findViewById(R.id.radio_auto);
            radio_manual = (RadioButton) activity.findViewById(R.id.radio_manual);
            btn_ok = (CvButtonEnableD3) activity.findViewById(R.id.f_shc_cv_ok);
            btn_back = (Button) activity.findViewById(R.id.btn_back);
            llAutoCap = (LinearLayout) activity.findViewById(R.id.f_shc_ll_autoCapacity);
            txtAutoCap = (TextView) activity.findViewById(R.id.f_shc_txt_autoCapacity);

            radio_auto.setChecked(true);

            spin_capacity = (Spinner) activity.findViewById(R.id.spin_capacity);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner);
            adapter.setDropDownViewResource(R.layout.custom_list_item);
            spin_capacity.setAdapter(adapter);
            // The format "%d%%" yields entries such as "25%", which getSpinSelect turns back into
            // numbers.
            for (int val = min; val <= max; val += interval) {
                adapter.add(String.format(Locale.US, "%d%%", val));
            }
        }

        public void setSpinSelect(int selectVal) {
            // Integer division maps a value to the step at or below it: 35 gives (35-10)/5 = 5,
            // the "35%" entry, and 37 also gives 5. Out-of-range values are clamped: 3 gives -1,
            // which becomes 0, and 60 gives 10, which becomes 8 ("50%").
            int select = (selectVal - min) / interval;

            int spinMaxPosition = spin_capacity.getCount() - 1;
            if (select < 0) select = 0;
            else if (select > spinMaxPosition) select = spinMaxPosition;
            spin_capacity.setSelection(select);
        }

        /**
         * Recovers the percentage from the selected entry's text rather than from its position.
         */
        public int getSpinSelect() {
            String spinSelect = ((String) spin_capacity.getSelectedItem())
                    .replaceAll("[^0-9]", "");  // select to capacity : " 50%" -> 50
            return TextUtils.isDigitsOnly(spinSelect) ? Integer.valueOf(spinSelect) : min ;
        }

        public void setData() {
            boolean isAuto = MiimoCanPageTable.Homing.capacity_return_setup.getVal() == 0;  // 0: auto 1: manual

            if (isAuto) radio_auto.setChecked(true);
            else radio_manual.setChecked(true);

            // The spinner can only be edited in manual mode; in auto mode the device decides the
            // value.
            spin_capacity.setEnabled(!isAuto);
            int homVal = MiimoCanPageTable.Homing.capacity_return_val.getVal();
            // The stored value positions the spinner even in auto mode, so switching to manual
            // starts from the current value.
            setSpinSelect(homVal);

            // In auto mode the raw stored number is also shown in the auto-capacity row, which is
            // made visible here.
            if (isAuto) {
                llAutoCap.setVisibility(View.VISIBLE);
                txtAutoCap.setText(String.valueOf(homVal));
            }
        }
    }

    /**
     * Calling setChecked(false) on the other radio calls this listener again with isChecked false.
     * That branch does nothing, so the calls do not loop.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            switch (compoundButton.getId()) {
                case R.id.radio_auto:
                    if (isChecked) {
                        mVH.radio_manual.setChecked(false);
                        mVH.spin_capacity.setEnabled(false);
                    }
                    break;
                case R.id.radio_manual:
                    if (isChecked) {
                        mVH.radio_auto.setChecked(false);
                        mVH.spin_capacity.setEnabled(true);
                    }
                    break;
            }
        }
    };

    /**
     * Otto calls this method for every WipCommunicationEvent posted while the fragment is
     * registered. Anything that is not a parseable 0xd2 response carrying capacity_return_val is
     * ignored.
     */
    @Subscribe
    public void onMiimoEvent(WipCommunicationEvent eventObj) {
        // Event from Miimo
        WipDataBasicPacket packet = eventObj.getResponsePacket();
        if (packet == null) return;

        MiimoResponse.Res0xd2 event = MiimoResponse.Res0xd2.newInstance(packet.getByteArrayData());
        if (event == null) return;

        // Not event content
        if (event.can == null) return;

        // Checking can data
        MiimoCanPageTable.SignalData sig = MiimoCanPageTable.Homing.capacity_return_val.getSig();
        if (event.can.getCanId() != sig.id) return;
        // The first data byte holds the page number, so the CAN id and the page must both match
        // the signal of capacity_return_val.
        if (event.can.getData()[0] != sig.page) return;

        // Saving received can data
        MiimoCanManagerForRequest miimoCanManagerForRequest = new MiimoCanManagerForRequest();
        miimoCanManagerForRequest.putCanValue(event.can);
        miimoCanManagerForRequest.saveCanValue();

        // dismiss a wait dialog
        UtilDialog.disWaitDialog(getActivity());

        // finish play dialog
        if (mVH.btn_ok.isDetectNonStop()) {
            mVH.btn_ok.showAskPlayDialog(false);
        } else {
            getFragmentManager().popBackStack();
        }

    }

    /**
     * This fragment only calls onClickBack on this listener; OK is handled inside the fragment.
     */
    private OnClickCapacityListener capacityListener;

    public void setOnClickCapacityListener(OnClickCapacityListener listener) {
        capacityListener = listener;
    }

    public interface OnClickCapacityListener {
        void onClickOk();

        void onClickBack();
    }
}
