/*
 * Shows the garden step where the mowing start point is set. It listens on CustomViewBus only
 * while resumed. A Hundred event from the CvAutoModeMowingStartPoint view turns the Next button on
 * or off. Next does nothing while that view reports isEmpty; otherwise it makes the view send its
 * data and calls onClickNext. Back only calls onClickBack. Unlike the other steps, this one sets
 * no step image.
 */
package com.ralvivia.miimonitor.fragment.wizard.garden;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.setting.automode.CvAutoModeMowingStartPoint;
import com.squareup.otto.Subscribe;

public class FragmentWizardGardenMowing extends Fragment {
    
    private ViewHolder mVH;
    private OnClickMowingListener mowingListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizerd_garden_mowing, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration in onResume is paired with unregistration in onPause, so events posted
        // while the fragment is paused are not delivered here.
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
    
    private void initListener(){
        mVH.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard applies even when the button is enabled, so an empty start point
                // never reaches send or the listener.
                if (mVH.cvAmmsp.isEmpty()) {
                    return;
                }
                mVH.cvAmmsp.send();
                if (mowingListener != null) {
                    mowingListener.onClickNext();
                }
            }
        });
        
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mowingListener != null) {
                    mowingListener.onClickBack();
                }
            }
        });

    }
    
    /**
     * Otto finds this handler by its annotation and parameter type. mVH is built in
     * onActivityCreated, which comes before onResume, so it is set before the first event can
     * arrive.
     */
    @Subscribe
    public void onCvEvent(CvAutoModeMowingStartPoint.OnEvent.Hundred event) {
        // is100 true enables Next, false disables it; the button keeps its layout state until the
        // first event.
        mVH.btn_next.setEnabled(event.is100);
    }

    public void setOnClickMowingListener(OnClickMowingListener mowingListener) {
        this.mowingListener = mowingListener;
    }

    private static class ViewHolder {
        private Button btn_back;
        private Button btn_next;
        private CvAutoModeMowingStartPoint cvAmmsp;

        public ViewHolder(Activity activity) {
            btn_back = (Button) activity.findViewById(R.id.btn_back);
            btn_next = (Button) activity.findViewById(R.id.btn_next);
            cvAmmsp = (CvAutoModeMowingStartPoint) activity.findViewById(R.id.f_wgm_cvammsp);
        }
    }

    public interface OnClickMowingListener {
        public void onClickNext();

        public void onClickBack();
    }
}
