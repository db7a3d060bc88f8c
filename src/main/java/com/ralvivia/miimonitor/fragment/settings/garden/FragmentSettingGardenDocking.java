/*
 * Edits the docking station direction. The OK button's send callback hands the write to the
 * direction view, and its after callback, like back, tells the host through
 * OnClickDockingListener. The views are looked up through the activity once onActivityCreated
 * runs, and the host clicks are ignored while no listener is set.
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
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.customviews.setting.garden.CvGardenStationDirection;

public class FragmentSettingGardenDocking extends Fragment {

    private ViewHolder mVH;

    private OnClickDockingListener dockingListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_garden_docking, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView finds views through the activity, so it runs here, once the fragment's layout
        // has been inflated.
        initView();
    }

    private void initView() {
        mVH = new ViewHolder(getActivity());

        initListener();
    }

    private void initListener() {
        // The direction view does the actual sending. This callback only passes the request on to
        // it.
        mVH.btn_ok.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
            @Override
            public void onSend() {
                mVH.cvStation.send();
            }
        });

        mVH.btn_ok.setOnAfterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check means OK still sends the direction even when no host listener is
                // set.
                if (dockingListener != null)
                    dockingListener.onClickOk();
            }
        });

        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dockingListener != null)
                    dockingListener.onClickBack();
            }
        });
    }

    /**
     * Static, so it holds no reference to the fragment. It takes its three views from the given
     * activity.
     */
    private static class ViewHolder {
        private CvGardenStationDirection cvStation;
        private CvButtonEnableD3 btn_ok;
        private Button btn_back;

        public ViewHolder(Activity activity) {
            btn_ok = (CvButtonEnableD3) activity.findViewById(R.id.f_sgd_cv_ok);
            btn_back = (Button) activity.findViewById(R.id.btn_back);
            cvStation = (CvGardenStationDirection) activity.findViewById(R.id.fsgd_cv_station);
        }
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    public void setOnClickDockingListener(OnClickDockingListener listener) {
        dockingListener = listener;
    }

    public interface OnClickDockingListener {
        void onClickOk();

        void onClickBack();
    }
}
