/*
 * Lets the user set mowing start points in a custom view and hands the result to the host. While
 * resumed, it listens on CustomViewBus for the view's Hundred event and enables the next button
 * only when is100 is true. Next does nothing while the view reports empty; otherwise the view's
 * builder goes to onClickNext, and back goes to onClickBack.
 */
package com.ralvivia.miimonitor.fragment.settings.automanual;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.setting.automode.CvAutoModeMowingStartPoint;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.squareup.otto.Subscribe;

public class FragmentSettingModeMowingStaPoint extends Fragment {

    public interface OnClickMowingListener {
        void onClickNext(MiimoCanManager.Builder builder);

        void onClickBack();
    }

    private OnClickMowingListener mowingListener;

    public void setOnClickMowingListener(OnClickMowingListener listener) {
        this.mowingListener = listener;
    }

    /**
     * This is assigned in onActivityCreated, before onResume registers for events, so onCvEvent
     * finds it set.
     */
    ViewHolder mVH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_mode_mowing_sta_point, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomViewBus.get().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CustomViewBus.get().unregister(this);
    }

    private void initView() {
        mVH = new ViewHolder(getActivity());
        initListener();
    }

    private void initListener() {
        mVH.btn_next.setOnAfterListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVH.cvAmmsp.isEmpty()) {
                    return;
                }
                // The builder is neither saved nor sent here; the listener receives it as is.
                MiimoCanManager.Builder builder = mVH.cvAmmsp.createBuilder();
                if (mowingListener != null) {
                    mowingListener.onClickNext(builder);
                }
            }
        });

        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mowingListener != null) {
                    mowingListener.onClickBack();
                }
            }
        });
    }

    @Subscribe
    public void onCvEvent(CvAutoModeMowingStartPoint.OnEvent.Hundred event) {
        mVH.btn_next.setEnabled(event.is100);
    }

    private static class ViewHolder {
        private CvAutoModeMowingStartPoint cvAmmsp;
        private Button btn_back;
        private CvButtonEnableD3 btn_next;

        /**
         * The views are found through the activity, and the next button is configured once before
         * any listener is attached.
         */
        public ViewHolder(Activity activity) {
            btn_back = (Button) activity.findViewById(R.id.btn_back);
            btn_next = (CvButtonEnableD3) activity.findViewById(R.id.f_smmsp_cv_ok);
            cvAmmsp = (CvAutoModeMowingStartPoint) activity.findViewById(R.id.f_smmsp_cvammsp);
            btn_next.setEnableSuccessMessage(false);
            btn_next.setIsNormalButton(true);
        }

    }

}
