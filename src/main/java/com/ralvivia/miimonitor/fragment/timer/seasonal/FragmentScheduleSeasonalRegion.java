/*
 * Shows a seasonal region picker and passes the chosen region on to a listener. On Next, the area
 * returned by the region view is placed in a new Bundle, keyed by this class's name;
 * FragmentScheduleSeasonalMonth reads that same key. Back is forwarded unchanged. Both handlers do
 * nothing while no listener has been set.
 */
package com.ralvivia.miimonitor.fragment.timer.seasonal;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.timer.seasonal.CvSeasonalTimerRegion;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

public class FragmentScheduleSeasonalRegion extends Fragment {
    public interface OnTimerSeasonalRegionListener {
        void onClickNext(Bundle args);
        void onClickBack();
    }
    /**
     * Null until setOnTimerSeasonalRegionListener is called; clicks are ignored while it is null.
     */
    private OnTimerSeasonalRegionListener timerSeasonalRegionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_seasonal_region, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity, so wiring waits until the activity exists; the
        // holder lives on only through its listeners.
        new ViewHolder();
    }

    public void setOnTimerSeasonalRegionListener(OnTimerSeasonalRegionListener timerSeasonalRegionListener) {
        this.timerSeasonalRegionListener = timerSeasonalRegionListener;
    }


    private class ViewHolder {
        private CvSeasonalTimerRegion cvRegion;
        private Button btn_back;
        private Button btn_next;

        public ViewHolder() {
            Activity act = getActivity();
            cvRegion = (CvSeasonalTimerRegion) act.findViewById(R.id.f_ssr_cv_seasonal_region);
            btn_back = (Button) act.findViewById(R.id.btn_back);
            btn_next = (Button) act.findViewById(R.id.btn_next);
            initListener();
        }

        private void initListener() {
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timerSeasonalRegionListener != null) {
                        // The area is read at click time, so it reflects the current selection in
                        // the region view.
                        MiimoCanPageTable.Seasonal.SeasonalArea region = cvRegion.getSeasonalArea();
                        Bundle args = new Bundle();
                        args.putSerializable(FragmentScheduleSeasonalRegion.class.getName(), region);
                        timerSeasonalRegionListener.onClickNext(args);
                    }
                }
            });
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timerSeasonalRegionListener != null) {
                        timerSeasonalRegionListener.onClickBack();
                    }
                }
            });
        }
    }
}
