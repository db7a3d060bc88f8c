/*
 * Shows the auto or manual mode settings menu and forwards button taps to a listener the host
 * supplies. The host calls setMode and setOnSettingModeListener. Once the activity is created,
 * initView reads mMode a single time to pick the title, and in manual mode it hides the
 * start-points button, the narrow-passage button and the f_sem_cv_func view. One shared click
 * listener routes six buttons by view id and passes mMode to the four callbacks that take a mode,
 * while back has its own listener.
 */
package com.ralvivia.miimonitor.fragment.settings.automanual;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;

public class FragmentSettingMode extends Fragment {

    /**
     * Callbacks for the host; the four that take an int receive the fragment's current mMode, so
     * the host can open the matching sub-screen for auto or manual.
     */
    public interface OnSettingModeListener {
        void onClickMowingStartPoints();
        void onClickMowingPattern(int mode);
        void onClickWireOverrap(int mode);
        void onClickEdgeCutting(int mode);
        void onClickSpiralCutting(int mode);
        void onClickNarrowPassage();
        void onClickBack();
    }

    /**
     * Any value other than 0 counts as manual, because the only check compares against 0.
     */
    private int mMode = 0;   // 0 - auto, 1 - manual
    private Activity mParent;
    private GlobalContainer mGcontainer;

    ViewHolder mVH;

    private OnSettingModeListener settingModeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the hosting activity so initView can reach the application object later.
        mParent = getActivity();

        return inflater.inflate(R.layout.fragment_setting_mode, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity rather than the inflated root, so setup waits
        // until the activity is created and the layout is attached.
        initView();
    }

    private void initView(){
        // The cast assumes the app's Application subclass is GlobalContainer; any other class
        // throws ClassCastException.
        mGcontainer = (GlobalContainer) mParent.getApplication();

        mVH = new ViewHolder();

        mVH.text_title = (TextView) getActivity().findViewById(R.id.text_title);
        mVH.btn_mowing_startPoints = (Button) getActivity().findViewById(R.id.btn_mowing_start_points);
        mVH.btn_mowing_pattern = (Button) getActivity().findViewById(R.id.btn_mowing_pattern);
        mVH.btn_wire_overrap = (Button) getActivity().findViewById(R.id.btn_wire_overrap);
        mVH.btn_edge_cutting = (Button) getActivity().findViewById(R.id.btn_edge_cutting);
        mVH.btn_spiral_cutting = (Button) getActivity().findViewById(R.id.btn_spiral_cutting);
        mVH.btn_narrow_passage = (Button) getActivity().findViewById(R.id.btn_narrow_passage);
        mVH.btn_back = (Button) getActivity().findViewById(R.id.btn_back);

        // mMode is read here once, so calling setMode after this point does not change the title
        // or the hidden buttons.
        boolean isAutoMode = mMode == 0;
        mVH.text_title.setText(getString(isAutoMode?R.string.label_auto_mode:R.string.label_manual_mode));
        mVH.btn_mowing_startPoints.setVisibility(isAutoMode?View.VISIBLE:View.GONE);
        mVH.btn_narrow_passage.setVisibility(isAutoMode?View.VISIBLE:View.GONE);
        // In manual mode these views are set to GONE, so they also take no layout space.
        getActivity().findViewById(R.id.f_sem_cv_func).setVisibility(isAutoMode?View.VISIBLE:View.GONE);

        initListener();
    }
    private void initListener(){
        mVH.btn_mowing_startPoints.setOnClickListener(mClickModeListener);
        mVH.btn_mowing_pattern.setOnClickListener(mClickModeListener);
        mVH.btn_wire_overrap.setOnClickListener(mClickModeListener);
        mVH.btn_edge_cutting.setOnClickListener(mClickModeListener);
        mVH.btn_spiral_cutting.setOnClickListener(mClickModeListener);
        mVH.btn_narrow_passage.setOnClickListener(mClickModeListener);
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingModeListener != null){
                    settingModeListener.onClickBack();
                }
            }
        });
    }
    /**
     * Shared by six buttons and dispatched on view id; an id outside the six cases is ignored, and
     * each callback is skipped while no listener is set.
     */
    private View.OnClickListener mClickModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_mowing_start_points:
                    if(settingModeListener != null){
                        settingModeListener.onClickMowingStartPoints();
                    }
                    break;
                case R.id.btn_mowing_pattern:
                    if(settingModeListener != null){
                        settingModeListener.onClickMowingPattern(mMode);
                    }
                    break;
                case R.id.btn_wire_overrap:
                    if(settingModeListener != null){
                        settingModeListener.onClickWireOverrap(mMode);
                    }
                    break;

                case R.id.btn_edge_cutting:
                    if(settingModeListener != null){
                        settingModeListener.onClickEdgeCutting(mMode);
                    }
                    break;
                case R.id.btn_spiral_cutting:
                    if(settingModeListener != null){
                        settingModeListener.onClickSpiralCutting(mMode);
                    }
                    break;
                case R.id.btn_narrow_passage:
                    if(settingModeListener != null){
                        settingModeListener.onClickNarrowPassage();
                    }
                    break;
            }
        }
    };

    /**
     * Caches the looked-up views so initListener reuses them without searching again.
     */
    private class ViewHolder{
        private TextView text_title;
        private Button btn_mowing_startPoints;
        private Button btn_mowing_pattern;
        private Button btn_wire_overrap;
        private Button btn_edge_cutting;
        private Button btn_spiral_cutting;
        private Button btn_narrow_passage;

        private Button btn_back;
    }

    /**
     * Must be called before onActivityCreated to affect the layout, because initView reads mMode
     * only then; the click callbacks read the latest value at tap time.
     */
    public void setMode(int mode){
        this.mMode = mode;
    }
    /**
     * May be null, since every forwarding site checks for null before calling.
     */
    public void setOnSettingModeListener(OnSettingModeListener listener) {
        this.settingModeListener = listener;
    }
}
