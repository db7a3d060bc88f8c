/*
 * Shows a month calendar limited to the current month and the next two, and lets the user tick
 * days that are sent as MonthlySchedule values. When online, onActivityCreated registers on
 * MiimoBus and posts a status request for every MonthlySchedule page. onMiimoCommunicationEvent
 * then collects the responses in mMiimoCanByteOrder until all pages have arrived, saves them and
 * swaps the wait panel for the calendar. ViewHolder owns the views, the displayed year and month,
 * and a builder that gathers day toggles. send saves that builder and posts it as a 0xd2 request,
 * and the host hears about set and back through OnScheduleMonthSettingListener.
 */
package com.ralvivia.miimonitor.fragment.timer;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CalenderPanel;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManagerForRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentScheduleMonthSetting extends Fragment {
    private ViewHolder mVH;
    private Calendar mCalender;
    private OnScheduleMonthSettingListener scheduleMonthSettingListener;
    @Nullable
    private MiimoCanManagerForRequest mMiimoCanByteOrder;
    private boolean mRegistered;

    public FragmentScheduleMonthSetting() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule_month_setting, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first because the online branch below calls mVH.setVisibilityWait.
        initView();
        // Unregistering depends on whether registration happened here, so they stay
        // paired.
        if (UtilAppli.isOnline(getActivity())) {
            MiimoBus.get().register(this);
            mRegistered = true;
            mMiimoCanByteOrder = new MiimoCanManagerForRequest();
            // The status reads for all MonthlySchedule pages are wrapped by request0xd2 and posted
            // together as one list event.
            ArrayList data = new ArrayList<>();
            data.addAll(MiimoRequest.request0xd2(
                    MiimoCanManager.getCanDataForGetStatus(MiimoCanPageTable.MonthlySchedule.values())));
            MiimoBus.get().post(data);
            // The calendar stays hidden until every requested page has answered.
            mVH.setVisibilityWait(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRegistered)
            MiimoBus.get().unregister(this);
    }

    @SuppressWarnings("ConstantConditions")
    private void initView() {
        // ViewHolder finds its views through the activity rather than the fragment's own view.
        mVH = new ViewHolder(getActivity());
        mCalender = Calendar.getInstance();
        initListener();
        mVH.setCurrentCal(mCalender);
    }

    private void initListener() {
        mVH.btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls the year, so one month back from January gives December of
                // the previous year.
                mCalender.add(Calendar.MONTH, -1);
                mVH.setCurrentCal(mCalender);
            }
        });
        mVH.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalender.add(Calendar.MONTH, +1);
                mVH.setCurrentCal(mCalender);
            }
        });
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scheduleMonthSettingListener != null) {
                    scheduleMonthSettingListener.onClickBack();
                }
            }
        });
        mVH.btn_set.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
            @Override
            public void onSend() {
                mVH.send();
            }
        });
        mVH.btn_set.setOnAfterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scheduleMonthSettingListener != null) {
                    scheduleMonthSettingListener.onClickSet();
                }
            }
        });
    }

    @Subscribe
    public void onMiimoCommunicationEvent(WipCommunicationEvent event) {
        // Null before the online set-up or after loading has finished, so those events are
        // dropped, including their exception case.
        if (mMiimoCanByteOrder == null) return;
        // A communication error during loading shows a timeout toast and closes the hosting
        // activity.
        if (event.mException != null) {
            Toast.makeText(getActivity(), getString(R.string.msg_error_communication_timeout), Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }
        WipDataBasicPacket packet = event.getResponsePacket();
        // Missing packets, packets that do not parse as Res0xd2, and responses without CAN data
        // are skipped, and loading keeps waiting.
        if (packet == null) return;
        MiimoResponse.Res0xd2 res = MiimoResponse.Res0xd2.newInstance(packet.getByteArrayData());
        if (res == null) return;
        if (res.can == null) return;
        mMiimoCanByteOrder.putCanValue(res.can);
        // Only when every MonthlySchedule page has been received is the batch saved, the collector
        // released and the calendar shown.
        if (mMiimoCanByteOrder.checkLoaded(MiimoCanPageTable.MonthlySchedule.values())) {
            mMiimoCanByteOrder.saveCanValue();
            mMiimoCanByteOrder = null;
            mVH.setVisibilityWait(false);
        }
    }

    public void setOnScheduleMonthSettingListener(OnScheduleMonthSettingListener l) {
        scheduleMonthSettingListener = l;
    }

    public interface OnScheduleMonthSettingListener {
        void onClickSet();

        void onClickBack();
    }

    private static class ViewHolder {
        /**
         * With DateFormat.format this gives the full month name in the default locale, such as
         * "March".
         */
        private static final String DATE_FORMAT_FULL_MONTH = "MMMM";

        private Activity act;
        private TextView text_year;
        private TextView text_month_name;
        private ImageButton btn_prev;
        private ImageButton btn_next;
        private Button btn_back;
        private CvButtonEnableD3 btn_set;
        private CalenderPanel calenderPanel;
        private View ll_prev, ll_next;
        private View f_sms_ll_wait;
        /**
         * Valid offsets from the current month are 0, 1 and 2; the same bound limits navigation
         * and filters date clicks.
         */
        private static final int LIMIT_TERM = 3; // 3 months
        /**
         * year and month describe the displayed page, with month 1-based; setVisibilityWait reuses
         * them to redraw.
         */
        private int year;
        private int month;
        /**
         * Created once per ViewHolder, so toggles made across several displayed months build up in
         * the same builder until send.
         */
        private MiimoCanManager.Builder builder;

        public ViewHolder(Activity act) {
            this.act = act;
            text_year = (TextView) act.findViewById(R.id.text_year);
            text_month_name = (TextView) act.findViewById(R.id.text_month_name);
            btn_prev = (ImageButton) act.findViewById(R.id.btn_prev);
            btn_next = (ImageButton) act.findViewById(R.id.btn_next);
            btn_back = (Button) act.findViewById(R.id.btn_back);
            btn_set = (CvButtonEnableD3) act.findViewById(R.id.f_sms_cv_ok);
            calenderPanel = (CalenderPanel) act.findViewById(R.id.calender_panel);
            ll_next = act.findViewById(R.id.f_sms_ll_next);
            ll_prev = act.findViewById(R.id.f_sms_ll_prev);
            f_sms_ll_wait = act.findViewById(R.id.f_sms_ll_wait);
            initListener();
            builder = new MiimoCanManager.Builder();
        }

        private void initListener() {
            calenderPanel.setOnClickDateListener(new CalenderPanel.OnClickDateListener() {
                @Override
                public void onDateClick(int calYear, int calMonth, int day, boolean isCheck) {
                    Calendar temp = Calendar.getInstance(Locale.getDefault());
                    // calMonth is 1-based, hence the minus one for Calendar's zero-based month.
                    temp.set(calYear, calMonth - 1, day);
                    // This makes WEEK_OF_MONTH count Monday-to-Sunday rows, so a day in the first
                    // such row of the month gets week 1; fields are computed on the get calls
                    // below, after this setting.
                    temp.setFirstDayOfWeek(Calendar.MONDAY);
                    int subMonth = getSubMonth(calYear, calMonth);
                    // Days three or more months ahead are ignored and never reach the builder.
                    boolean containsRange = subMonth < LIMIT_TERM;
                    if (containsRange) {
                        // The page number is subMonth + 1: the current month maps to 1, the next
                        // to 2 and the one after to 3.
                        MiimoCanPageTable.MonthlySchedule fld = MiimoCanPageTable.MonthlySchedule.get(
                                subMonth + 1, temp.get(Calendar.WEEK_OF_MONTH), temp.get(Calendar.DAY_OF_WEEK));
                        // A ticked day stores 1 and an unticked day stores 0.
                        builder.put(fld, (isCheck) ? 1 : 0);
                    }
                }
            });
        }

        private void setCurrentCal(Calendar cal) {
            year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, and the +1 gives the 1..12 value that setCalender and
            // getSubMonth expect.
            month = cal.get(Calendar.MONTH) + 1;
            text_year.setText(String.valueOf(year));
            text_month_name.setText(DateFormat.format(DATE_FORMAT_FULL_MONTH, cal));
            calenderPanel.setCalender(year, month);
            int subMonth = getSubMonth(year, month);
            // For example, subMonth 0 hides prev, subMonth 2 hides next (2 + 1 >= 3), and subMonth
            // 1 shows both.
            ll_prev.setVisibility((subMonth == 0) ? View.INVISIBLE : View.VISIBLE);
            ll_next.setVisibility((subMonth + 1 >= LIMIT_TERM) ? View.INVISIBLE : View.VISIBLE);
        }

        /**
         * Turns both dates into month counts (year * 12 + zero-based month) and subtracts them,
         * giving months ahead of today. For example, January of next year seen from November gives
         * (Y+1)*12+0 - (Y*12+10) = 2, and a past month gives a negative value.
         */
        private int getSubMonth(int year2, int month2) {
            Calendar nowTemp = Calendar.getInstance(Locale.getDefault());
            Calendar toTemp = Calendar.getInstance(Locale.getDefault());
            // Day 1 keeps a lenient Calendar from spilling into the next month when the target
            // month is shorter than today's day number.
            toTemp.set(year2, month2 - 1, 1);
            int sub1 = nowTemp.get(Calendar.YEAR) * 12 + nowTemp.get(Calendar.MONTH);
            int sub2 = toTemp.get(Calendar.YEAR) * 12 + toTemp.get(Calendar.MONTH);
            int ret = sub2 - sub1;
            return ret;
        }

        private int getDifferenceMonth(int year, int month) {
            int ret = 0;
            Calendar today = Calendar.getInstance();
            Date nowDate = today.getTime();
            today.setTime(nowDate);
            today.set(Calendar.DAY_OF_MONTH, 1);
            Calendar toCal = Calendar.getInstance();
            toCal.set(Calendar.YEAR, year);
            toCal.set(Calendar.MONTH, month - 1);
            toCal.set(Calendar.DAY_OF_MONTH, 1);
            boolean isAfter = today.before(toCal);
            if (isAfter) {
                while (today.before(toCal)) {
                    today.add(Calendar.MONTH, 1);
                    ret--;
                }
            } else {
                ret--;
                while (!today.before(toCal)) {
                    today.add(Calendar.MONTH, -1);
                    ret++;
                }
            }
            return Math.abs(ret);
        }

        public void send() {
            // The request is created from the same builder right after save, so both use the day
            // values gathered so far.
            builder.save();
            MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
        }

        public void setVisibilityWait(boolean visibilityWait) {
            f_sms_ll_wait.setVisibility((visibilityWait) ? View.VISIBLE : View.GONE);
            calenderPanel.setVisibility((visibilityWait) ? View.GONE : View.VISIBLE);
            // Once loading ends, the panel reloads its data and redraws the month held in year and
            // month.
            if (!visibilityWait) {
                calenderPanel.setData();
                calenderPanel.setCalender(year, month);
            }
        }
    }
}
