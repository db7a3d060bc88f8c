/*
 * Shows a menu of three buttons and passes each tap to one optional listener that the host sets
 * through setOnSettingHomingListener. The activity is captured in onCreateView and used in
 * onActivityCreated to find the buttons and attach the click handlers. While no listener is set,
 * taps are dropped.
 */
package com.ralvivia.miimonitor.fragment.settings.homing;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;

/**
 * Homing Setting
 */
public class FragmentSettingHoming extends Fragment {

    private Activity mParent;
    private GlobalContainer mGcontainer;

    ViewHolder mVH;

    private class ViewHolder {
        private Button
                // Capacity Return Setup
                btn_capacity,
                // Passage Width Setup
                btn_passage,
                // Scroll Back
                btn_back;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initView reads mParent, so this assignment must happen before onActivityCreated, which
        // the fragment lifecycle guarantees.
        mParent = getActivity();
        View view = inflater.inflate(R.layout.fragment_setting_homing, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Buttons are looked up through the activity, so each id resolves to the first matching
        // view anywhere in the activity's hierarchy, not only in this fragment's layout.
        initView();
    }

    private void initView() {
        mGcontainer = ((GlobalContainer) mParent.getApplication());

        mVH = new ViewHolder();

        mVH.btn_capacity = (Button) getActivity().findViewById(R.id.btn_capacity);
        mVH.btn_passage = (Button) getActivity().findViewById(R.id.btn_passage);
        mVH.btn_back = (Button) getActivity().findViewById(R.id.btn_back);

        initListener();
    }

    private void initListener() {

        mVH.btn_capacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each handler checks for null, so a tap made before the host registers a listener
                // does nothing.
                if (settingHomingListener != null)
                    settingHomingListener.onClickCapacity();
            }
        });

        mVH.btn_passage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settingHomingListener != null)
                    settingHomingListener.onClickPassage();
            }
        });

        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingHomingListener != null)
                    settingHomingListener.onClickBack();
            }
        });
    }

    /**
     * Only one listener is held; a second call to the setter replaces the first.
     */
    private OnSettingHomingListener settingHomingListener;

    public void setOnSettingHomingListener(OnSettingHomingListener listener) {
        settingHomingListener = listener;
    }

    /**
     * Host callbacks, one for each menu button; the fragment itself does no navigation.
     */
    public interface OnSettingHomingListener {
        void onClickCapacity();

        void onClickPassage();

        void onClickBack();
    }
}
