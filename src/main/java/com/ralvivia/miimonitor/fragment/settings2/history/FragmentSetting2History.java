/*
 * Shows the mower's fault history as list rows built in code. When the activity is ready and the
 * app is online, the fragment registers on MiimoBus, starts a FaultHistoryManager reading and
 * shows a wait dialog. Every WipCommunicationEvent is passed to that manager until its OnFinish
 * arrives; OnFinish closes the dialog and fills the list. A communication error ends the reading
 * with an error dialog and an empty list. The OK and Back buttons only call the listener set from
 * outside, and onDestroy drops the reading and unregisters.
 */
package com.ralvivia.miimonitor.fragment.settings2.history;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.setting.history.CvHistoryListItem;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

/**
 * 履歴
 * <p>
 * Fault history of the mower: number, time and fault code of each recorded fault. Read from the
 * mower when the screen opens (online only); offline the list stays empty.
 */
public class FragmentSetting2History extends Fragment {

    /**
     * Height of one row of the list.
     */
    private static final int ROW_HEIGHT_DP = 40;

    private ViewHolder mVH;
    /**
     * Starts as a listener that does nothing, so the OK and Back buttons can be pressed before
     * setOnClickHistoryListener is called, with no null check.
     */
    @NonNull
    private OnClickHistoryListener historyListener = new OnClickHistoryListener() {
        @Override
        public void onClickOk() {

        }

        @Override
        public void onClickBack() {

        }
    };
    /**
     * Non-null only while the history is being read.
     */
    @Nullable
    private FaultHistoryManager mFaultHistoryManager;
    /**
     * Keeps MiimoBus register and unregister paired. onActivityCreated can run again on the same
     * instance, but onDestroy runs once.
     */
    private boolean isRegistered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting2_history, container, false);
        // Built here, before onActivityCreated, which may call setList on it at once when offline.
        mVH = new ViewHolder(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Offline there is no mower to ask, so nothing is registered and the list is shown empty
        // at once.
        if (UtilAppli.isOnline(getActivity())) {
            if (!isRegistered) {
                isRegistered = true;
                MiimoBus.get().register(this);
            }
            // A new manager for each start, so pages of an earlier reading are not mixed in. The
            // non-null field is also what lets onEvent and onFaultHistory act.
            mFaultHistoryManager = new FaultHistoryManager();
            mFaultHistoryManager.requestGather();
            // Closed in onFaultHistory on success, or in onEvent on a communication error.
            UtilDialog.showWaitDialog(getActivity(), null, getString(R.string.msg_loading_data));
        } else {
            mVH.setList(new HashMap<Integer, FaultHistoryManager.FaultInfo>());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before unregistering, so any event still delivered in between does nothing.
        mFaultHistoryManager = null;
        if (isRegistered) {
            isRegistered = false;
            MiimoBus.get().unregister(this);
        }
    }

    public void setOnClickHistoryListener(OnClickHistoryListener listener) {
        // The buttons call whatever listener is held at click time, so it can be set after the
        // view is built.
        historyListener = listener;
    }

    public interface OnClickHistoryListener {
        void onClickOk();

        void onClickBack();
    }

    @Subscribe
    public void onEvent(WipCommunicationEvent event) {
        // No reading is running: its end or an error has already been handled.
        if (mFaultHistoryManager == null) return;

        if (event.getResult() == WipCommunicationEvent.Result.RESULT_ERROR) {
            // The mower does not answer: the reading stops and the list stays empty.
            mFaultHistoryManager = null;
            UtilDialog.disWaitDialog(getActivity());
            UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_error_communication_timeout));
            mVH.setList(new HashMap<Integer, FaultHistoryManager.FaultInfo>());
            return;
        }
        // The manager collects the pages and posts OnFinish on MiimoBus when all are in. It
        // arrives in onFaultHistory because this fragment is registered there.
        mFaultHistoryManager.onEvent(event);
    }

    @Subscribe
    public void onFaultHistory(FaultHistoryManager.OnFinish event) {
        // Only the end of this screen's own reading.
        if (mFaultHistoryManager == null) return;
        // Cleared before the views are touched, so a repeated OnFinish does nothing more.
        mFaultHistoryManager = null;

        UtilDialog.disWaitDialog(getActivity());
        mVH.setList(event.hash);
    }

    private class ViewHolder {
        private CvHistoryListItem cvHeader;
        private LinearLayout llList;
        private TextView txtEmpty;
        private Button btnOk, btnBack;

        ViewHolder(View rootView) {
            cvHeader = (CvHistoryListItem) rootView.findViewById(R.id.f_s2h_cv_header);
            llList = (LinearLayout) rootView.findViewById(R.id.f_s2h_ll_list);
            txtEmpty = (TextView) rootView.findViewById(R.id.f_s2h_txt_empty);
            btnOk = (Button) rootView.findViewById(R.id.f_s2h_btn_ok);
            btnBack = (Button) rootView.findViewById(R.id.f_s2h_btn_back);

            cvHeader.setData(getString(R.string.label_history_list_no),
                    getString(R.string.label_history_list_date),
                    getString(R.string.label_error_code));

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyListener.onClickOk();
                }
            });
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyListener.onClickBack();
                }
            });
        }

        /**
         * One row per recorded fault, in slot order (slot 1 first); empty slots are left out.
         */
        void setList(HashMap<Integer, FaultHistoryManager.FaultInfo> hash) {
            // Cleared first, so a second call replaces the rows instead of adding to them.
            llList.removeAllViews();
            // Converts 40 dp to pixels for this screen; at a density of 2.0 that is 80 px.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_DP,
                    getResources().getDisplayMetrics());

            for (int slot = 1; slot <= FaultHistoryManager.SLOT_NUM; slot++) {
                FaultHistoryManager.FaultInfo info = hash.get(slot);
                // A missing key is skipped like an empty slot, so an empty map gives no rows.
                if (info == null || info.status == -1) continue;

                CvHistoryListItem item = new CvHistoryListItem(getActivity());
                item.setData(String.valueOf(slot),
                        info.getTime(FaultHistoryManager.FaultInfo.DayFormat.yyyyMMdd_HHmm),
                        info.getErrorCode());
                llList.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            // The empty text shows when no slot holds a fault: offline, after a communication
            // error, or with an empty history.
            txtEmpty.setVisibility(llList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
