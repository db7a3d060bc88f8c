/*
 * Edits the edge-cut settings for auto or manual mode: an on/off switch, a direction choice and,
 * in auto mode only, a weekday selection. initView loads the current values from MiimoCanPageTable
 * into the views according to mMode, and then initListener wires the controls. On send, the chosen
 * values are written into a MiimoCanManager.Builder, saved, and posted on MiimoBus as a 0xd2
 * request. Ok and back taps go to the host's OnClickEdgeListener. setMode has to be called before
 * the activity is created, because the mode is read when the views are set up.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.customviews.CvSwitch;
import com.ralvivia.miimonitor.customviews.CvWeeklySelect;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

import java.util.HashMap;

public class FragmentSettingModeEdge extends Fragment {

    public interface OnClickEdgeListener {
        void onClickOk();
        void onClickBack();
    }
    /**
     * Holds the views found through the activity; build it only after the layout is attached, or
     * the lookups return null and the setCheckMax call throws.
     */
    private static class ViewHolder {
        private TextView text_title;
        private Spinner spin_cw_acw;
        private TextView text_cw_acw;
        private ImageView img_reference;
        private CvButtonEnableD3 btn_ok;
        private Button btn_back;
        private CvWeeklySelect cvWeekSelect;
        private CvSwitch cvSwitch;
        private LinearLayout ll;

        ViewHolder(Activity activity) {
            text_title = (TextView) activity.findViewById(R.id.text_title);
            spin_cw_acw = (Spinner) activity.findViewById(R.id.spin_cw_acw);
            text_cw_acw = (TextView) activity.findViewById(R.id.text_cw_acw);
            img_reference = (ImageView) activity.findViewById(R.id.img_reference);
            btn_ok = (CvButtonEnableD3) activity.findViewById(R.id.f_sme_cv_ok);
            btn_back = (Button) activity.findViewById(R.id.btn_back);
            cvWeekSelect = (CvWeeklySelect) activity.findViewById(R.id.f_sme_cvWeekly);
            cvSwitch = (CvSwitch) activity.findViewById(R.id.f_sme_cvSwitch);
            ll = (LinearLayout) activity.findViewById(R.id.f_sme_ll);
            cvWeekSelect.setCheckMax(2);
        }
        /**
         * Loads the auto-mode weekly checks in either mode, then matches the enabled state of the
         * ll subtree to the switch.
         */
        public void setData() {
            cvWeekSelect.setChecks(MiimoCanPageTable.AutoMode.getWeeklyChecks());
            setLlEnable(ll, cvSwitch.isChecked());
        }
        /**
         * View.setEnabled does not reach a view's children, so this recurses through each
         * ViewGroup level; for example, if ll holds a row that holds a spinner, all three are
         * disabled when flag is false.
         */
        public void setLlEnable(View layout, boolean flag) {
            layout.setEnabled(flag);
            if (layout instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) layout;
                for (int k = 0; k < vg.getChildCount(); k++) setLlEnable(vg.getChildAt(k), flag);
            }
        }
    }

    private int mMode = 0;   // 0 - auto, 1 - manual
    private ViewHolder mVH;
    private OnClickEdgeListener edgeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_mode_edge, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView(){
        mVH = new ViewHolder(getActivity());
        // Auto mode (0) uses cw_acw_list2 and any other mode uses cw_acw_list; because the spinner
        // position is stored as the direction value, each array's order fixes what the stored
        // numbers mean.
        String [] arrCwAcw = getResources().getStringArray(mMode == 0 ? R.array.cw_acw_list2 : R.array.cw_acw_list);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner, arrCwAcw);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.custom_list_item);
        mVH.spin_cw_acw.setAdapter(spinnerArrayAdapter);

        boolean isOnOff = false;
        if (mMode == 0) {
            mVH.text_title.setText(getString(R.string.label_auto_mode));
            mVH.text_cw_acw.setText(getString(R.string.label_cw_or_acw_or_mix));
            // The switch shows on only when the stored setup value is exactly 1; any other value
            // reads as off.
            isOnOff = (MiimoCanPageTable.AutoMode.automode_wire_edge_cut_setup.val == 1);
        }
        else {
            mVH.text_title.setText(getString(R.string.label_manual_mode));
            mVH.text_cw_acw.setText(getString(R.string.label_cw_or_acw));
            // Manual mode has no weekday choice, so the selector is hidden and onSend skips it.
            mVH.cvWeekSelect.setVisibility(View.GONE);

            isOnOff = (MiimoCanPageTable.ManualMode.manual_edge_cut_setup.val == 1);
        }
        mVH.cvSwitch.setChecked(isOnOff);

        int direction = mMode==0 ? (MiimoCanPageTable.AutoMode.automode_wire_edge_cut_direction.val) : (MiimoCanPageTable.ManualMode.manual_edge_cut_direction.val);
        // The stored direction is used directly as the spinner index, matching onSend, which
        // writes back the selected position; for example, a stored 1 selects the second entry.
        mVH.spin_cw_acw.setSelection(direction);

        // 초기 이미지 표시
        mVH.img_reference.setImageResource(R.drawable.img_reference_edge_cutting_cw);
        // The switch was set before any listener existed, so its change callback did not run;
        // setData applies the enabled state explicitly.
        mVH.setData();
        initListener();
    }

    private void initListener(){
        // CW, ACW, CW+ACW
        mVH.spin_cw_acw.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the shown label text back to an image, so the picture follows the text
                // rather than the position.
                String item = (String) parent.getItemAtPosition(position);
                setCuttingImage(getDrawableId(item));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        mVH.cvSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turns the whole settings block on or off together with the switch.
                mVH.setLlEnable(mVH.ll, isChecked);
            }
        });
        mVH.btn_ok.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
            @Override
            public void onSend() {
                boolean isOnOff = mVH.cvSwitch.isChecked();
                boolean isAuto = mMode==0;
                // Values are put in order: the on/off setup, then one flag per weekday in auto
                // mode, then the direction; manual mode writes only its two fields.
                MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                // 엣지 컷 on/off 기록
                if (isAuto) builder.put(MiimoCanPageTable.AutoMode.automode_wire_edge_cut_setup, (isOnOff ? 1:0));
                else builder.put(MiimoCanPageTable.ManualMode.manual_edge_cut_setup, (isOnOff ? 1:0));
                // 요일별 엣지 컷 기록
                if (isAuto) {
                    HashMap<Integer, Boolean> checks = mVH.cvWeekSelect.getChecks();
                    for (Integer key : checks.keySet()) {
                        // Keys with no matching AutoMode field return null and are left out.
                        MiimoCanPageTable.AutoMode weekz = MiimoCanPageTable.AutoMode.getWireEdgeCut(key);
                        if (weekz != null)
                            builder.put(weekz, (checks.get(key) ? 1:0));
                    }
                }
                // CUT edge  - 시계,반시계 방향 기록
                int val = mVH.spin_cw_acw.getSelectedItemPosition();
                // Writes the position index itself, so 0 means the first entry of whichever list
                // the mode chose.
                if (isAuto) builder.put(MiimoCanPageTable.AutoMode.automode_wire_edge_cut_direction, val);
                else builder.put(MiimoCanPageTable.ManualMode.manual_edge_cut_direction, val);
                // 사용자 Edit Data 기록
                builder.save();
                // CAN message 발송
                MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
            }
        });
        // onClickOk is reported through the button's separate after-listener, not from onSend.
        mVH.btn_ok.setOnAfterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edgeListener != null){
                    edgeListener.onClickOk();
                }
            }
        });
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edgeListener != null){
                    edgeListener.onClickBack();
                }
            }
        });
    }

    /**
     * Compares the label with three localized strings and returns the matching edge-cutting image;
     * a label that matches none yields 0.
     */
    private int getDrawableId(String label) {
        return label.equals(getString(R.string.label_clockwise)) ? R.drawable.img_reference_edge_cutting_cw
                : label.equals(getString(R.string.label_anticlockwise)) ? R.drawable.img_reference_edge_cutting_acw
                : label.equals(getString(R.string.label_mix)) ? R.drawable.img_reference_edge_cutting_mix
                : 0 ;
    }
    private void setCuttingImage(int resid) {
        mVH.img_reference.setImageResource(resid);
    }

    /**
     * Takes effect for the layout only if called before the activity is created; onSend reads
     * mMode again at send time.
     */
    public void setMode(int mode){
        this.mMode = mode;
    }

    /**
     * May be left null, in which case ok and back taps are ignored.
     */
    public void setOnClickEdgeListener(OnClickEdgeListener listener){
        this.edgeListener = listener;
    }
}
