/*
 * Runs a mower function test from a settings screen: it drives the device through a fixed sequence
 * of status checks and test commands, and shows the user what to do at each stage. Pressing start
 * posts a status (0xD3) request on MiimoBus, and every status response arriving in onMiimoEvent is
 * handled by the check method for the current TestOrder step. A check that returns true moves the
 * state to the next step, and each check posts the next request itself, so the sequence runs on
 * the response loop. The setters must be called before onActivityCreated, because initView reads
 * the screen id, position and item once to set the flags and fill the views.
 */
package com.ralvivia.miimonitor.fragment.settings.test;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.MyLanguage;
import com.ralvivia.miimonitor.common.MyUnitConverter;
import com.ralvivia.miimonitor.customviews.CvSimpleNotice;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.customviews.map.view.CvDialog;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentSettingTestCommon2 extends Fragment {

    private static final String DIALOG = "DIALOG";

    /**
     * Compared with FragmentSettingTestCommon's screen ids: the start-point, home and then-home
     * screens each change the flags, the title and the command that is sent.
     */
    private int mScreenId;
    /**
     * Zero-based selection index. It becomes the 1-based id (mSelectPos + 1) for the start-point
     * table lookups and the test target; on the home screen 0 means clockwise and any other value
     * anticlockwise.
     */
    private int mSelectPos;
    private String mSelectItem;
    private boolean mIsStartPoint;
    private boolean mIsThenHome;

    private ViewHolder mVH;
    private OnClickTestListener testListener;

    /**
     * Steps of the test in the order they run. The numeric order field, not the declaration order,
     * is what next() and start() follow.
     */
    private enum TestOrder {
        CHECK_FUNC_TEST_START(0), //ファンクションテスト開始要求, 通信：カバー開状態
        CHECK_FUNC_TEST_COMMAND(1), //コマンド要求, 通信：カバー開状態
        CHECK_COVER_CLOSE(2), //ステータス要求, 通信：カバー閉状態
        CHECK_COVER_OPEN(3); //ステータス要求, 通信：カバー開状態 → ファンクションテスト終了へ

        private int order;

        TestOrder(int order) {
            this.order = order;
        }

        /**
         * Returns the constant whose order is one higher, e.g. CHECK_COVER_CLOSE (2) gives
         * CHECK_COVER_OPEN (3). It returns null for the last step, and onMiimoEvent then leaves
         * the state unchanged.
         */
        @Nullable
        public TestOrder next() {
            for (TestOrder order : TestOrder.values()) {
                if (this.order + 1 == order.order) {
                    return order;
                }
            }
            return null;
        }

        /**
         * Picks the step with order 0 and falls back to the first declared constant if no step has
         * it.
         */
        public static TestOrder start() {
            for (TestOrder order : TestOrder.values()) {
                if (order.order == 0) {
                    return order;
                }
            }
            return TestOrder.values()[0];
        }
    }

    /**
     * 発生し得るダイアログ種別
     */
    private enum DialogType {
        ERROR_COMMUNICATE,
        ERROR_DISABLE_OPEN,
        ERROR_DISABLE_DOCK,
        MSG_PLZ_CLOSE_COVER,
        MSG_TEST_ING,
        MSG_TEST_COMPLETE,
        ERROR_OCCUR_WARNING_3A136,
    }

    /**
     * 現在のテスト状態
     */
    @NonNull
    private TestOrder mTestOrder = TestOrder.CHECK_FUNC_TEST_START;

    /**
     * Number of consecutive RESULT_ERROR responses allowed before the communication error dialog
     * is shown; the count goes back to zero on any RESULT_OK.
     */
    private static final int TIME_OUT_MAX = 3;
    private int mTimeOutCnt = 0;

    /**
     * Request code attached to the completion dialog. onCvDialog compares against it to know that
     * the user acknowledged the finished test.
     */
    private static final int DIALOG_TEST_COMPLETE = 32179;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_test_common2, container, false);
    }

    /**
     * The views are looked up through the activity, so initView has to wait until the fragment's
     * layout is attached, which is the case by onActivityCreated.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Both buses are registered only while resumed, so responses and dialog events that arrive
     * while paused never reach this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        MiimoBus.get().register(this);
        CustomViewBus.get().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MiimoBus.get().unregister(this);
        CustomViewBus.get().unregister(this);
    }

    private void initView() {
        mVH = new ViewHolder(getActivity());
        // Two screens test a start point, and only the then-home one goes home afterwards.
        mIsStartPoint = mScreenId == FragmentSettingTestCommon.SCREEN_ID_START_POINT
                || mScreenId == FragmentSettingTestCommon.SCREEN_ID_THEN_HOME;
        mIsThenHome = mScreenId == FragmentSettingTestCommon.SCREEN_ID_THEN_HOME;
        initListener();
        mVH.setData();
    }

    private void initListener() {
        //テスト開始
        mVH.btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wait dialog stays up while the first two steps succeed, since they show no
                // dialog; it is removed by dismissDialogAll when the first dialog of the cover
                // steps appears.
                if (UtilAppli.isOnline(getActivity())) {
                    UtilDialog.showWaitDialog(getActivity());
                    // Resetting to the first step lets the start button restart a test that
                    // stopped part way, for example after an error dialog.
                    mTestOrder = TestOrder.start();
                    requestD3();
                } else {
                    showDialog(DialogType.ERROR_COMMUNICATE);
                }
            }
        });

        //キャンセル
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (testListener != null) {
                    testListener.onClickBack();
                }
            }
        });
    }

    /**
     * Asks for the device status only; the reply comes back as a WipCommunicationEvent and drives
     * the next step.
     */
    private void requestD3() {
        List<MiimoRequest> requests = new ArrayList<>();
        requests.add(MiimoRequest.request0xd3(true, false));
        MiimoBus.get().post(requests);
    }

    /**
     * Any dialog event with the completion code closes the whole activity, not just this fragment.
     */
    @Subscribe
    public void onCvDialog(CvDialogEvent e) {
        if (e.requestCode == DIALOG_TEST_COMPLETE) {
            getActivity().finish();
        }
    }

    /**
     * Handles every communication result while resumed. Failures are retried or reported, and
     * successful status replies advance the test state machine.
     */
    @Subscribe
    public void onMiimoEvent(WipCommunicationEvent event) {
        if (event.getResult() != WipCommunicationEvent.Result.RESULT_OK) {
            if (event.getResult() == WipCommunicationEvent.Result.RESULT_ERROR) {
                // Example: the first and second errors resend the same packet; the third reaches
                // TIME_OUT_MAX (3) and shows the error dialog without resending.
                mTimeOutCnt += 1;
                if (mTimeOutCnt >= TIME_OUT_MAX) {//規定回数数を超えたら、ダイアログ表示
                    showDialog(DialogType.ERROR_COMMUNICATE);
                } else {//規定回数数未満の場合は、再送
                    List<MiimoRequest> requests = new ArrayList<>();
                    MiimoRequest request = new MiimoRequest(event.getRequestPacket());
                    requests.add(request);
                    MiimoBus.get().post(requests);
                }
            } else if (event.getResult() != WipCommunicationEvent.Result.RESULT_BUSY) {
                showDialog(DialogType.ERROR_COMMUNICATE);
            }
            return;
        }

        mTimeOutCnt = 0;

        // An OK result without a response packet ends here, after the error count has been
        // cleared.
        if (event.getResponsePacket() == null)
            return;

        MiimoResponse response = new MiimoResponse(event.getResponsePacket());
        MiimoResponse.ResHead head = response.getResponseHead();

        if (event.getResponseType() == MiimoCommand.D3_GET_MIIMO_STATUS) {

            // A missing loop signal replaces all dialogs with the warning dialog and posts no
            // further request, so the test stops in its current step.
            MiimoResponse.ResHead.WARN warn = head.getWarn(getActivity());
            if (warn == MiimoResponse.ResHead.WARN.no_loop_signal_warning) {
                dismissDialogAll();
                UtilDialog.showWarnDialog(getActivity(), warn);
                return;
            }

            boolean next = false;

            switch (mTestOrder) {
                case CHECK_FUNC_TEST_START:
                    next = checkFuncTestStart(head);
                    break;
                case CHECK_FUNC_TEST_COMMAND:
                    next = checkFuncTestCommand(head);
                    break;
                case CHECK_COVER_CLOSE:
                    next = checkCoverClose(head);
                    break;
                case CHECK_COVER_OPEN:
                    next = checkCoverOpen(head);
                    break;
            }

            // The state moves only on true. A false result keeps the step, and the check decides
            // whether it polled again or showed a dialog and stopped.
            if (next) {//次の処理へ
                TestOrder order = mTestOrder.next();
                if (order != null) {
                    mTestOrder = order;
                }
            }
        }
    }

    /**
     * ダイアログを表示する
     *
     * @param type ダイアログ種別
     */
    private void showDialog(DialogType type) {
        // A dialog already shown under this type's tag is left in place, so repeated polls such as
        // the close-cover prompt do not recreate it each time.
        if (getFragmentManager().findFragmentByTag(type.name()) != null) {
            return;
        }

        // Only one test dialog is up at a time: any earlier type and the wait dialog are removed
        // before the new one is shown.
        dismissDialogAll();

        CvDialog.Builder builder = null;

        switch (type) {
            case ERROR_COMMUNICATE: {
                UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_test_error_communication));
                break;
            }
            case ERROR_DISABLE_DOCK: {
                UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_test_dock_station));
                break;
            }
            case ERROR_DISABLE_OPEN: {
                UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_test_open_cover_to_start));
                break;
            }
            case MSG_PLZ_CLOSE_COVER: {
                builder = new CvDialog.Builder();
                builder.setTitle(getString(R.string.label_confirm)).setMessage(getString(R.string.msg_test_close_cover));
                break;
            }
            case MSG_TEST_ING: {
                builder = new CvDialog.Builder();
                builder.setTitle(getString(R.string.label_confirm)).setMessage(getString(R.string.msg_test_now_2)).setProgress(true);
                break;
            }
            case MSG_TEST_COMPLETE: {
                builder = new CvDialog.Builder();
                builder.setTitle(getString(R.string.label_confirm)).setMessage(getString(R.string.msg_test_complete)).setRequestCode(DIALOG_TEST_COMPLETE).setPositive(getString(android.R.string.ok));
                break;
            }
        }

        // Only the confirmation and progress messages are built here and tagged with the type
        // name; the error types are handed to UtilDialog.showErrorDialog in the switch above.
        if (builder != null) {
            builder.setCancelable(false);
            DialogFragment dialog = builder.create();
            UtilDialog.show(getFragmentManager(), dialog, type.name());
        }
    }

    /**
     * 表示されているダイアログを削除する
     */
    private void dismissDialogAll() {
        // Tries each dialog type's tag, whether or not that dialog is shown.
        for (DialogType type : DialogType.values()) {
            UtilDialog.dismiss(getActivity(), type.name());
        }
        UtilDialog.disWaitDialog(getActivity());
    }

    /**
     * 現在のMIIMOの状態にてテストが開始出来る状態かどうか。
     *
     * @param head miimoレスポンスヘッダ
     * @return 状態により true / false
     */
    private boolean isTestable(MiimoResponse.ResHead head) {
        boolean isOpenCover = isOpenCover(head);

        // The non-short-circuit & evaluates both checks; the result is true only if the cover is
        // open and, on start-point screens, the unit is docked.
        return isOpenCover & isDocking(head);
    }

    /**
     * 現在のMIIMOの状態にてテストが開始可能な、カバーの開閉状態かどうか。
     *
     * @param head miimoレスポンスヘッダ
     * @return 状態により true / false
     */
    private boolean isOpenCover(MiimoResponse.ResHead head) {
        return head.stot.contains(MiimoResponse.ResHead.STOT.OPENED_COVER);
    }

    /**
     * 現在のMIIMOの状態にてテストが開始可能な、ドッキング状態がどうか。
     * <p>
     * スタートポイントに対Testの時に参照。
     * ホームポイントのテスト時はドッキング状態問わず、テスト開始が実行する。
     *
     * @param head miimoレスポンスヘッダ
     * @return 状態により true / false
     */
    private boolean isDocking(MiimoResponse.ResHead head) {
        // Docking is required only on start-point screens; on the home screen this is always true.
        return mIsStartPoint ? head.sts.contains(MiimoResponse.ResHead.STS.DOCK) : true;
    }

    private boolean checkFuncTestCommand(MiimoResponse.ResHead head) {
        if (isTestable(head)) {
            MiimoRequest.TestDirection direction;
            MiimoRequest.TestGoto testGoto;

            // On start-point screens no direction is given and the target is taken from the
            // 1-based selection, with mIsThenHome choosing whether the unit goes home afterwards.
            if (mIsStartPoint) {
                direction = MiimoRequest.TestDirection.NONE;
                testGoto = MiimoRequest.TestGoto.get(mSelectPos + 1, mIsThenHome);
            } else {
                // 0:CW, 1:ACW
                direction = mSelectPos == 0 ? MiimoRequest.TestDirection.CW : MiimoRequest.TestDirection.ACW;
                testGoto = MiimoRequest.TestGoto.HOME;
            }

            // If no target maps to the selection, nothing is posted and false keeps this step
            // without a new status request.
            if (testGoto != null) {
                List<MiimoRequest> requests = new ArrayList<>();
                requests.addAll(MiimoRequest.createFuncTestCommand(direction, testGoto));
                requests.add(MiimoRequest.request0xd3(true, false));
                MiimoBus.get().post(requests);
                return true;
            }
        } else {
            // Docking is reported before the cover, so an undocked unit with a closed cover shows
            // only the dock message.
            if (!isDocking(head)) {
                showDialog(DialogType.ERROR_DISABLE_DOCK);
            } else if (!isOpenCover(head)) {
                showDialog(DialogType.ERROR_DISABLE_OPEN);
            }
        }
        return false;
    }

    /**
     * First step: starts function test mode if the unit can be tested now. The status request
     * appended after the start commands brings the reply that CHECK_FUNC_TEST_COMMAND handles.
     */
    private boolean checkFuncTestStart(MiimoResponse.ResHead head) {
        if (isTestable(head)) {
            List<MiimoRequest> requests = new ArrayList<>();
            requests.addAll(MiimoRequest.createFuncTestStart());
            requests.add(MiimoRequest.request0xd3(true, false));
            MiimoBus.get().post(requests);
            return true;
        } else {
            if (!isDocking(head)) {
                showDialog(DialogType.ERROR_DISABLE_DOCK);
            } else if (!isOpenCover(head)) {
                showDialog(DialogType.ERROR_DISABLE_OPEN);
            }
        }

        return false;
    }

    /**
     * Polls until the cover is closed, prompting the user meanwhile. A status request is posted
     * either way, so once it is closed the next reply is handled by CHECK_COVER_OPEN.
     */
    private boolean checkCoverClose(MiimoResponse.ResHead head) {
        //カバー閉でtrue
        boolean isClose = !head.stot.contains(MiimoResponse.ResHead.STOT.OPENED_COVER);
        if (isClose) {
            showDialog(DialogType.MSG_TEST_ING);
        } else {
            showDialog(DialogType.MSG_PLZ_CLOSE_COVER);
        }
        requestD3();

        return isClose;
    }

    /**
     * Polls while the cover stays closed during the test. Opening it ends the test with the
     * completion dialog and posts no further request.
     */
    private boolean checkCoverOpen(MiimoResponse.ResHead head) {
        //カバー開でtrue
        boolean isOpen = head.stot.contains(MiimoResponse.ResHead.STOT.OPENED_COVER);
        if (!isOpen) {
            requestD3();
        } else {
            showDialog(DialogType.MSG_TEST_COMPLETE);
        }
        return isOpen;
    }

    public void setScreenId(int screenId) {
        this.mScreenId = screenId;
    }

    public void setSelectPosition(int position) {
        this.mSelectPos = position;
    }

    public void setSelectItem(String title) {
        this.mSelectItem = title;
    }

    public void setOnClickTestListener(OnClickTestListener l) {
        this.testListener = l;
    }

    public interface OnClickTestListener {
        void onClickStart();
        void onClickBack();
    }

    /**
     * Holds the layout's views and fills them from the selected start point's table entries, using
     * the DEMO constants when an entry is missing.
     */
    private class ViewHolder {

        private static final String FORMAT_FROM_TO = "%d-%d"; //対象
        private static final String FORMAT_FROM_TO_ANGLE = "%d'-%d'"; //角度

        private static final String DEMO_LOCATION = "CW 80m";
        private static final String DEMO_PASSAGE_WIDTH = "7-10"; //対象
        private static final String DEMO_ANGLE = "45’-135’"; //角度

        private TextView textSubTitle;
        private LinearLayout llPoint;
        private TextView textStartPoint; //スタートポイント
        private TextView textLocation; //ロケーション
        private TextView textPassage;  //対象幅
        private TextView textAngle; //対象角度
        private Button btn_start; //スタート
        private Button btn_back; //キャンセル
        private CvSimpleNotice f_stc2_cvSimpleNotice;

        /**
         * Uses activity.findViewById, so these ids must resolve within the activity's current view
         * hierarchy.
         */
        public ViewHolder(Activity activity) {
            textSubTitle = (TextView) activity.findViewById(R.id.text_sub_title);
            llPoint = (LinearLayout) activity.findViewById(R.id.layout_start_point);
            textStartPoint = (TextView) activity.findViewById(R.id.text_start_point);
            textLocation = (TextView) activity.findViewById(R.id.text_location);
            textPassage = (TextView) activity.findViewById(R.id.text_passage_width);
            textAngle = (TextView) activity.findViewById(R.id.text_angle);
            btn_start = (Button) activity.findViewById(R.id.btn_start);
            btn_back = (Button) activity.findViewById(R.id.btn_back);
            f_stc2_cvSimpleNotice = (CvSimpleNotice) activity.findViewById(R.id.f_stc2_cvSimpleNotice);
        }

        /**
         * Reads mIsStartPoint, mSelectItem, mSelectPos and mScreenId, so it must run after
         * initView has set the flags.
         */
        public void setData() {
            llPoint.setVisibility(mIsStartPoint ? View.VISIBLE : View.GONE);

            String msg;
            if (mIsStartPoint) {
                // Start-point tests also need the unit docked, so both instructions are shown on
                // separate lines.
                msg = getString(R.string.msg_test_dock_station) + "\n";
                msg += getString(R.string.msg_test_open_cover_to_start);
            } else {
                msg = getString(R.string.msg_test_open_cover_to_start);
            }
            f_stc2_cvSimpleNotice.setText(msg);

            textStartPoint.setText(mSelectItem);
            // Defaults shown when the table has no entry for the selected start point; they are
            // overwritten below.
            textLocation.setText(DEMO_LOCATION);
            textPassage.setText(DEMO_PASSAGE_WIDTH);
            textAngle.setText(DEMO_ANGLE);

            textSubTitle.setText(getScreenTitle(mScreenId));
            //ロケーション
            int id = mSelectPos + 1;
            // Direction and distance come from the same 1-based id, and the location text is set
            // only when both entries exist.
            MiimoCanPageTable.StartPoint dir = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.CW_ACW, id);
            MiimoCanPageTable.StartPoint meter = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.METER, id);

            if (dir != null && meter != null) {
                // A direction value of 0 means clockwise; any other value is shown as
                // anticlockwise.
                String measure = getString(dir.val == 0 ? R.string.label_clockwise : R.string.label_anticlockwise);
                boolean isFt = MyLanguage.isUsaMeasureSystem(getActivity());

                double measureDouble = meter.val;
                if (isFt) {
                    measureDouble = MyUnitConverter.WireLength.metreToFt(meter.val);
                }
                String unit = getString(isFt ? R.string.sign_feet : R.string.sign_meter);
                // "%.0f" rounds to a whole number, so a converted feet value loses its fraction;
                // Locale.US keeps the digits Western whatever the device language.
                String location = String.format(Locale.US, "%s %.0f%s", measure, measureDouble, unit);
                textLocation.setText(location);
            }
            //対象幅
            MiimoCanPageTable.StartPoint widthMin = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.WIDTH_MIN, id);
            MiimoCanPageTable.StartPoint widthMax = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.WIDTH_MAX, id);
            if (widthMax != null && widthMin != null) {
                textPassage.setText(String.format(FORMAT_FROM_TO, widthMin.val, widthMax.val));
            }
            //対象角度
            MiimoCanPageTable.StartPoint angleMin = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.ANGLE_MIN, id);
            MiimoCanPageTable.StartPoint angleMax = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.ANGLE_MAX, id);
            if (angleMin != null && angleMax != null) {
                // Angle entries are stored in units of ten degrees: for example min 5 and max 13
                // are shown as "50'-130'".
                textAngle.setText(String.format(FORMAT_FROM_TO_ANGLE, angleMin.val * 10, angleMax.val * 10));
            }

        }

        /**
         * Maps the three screen ids to their titles; any other id gives an empty title.
         */
        private String getScreenTitle(int screenId) {
            String title = "";
            switch (screenId) {
                case FragmentSettingTestCommon.SCREEN_ID_START_POINT:
                    title = getString(R.string.label_test_start_point);
                    break;
                case FragmentSettingTestCommon.SCREEN_ID_HOME:
                    title = getString(R.string.label_test_home);
                    break;
                case FragmentSettingTestCommon.SCREEN_ID_THEN_HOME:
                    title = getString(R.string.label_test_start_point_then_home);
                    break;
            }
            return title;
        }

    }
}
