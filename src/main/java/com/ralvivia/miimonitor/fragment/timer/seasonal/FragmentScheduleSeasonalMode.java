/*
 * Shows the seasonal-mode selector and reports the user's choice to a listener that arrives inside
 * the fragment arguments. onCreateView reads that listener from the arguments. onActivityCreated
 * then wires the views, which it looks up through the activity. When Next is pressed, the button
 * checks that a mode is chosen. It then saves the builder made by the mode view and posts it on
 * MiimoBus through MiimoRequest.request0xd2. Finally it calls onClickNext, passing the custom
 * seasonal area only in MANUAL mode; the key it uses is the one that FragmentScheduleSeasonalMonth
 * reads.
 */
package com.ralvivia.miimonitor.fragment.timer.seasonal;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.customviews.timer.seasonal.CvSeasonalTimerMode;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

import java.io.Serializable;

public class FragmentScheduleSeasonalMode extends Fragment {
    /**
     * Key under which createBundle stores the listener and onCreateView looks it up again.
     */
    public static final String EXTRA_LISTENER = "EXTRA_LISTENER";

    /**
     * Extends Serializable so that an instance can be put into the argument Bundle with
     * putSerializable; anything the implementation holds must therefore be serializable as well.
     */
    public interface OnEventListener extends Serializable {
        void onClickBack();
        void onClickNext(Bundle args);
    }

    /**
     * No-op default, so the button handlers can call the listener without a null check when the
     * arguments carry none.
     */
    @NonNull
    protected OnEventListener onEventListener = new OnEventListener() {
        @Override
        public void onClickBack() {

        }

        @Override
        public void onClickNext(Bundle args) {

        }
    };

    /**
     * Builds the arguments for this fragment; the result should be given to setArguments before
     * the fragment is shown, because onCreateView reads it from there.
     */
    public static Bundle createBundle(@NonNull OnEventListener listener) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_LISTENER, listener);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_seasonal_mode, container, false);

        Bundle args = getArguments();
        // If the arguments are missing, lack the key, or hold some other type, the no-op default
        // stays in place.
        if (args != null && args.containsKey(EXTRA_LISTENER)) {
            Serializable listener = args.getSerializable(EXTRA_LISTENER);

            if (listener instanceof OnEventListener) {
                this.onEventListener = (OnEventListener) listener;
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The holder is not kept in a field; the click listeners it registers keep it reachable.
        // It has to run after the activity is created, because it finds its views through the
        // activity.
        new ViewHolder();
    }


    private class ViewHolder {
        private CvSeasonalTimerMode cvMode;
        private Button btn_back;
        private CvButtonEnableD3 btn_next;

        public ViewHolder() {
            Activity act = getActivity();
            cvMode = (CvSeasonalTimerMode) act.findViewById(R.id.f_ssr_cv_seasonal_mode);
            btn_back = (Button) act.findViewById(R.id.btn_back);
            btn_next = (CvButtonEnableD3) act.findViewById(R.id.btn_next);
            initListener();
        }

        private void initListener() {
            btn_next.setOnClickListenerBefore(new CvButtonEnableD3.OnClickListenerBefore() {
                @Override
                public boolean isBeforeCheck() {
                    // Returns false while no mode is picked. It also switches the button's normal
                    // flag on each check: MANUAL gives true, and any other mode gives false.
                    MiimoCanPageTable.Seasonal.SeasonMode mode = cvMode.getMode();
                    btn_next.setIsNormalButton(mode == MiimoCanPageTable.Seasonal.SeasonMode.MANUAL);
                    return mode != null;
                }
            });
            btn_next.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
                @Override
                public void onSend() {
                    MiimoCanManager.Builder builder = cvMode.createBuilder();

                    // If the mode view yields no builder, nothing is saved or posted.
                    if (builder != null) {
                        builder.save();
                        MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
                    }
                }
            });
            btn_next.setOnAfterListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = null;

                    // Example: in MANUAL mode, the Bundle carries SeasonalArea.CUSTOM under
                    // FragmentScheduleSeasonalRegion's class name. For any other mode, onClickNext
                    // receives null.
                    if (cvMode.getMode() == MiimoCanPageTable.Seasonal.SeasonMode.MANUAL) {
                        args = new Bundle();
                        args.putSerializable(FragmentScheduleSeasonalRegion.class.getName(), MiimoCanPageTable.Seasonal.SeasonalArea.CUSTOM);
                    }
                    onEventListener.onClickNext(args);
                }
            });

            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEventListener.onClickBack();
                }
            });
        }
    }

}
