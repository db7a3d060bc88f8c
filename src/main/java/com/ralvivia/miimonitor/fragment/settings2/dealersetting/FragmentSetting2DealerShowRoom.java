/*
 * Edits showroom demo mode on the device: the on/off switch, daily start and stop times, the
 * weekdays and the speed settings. On creation every control is loaded from the current
 * MiimoCanPageTable values. While the switch is off, each leaf view inside the content layout is
 * disabled. When the user presses start, the send callback merges all the controls into one
 * MiimoCanManager packet, saves it and posts it as a 0xd2 request on MiimoBus. A separate
 * after-listener on the same button and the back button report to the host through
 * OnClickShowRoomListener.
 */
package com.ralvivia.miimonitor.fragment.settings2.dealersetting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.customviews.CvSwitch;
import com.ralvivia.miimonitor.customviews.CvWeeklySelect;
import com.ralvivia.miimonitor.customviews.setting.dealersetting.CvDealerSettingSpeed;
import com.ralvivia.miimonitor.customviews.timer.CvBtnTimer;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

import java.util.HashMap;

public class FragmentSetting2DealerShowRoom extends Fragment{

    private OnClickShowRoomListener showRoomListener;
    private ViewHolder mVH;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting2_dealer_showroom, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
    }

    private void initView() {
        mVH = new ViewHolder(getActivity());
        // Runs before initListener; it only loads values, and the switch listener it may trigger
        // is already registered in the ViewHolder constructor.
        mVH.setData();
        initListener();
    }
    private void initListener() {
        mVH.btn_start.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
            @Override
            public void onSend() {
                final MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                // With isShowRoom true, the switch on gives demo_mode_showroom=1,
                // demo_mode_without_bound=0, demo_timer_set=1 and demo_mode_auto=1. With the
                // switch off it gives demo_mode_showroom=0, and demo_timer_set=0 only if
                // without-bound mode is already 0; otherwise the timer flag is left out of the
                // packet.
                builder.putAll(UtilDemoMode.get(true, mVH.sw_show_room.isChecked()));
                // Hours and minutes go out as four separate signals, read from the timer buttons'
                // current values, whether or not the content is enabled.
                builder.put(MiimoCanPageTable.DealerSetting.demo_start_hour, mVH.btn_start_timer.getHour());
                builder.put(MiimoCanPageTable.DealerSetting.demo_start_min, mVH.btn_start_timer.getMinute());
                builder.put(MiimoCanPageTable.DealerSetting.demo_end_hour, mVH.btn_stop_timer.getHour());
                builder.put(MiimoCanPageTable.DealerSetting.demo_end_min, mVH.btn_stop_timer.getMinute());
                // The weekday checks are turned into per-day DealerSetting signals, and each entry
                // is copied into the builder one at a time.
                final HashMap<MiimoCanPageTable.DealerSetting, Integer> map = MiimoCanPageTable.DealerSetting.convertWeeklyChecks(mVH.cvWeekSelect.getChecks());
                for (final MiimoCanPageTable.DealerSetting dealerSetting : map.keySet()) {
                    builder.put(dealerSetting, map.get(dealerSetting));
                }
                // Speed signals from the custom speed view are merged last, after the mode, time
                // and weekday values.
                builder.putAll(mVH.cvSpeed.getPacket());
                builder.save();
                MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
            }
        });
        // The host learns that the user pressed start through this after-listener, which is
        // separate from the onSend callback that sends the packet.
        mVH.btn_start.setOnAfterListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (showRoomListener != null) showRoomListener.onClickStart();
            }
        });

        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (showRoomListener != null) showRoomListener.onClickBack();
            }
        });
    }

    public void setOnClickShowRoomListener(final OnClickShowRoomListener listener){
        this.showRoomListener = listener;
    }

    private static class ViewHolder {
        /**
         * Used in the constructor only, to look up the dialog title strings.
         */
        private Context mContext;

        private CvSwitch sw_show_room;
        private CvBtnTimer btn_start_timer, btn_stop_timer;
        private CvButtonEnableD3 btn_start;
        private Button btn_back;
        private CvWeeklySelect cvWeekSelect;
        private CvDealerSettingSpeed cvSpeed;
        /**
         * Holds the controls that are disabled together while showroom mode is off.
         */
        private LinearLayout llContent;

        public ViewHolder(final Activity activity) {
            mContext = activity;

            sw_show_room = activity.findViewById(R.id.check_show_room);
            btn_start_timer = activity.findViewById(R.id.f_s2ds_btn_start_timer);
            btn_stop_timer = activity.findViewById(R.id.f_s2ds_btn_stop_timer);
            btn_start = activity.findViewById(R.id.f_sds_cv_ok);
            btn_back = activity.findViewById(R.id.btn_back);
            cvWeekSelect = activity.findViewById(R.id.customView_week_select);
            cvSpeed = activity.findViewById(R.id.f_s2ds_cv_speed);
            llContent = activity.findViewById(R.id.f_s2ds_ll_content);

            // Registered in the constructor so that it also reacts when setData restores the
            // switch.
            sw_show_room.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                    setShowContent(isChecked);
                }
            });

            // Titles for the time-picker dialogs that the two timer buttons open.
            btn_start_timer.setDialogTitle(mContext.getString(R.string.label_start_timer));
            btn_stop_timer.setDialogTitle(mContext.getString(R.string.label_stop_timer));
        }

        public void setData() {
            // Only a stored value of exactly 1 counts as on; 0 or any other value shows showroom
            // mode off.
            final boolean isChecked = MiimoCanPageTable.Miimo.demo_mode_showroom.val == 1;
            sw_show_room.setChecked(isChecked);
            cvWeekSelect.setChecks(MiimoCanPageTable.DealerSetting.getWeeklyChecks());

            setTimer();
            // Called directly because the change listener need not run when setChecked leaves the
            // state unchanged, and the content could then keep a stale enabled state.
            setShowContent(isChecked);
        }

        private void setShowContent(final boolean checked) {
            setEnabledGroup(llContent, checked);
        }

        // Recursively enables or disables every leaf view inside the group
        private void setEnabledGroup(final ViewGroup viewGroup, final boolean enabled) {
            for(int index=0; index<viewGroup.getChildCount(); index++){
                final View childView = viewGroup.getChildAt(index);
                // Nested groups are recursed into and are not disabled themselves; a custom
                // control that is a ViewGroup therefore keeps its own enabled flag while its
                // children change. An empty group changes nothing.
                if (childView instanceof ViewGroup) {
                    setEnabledGroup((ViewGroup) childView, enabled);
                } else {
                    childView.setEnabled(enabled);
                }
            }
        }

        /**
         * Copies the four stored time values into the timer buttons as they are, with no range
         * check here.
         */
        private void setTimer() {
            final int startH = MiimoCanPageTable.DealerSetting.demo_start_hour.val;
            final int startM = MiimoCanPageTable.DealerSetting.demo_start_min.val;
            final int endH = MiimoCanPageTable.DealerSetting.demo_end_hour.val;
            final int endM = MiimoCanPageTable.DealerSetting.demo_end_min.val;

            btn_start_timer.setTime(startH, startM);
            btn_stop_timer.setTime(endH, endM);
        }
    }

    /**
     * Implemented by the host to continue after a send or to leave this screen.
     */
    public interface OnClickShowRoomListener {
        void onClickStart();
        void onClickBack();
    }
}
