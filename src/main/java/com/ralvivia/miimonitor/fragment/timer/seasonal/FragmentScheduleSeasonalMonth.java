/*
 * Shows the seasonal month settings for a seasonal area handed over in the fragment arguments, and
 * sends them to the device. The ViewHolder is created with the fragment, but its views are bound
 * only in init, which onActivityCreated calls. The arguments decide the state of the OK button and
 * whether any data is loaded. On send, the month view fills a fresh MiimoCanManager.Builder, which
 * is saved and posted on MiimoBus as a request0xd2; this happens only when an area is present. OK
 * and Back are forwarded to the listener.
 */
package com.ralvivia.miimonitor.fragment.timer.seasonal;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.customviews.timer.seasonal.CvSeasonalTimerMonths;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

public class FragmentScheduleSeasonalMonth extends Fragment {
    public interface OnTimerSeasonalMonthListener {
        void onClickOk();
        void onClickBack();
    }

    /**
     * No-op default, so the click handlers work before a listener is set.
     */
    @NonNull
    private OnTimerSeasonalMonthListener timerSeasonalMonthListener = new OnTimerSeasonalMonthListener() {
        @Override
        public void onClickOk() {

        }
        @Override
        public void onClickBack() {

        }
    };
    /**
     * Built eagerly, but its view fields stay null until init runs from onActivityCreated.
     */
    private ViewHolder mVH = new ViewHolder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_seasonal_month, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mVH.init(getActivity());
    }

    public void setOnTimerSeasonalMonthListener(OnTimerSeasonalMonthListener l) {
        this.timerSeasonalMonthListener = l;
    }


    private class ViewHolder {
        private CvSeasonalTimerMonths cvSeasonalTimerMonths;
        private Button btn_back;
        private CvButtonEnableD3 btn_ok;
        /**
         * Read from the arguments under FragmentScheduleSeasonalRegion's class name; it stays null
         * when there are no arguments or the key is absent.
         */
        @Nullable
        private MiimoCanPageTable.Seasonal.SeasonalArea mSeasonalArea;

        public ViewHolder() { }

        public void init(Activity activity) {
            cvSeasonalTimerMonths = (CvSeasonalTimerMonths) activity.findViewById(R.id.f_ssm_cv_seasonal_timer_months);
            btn_back = (Button) activity.findViewById(R.id.btn_back);
            btn_ok = (CvButtonEnableD3) activity.findViewById(R.id.f_ssm_cv_ok);


            Bundle args = getArguments();
            // Example: arguments holding CUSTOM mark the button as not normal and load the months
            // for CUSTOM. Arguments without the key also mark it as not normal, but leave the area
            // null, so the button text becomes label_next.
            if (args != null) {
                mSeasonalArea = (MiimoCanPageTable.Seasonal.SeasonalArea) args.getSerializable(FragmentScheduleSeasonalRegion.class.getName());
                btn_ok.setIsNormalButton(false);
            } else {
                btn_ok.setIsNormalButton(true);
            }

            if (mSeasonalArea != null) {
                cvSeasonalTimerMonths.setData(mSeasonalArea);
            } else {
                btn_ok.setText(getString(R.string.label_next));
            }

            initListener();
        }

        private void initListener() {
            btn_ok.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
                @Override
                public void onSend() {
                    // With no area, the send step posts nothing.
                    if (mSeasonalArea != null) {
                        MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                        cvSeasonalTimerMonths.putBuilder(builder);
                        builder.save();
                        MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
                    }
                }
            });
            btn_ok.setOnAfterListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    timerSeasonalMonthListener.onClickOk();
                }
            });
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timerSeasonalMonthListener.onClickBack();
                }
            });
        }
    }

}
