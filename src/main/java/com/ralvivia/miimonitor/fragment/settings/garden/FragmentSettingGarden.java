/*
 * Garden settings menu with docking direction, boundary wire, garden size and back buttons. Each
 * click is only forwarded to the host through OnSettingGardenListener, and nothing is sent to the
 * device from here. onCreateView stores the activity, and onActivityCreated then builds the
 * ViewHolder and attaches the click handlers. Clicks made while no listener is set do nothing.
 */
package com.ralvivia.miimonitor.fragment.settings.garden;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;

public class FragmentSettingGarden extends Fragment {
    private GlobalContainer mGcontainer;
    private Activity mParent;
    ViewHolder mVH;
    private OnSettingGardenListener gardenListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept here because initView, which runs later from onActivityCreated,
        // reads the application object through it.
        mParent = getActivity();
        return inflater.inflate(R.layout.fragment_setting_garden, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        // This cast throws ClassCastException unless the app's Application class is a
        // GlobalContainer.
        mGcontainer = (GlobalContainer) mParent.getApplication();

        mVH = new ViewHolder();
        // The buttons are found through the activity, so their ids must be present in the
        // activity's view hierarchy by the time onActivityCreated runs.
        mVH.btn_docking = (Button) getActivity().findViewById(R.id.btn_docking_direction);
        mVH.btn_boundary_wire = (Button) getActivity().findViewById(R.id.btn_boundary_wire_length);
        mVH.btn_garden_size = (Button) getActivity().findViewById(R.id.btn_garden_size);
        mVH.btn_back = (Button) getActivity().findViewById(R.id.btn_back);

        initListener();
    }

    private void initListener() {
        // Each handler checks for a null listener on every click, so a listener set after the view
        // was built is still picked up.
        mVH.btn_docking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gardenListener != null)
                    gardenListener.onClickDocking();
            }
        });
        mVH.btn_boundary_wire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gardenListener != null)
                    gardenListener.onClickBoundaryWire();
            }
        });
        mVH.btn_garden_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gardenListener != null)
                    gardenListener.onClickGardenSize();
            }
        });

        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gardenListener != null)
                    gardenListener.onClickBack();
            }
        });
    }

    /**
     * A non-static inner class whose fields are filled directly by initView.
     */
    private class ViewHolder {
        private Button btn_docking;
        private Button btn_boundary_wire;
        private Button btn_garden_size;
        private Button btn_back;
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    public void setOnSettingGardenListener(OnSettingGardenListener listener) {
        this.gardenListener = listener;
    }

    public interface OnSettingGardenListener {
        void onClickDocking();

        void onClickBoundaryWire();

        void onClickGardenSize();

        void onClickBack();
    }
}
