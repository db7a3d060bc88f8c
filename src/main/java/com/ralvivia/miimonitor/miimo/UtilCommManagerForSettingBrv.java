/*
 * Runs a confirm-then-send sequence for the device's stop and play commands over two Otto buses.
 * showAskStopDialog or showAskPlayDialog records the kind and opens a confirm dialog.
 * onDialogEvent, fed by CustomViewBus, either posts a 0xd5 drive request to MiimoBus or reports a
 * cancel. wipCommEvent then takes the communication results: PLAY succeeds as soon as the 0xd5
 * request completes, while STOP polls 0xd3 status until the STOP flag appears or five seconds
 * pass. sendResult ends every sequence and hands the outcome to the listener; registerBus must be
 * called before any of these events can arrive.
 */
package com.ralvivia.miimonitor.miimo;

import android.app.Activity;
import android.content.Context;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

/**
 * 設定画面での連続指令管理ユーティリティ<br>
 * コンストラクタに指定するcontextは、ApplicationContextでなく、Activityコンテキストを指定する
 */

public class UtilCommManagerForSettingBrv {
    public static final boolean IS_LOG = false;
    /**
     * Request codes tell onDialogEvent which confirm dialog a CvDialogEvent answers; a dialog
     * event with any other code is ignored there.
     */
    private static final int DIALOG_CODE_ASK_STOP_DIALOG = 381234233;
    private static final int DIALOG_CODE_ASK_PLAY_DIALOG = 412641732;

    /**
     * May stay null; sendResult then finishes the sequence without notifying anyone.
     */
    private OnSendSettingListener mOnSendSettingListener;

    /**
     * IM待機ループ"D3"送信済み時刻; この時刻から5秒後までIMの状態が"STOP"にならない場合は異常とする
     */
    private long timeMillisD3StartTime;

    /**
     * 設定変更後の連続指令チェック項目
     */
    private EnumSet<CHECK_KIND> mCheck;

    /**
     * Tells wipCommEvent which completion rule to apply, and is copied into
     * ResultOnSendSetting.checkKind so the listener knows which operation finished.
     */
    public enum CHECK_KIND {
        /**
         * STOP操作が行われたかをチェックする
         */
        ASK_STOP,
        /**
         * PLAY操作が行われたかをチェックする
         */
        ASK_PLAY
    }

    /**
     * isReceivable gates wipCommEvent: packet results on MiimoBus are ignored unless an ask dialog
     * has been confirmed and no result has been sent yet.
     */
    private boolean isReceivable;
    /**
     * Cast to Activity when confirm dialogs are shown, and also used to show and dismiss the wait
     * dialog.
     */
    private Context mContext;

    /**
     * Registers with no bus and leaves mCheck null; registerBus and one of the show methods must
     * run before results can be handled.
     */
    public UtilCommManagerForSettingBrv(Context context) {
        isReceivable = false;
        this.timeMillisD3StartTime = 0;
        mContext = context;
    }

    private void log(String msg) {
    }

    /**
     * STOPかどうかの確認をする
     */
    public void showAskStopDialog() {
        // This replaces any earlier check set. Reception opens only once the dialog is confirmed;
        // mCheck is set here, so a cancel still reaches sendResult with a non-null mCheck.
        mCheck = EnumSet.of(CHECK_KIND.ASK_STOP);
        this.isReceivable = false;

        UtilDialog.showConfirmDialog((Activity) mContext, mContext.getString(R.string.msg_stop_check), DIALOG_CODE_ASK_STOP_DIALOG);
    }

    /**
     * PLAYかどうかの確認をする
     */
    public void showAskPlayDialog() {
        // As for STOP, this replaces any earlier check set and closes the reception gate until the
        // user confirms.
        mCheck = EnumSet.of(CHECK_KIND.ASK_PLAY);
        this.isReceivable = false;

        UtilDialog.showConfirmDialog((Activity) mContext, mContext.getString(R.string.msg_play_check), DIALOG_CODE_ASK_PLAY_DIALOG);
    }

    /**
     * dialog用otto
     */
    @Subscribe
    public void onDialogEvent(CvDialogEvent event) {
        // Each code has a positive branch that sends the request and a negative branch that
        // reports a cancel without sending anything.
        if (event.requestCode == DIALOG_CODE_ASK_STOP_DIALOG) {
            //確認ダイアログ処理
            if (event.isPositiveEvent()) {
                //STOP指令を送信(STOP位置にストップせずに止める)
                MiimoRequest.Req0xd5 req = new MiimoRequest.Req0xd5(
                        MiimoRequest.Req0xd5.Act.REQ_ON,
                        MiimoRequest.Req0xd5.Stop.STAY_HERE,
                        MiimoRequest.Req0xd5.Work.REQ_OFF,
                        MiimoRequest.Req0xd5.Zone.ZONE_OFF,
                        0);
                // The gate is opened before the post, so the results for this request get past the
                // check at the top of wipCommEvent.
                this.isReceivable = true;
                ArrayList<WipDataBasicPacket> packetList = new ArrayList<>();
                packetList.add(MiimoRequest.request0xd5(req));
                // The outcome returns as WipCommunicationEvent objects on MiimoBus, handled in
                // wipCommEvent.
                MiimoBus.get().post(packetList);
                // Only STOP shows a wait dialog, because its outcome also depends on status
                // polling; sendResult dismisses it.
                UtilDialog.showWaitDialog(mContext);
            } else {
                // A cancel carries ASK_STOP with isCanceled set and isSuccess false.
                sendResult(ResultOnSendSetting.createCancel(CHECK_KIND.ASK_STOP));
            }
        } else if (event.requestCode == DIALOG_CODE_ASK_PLAY_DIALOG) {
            //確認ダイアログ処理
            if (event.isPositiveEvent()) {
                //PLAY指令を送信
                MiimoRequest.Req0xd5 req = new MiimoRequest.Req0xd5(
                        MiimoRequest.Req0xd5.Act.REQ_ON,
                        MiimoRequest.Req0xd5.Stop.REQ_OFF,
                        MiimoRequest.Req0xd5.Work.AUTOMODE,
                        MiimoRequest.Req0xd5.Zone.ZONE_OFF,
                        0);
                this.isReceivable = true;
                ArrayList<WipDataBasicPacket> packetList = new ArrayList<>();
                packetList.add(MiimoRequest.request0xd5(req));
                // No wait dialog is shown for PLAY, but sendResult still calls dismiss when the
                // sequence ends.
                MiimoBus.get().post(packetList);
            } else {
                sendResult(ResultOnSendSetting.createCancel(CHECK_KIND.ASK_PLAY));
            }
        }
    }

    /**
     * バックグランド送信処理結果受信
     */
    @Subscribe
    public void wipCommEvent(WipCommunicationEvent event) {
        // While the gate is closed, every communication result on MiimoBus is dropped. That covers
        // events before confirmation, events after a result was sent, and events for packets
        // posted by others.
        if (!this.isReceivable) return;

        WipDataBasicPacket requestPacket = event.getRequestPacket();
        // A result without its request packet cannot be matched to a step, so the sequence ends as
        // an exception.
        if (requestPacket == null) {
            //予期せぬエラー
            sendResult(ResultOnSendSetting.createException());
            return;
        }
        WipCommunicationEvent.Result result = event.getResult();
        // BUSY leaves the gate open; a later event for the same request decides the outcome.
        if (result == WipCommunicationEvent.Result.RESULT_BUSY) {
            //まだ処理中なので何もしない
            return;
        }
        // Any result other than OK or BUSY ends the sequence as an exception with no checkKind.
        if (result != WipCommunicationEvent.Result.RESULT_OK) {
            //予期せぬエラー
            sendResult(ResultOnSendSetting.createException());
            return;
        }
        // The command of the answered request tells which step just finished: the drive request
        // itself or a status poll.
        if (requestPacket.getCommand() == MiimoCommand.D5_REQUEST_DRIVE) {
            //チェック項目を確認する
            if (mCheck.contains(CHECK_KIND.ASK_STOP)) {
                //STOP指令の送信完了後、ステータス確認を開始する
                this.timeMillisD3StartTime = System.currentTimeMillis();
                // The timestamp is taken when the 0xd5 request completes, so the five-second
                // window covers every poll that follows, not only the first.
                req0xd3();
            } else if (mCheck.contains(CHECK_KIND.ASK_PLAY)) {
                //PLAY指令の送信完了で成功とする
                sendResult(ResultOnSendSetting.createResult(true, CHECK_KIND.ASK_PLAY));
            }
        } else if (requestPacket.getCommand() == MiimoCommand.D3_GET_MIIMO_STATUS) {
            //STOPになるまで5秒間"D3"を繰り返す
            if (mCheck.contains(CHECK_KIND.ASK_STOP)) {
                //STOPステータスのチェック
                WipDataBasicPacket packet = event.getResponsePacket();
                // The status set in the response head decides success. Any other status triggers
                // another poll or a timeout.
                MiimoResponse.ResHead head = new MiimoResponse(packet).getResponseHead();
                if (head.sts.contains(MiimoResponse.ResHead.STS.STOP)) {
                    sendResult(ResultOnSendSetting.createResult(true, CHECK_KIND.ASK_STOP));
                } else {
                    // Example: if 0xd5 completed at 10000 ms, polls repeat while now is below
                    // 15000 ms. A non-STOP reply at 15000 ms or later ends the sequence. Each poll
                    // waits for the previous reply, so the number of polls depends on round-trip
                    // time.
                    if (System.currentTimeMillis() < (timeMillisD3StartTime + TimeUnit.SECONDS.toMillis(5))) {
                        //もう一回
                        req0xd3();
                    } else {
                        // A timeout is reported as an exception, not as isSuccess false with
                        // ASK_STOP.
                        sendResult(ResultOnSendSetting.createException());
                    }
                }
            }
        }
    }


    /**
     * STOPが正しく終了したかどうかのチェックの為、現在のステータスを獲得
     * ただし、数回必要
     */
    private void req0xd3() {
        // Posted as a one-element list, like the drive request. The reply comes back through
        // wipCommEvent as a D3_GET_MIIMO_STATUS result.
        ArrayList<WipDataBasicPacket> dataList = new ArrayList<>();
        dataList.add(MiimoRequest.request0xd3(true, false));
        MiimoBus.get().post(dataList);
    }

    /**
     * 結果を送信する。
     *
     * @param resultOnSendSetting 結果
     */
    private void sendResult(ResultOnSendSetting resultOnSendSetting) {
        // State is reset first: the gate closes and the check set is emptied so late BUSY or poll
        // results are ignored. Then the wait dialog is dismissed, and only then does the listener
        // run, which may start a new sequence.
        this.isReceivable = false;
        mCheck.clear();
        UtilDialog.dismiss(mContext);
        if (mOnSendSettingListener != null) {
            mOnSendSettingListener.onSendSetting(resultOnSendSetting);
        }
    }

    /**
     * OttoへのRegister
     */
    public void registerBus() {
        // Each bus is registered in its own try, so a failure on MiimoBus still lets CustomViewBus
        // registration happen; the exception is only logged.
        try {
            MiimoBus.get().register(this);
        } catch (Exception e) {
            UtilLogy.d(getClass().getSimpleName(), e.getMessage());
        }
        try {
            CustomViewBus.get().register(this);
        } catch (Exception e) {
            UtilLogy.d(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * OttoからUnregister
     */
    public void unregisterBus() {
        try {
            // Otto throws when unregistering an object that is not registered; each exception is
            // caught and logged separately so the other bus is still unregistered.
            MiimoBus.get().unregister(this);
        } catch (Exception e) {
            UtilLogy.d(getClass().getSimpleName(), e.getMessage());
        }
        try {
            CustomViewBus.get().unregister(this);
        } catch (Exception e) {
            UtilLogy.d(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * 送信結果Listenerの設定
     *
     * @param onSendSettingListener 結果Listener
     */
    public void setOnSendSettingListener(OnSendSettingListener onSendSettingListener) {
        // Replaces any earlier listener; passing null silences results.
        mOnSendSettingListener = onSendSettingListener;
    }

    /**
     * 送信結果Listener
     */
    public interface OnSendSettingListener {

        /**
         * 送信結果
         *
         * @param resultOnSendSetting 送信結果
         */
        void onSendSetting(ResultOnSendSetting resultOnSendSetting);
    }

    /**
     * 送信結果を表す.
     */
    public static class ResultOnSendSetting {

        /**
         * 送信結果<br>
         */
        public boolean isSuccess;

        /**
         * 送信キャンセル<br>
         * ダイアログでいいえを選択した場合<br>
         */
        public boolean isCanceled;

        /**
         * 予期せぬ異常<br>
         * nullだったりした場合<br>
         */
        public boolean isException;

        /**
         * 処理種類
         */
        public CHECK_KIND checkKind;

        /**
         * 予期せぬ異常
         * @return 結果
         */
        static ResultOnSendSetting createException() {
            // Exception results leave checkKind null and isCanceled false, so the listener cannot
            // tell which operation failed.
            ResultOnSendSetting result = new ResultOnSendSetting();
            result.isSuccess = false;
            result.isException = true;
            return result;
        }

        /**
         * 処理種類とキャンセル
         *
         * @param checkKind 処理種類
         * @return 結果
         */
        static ResultOnSendSetting createCancel(CHECK_KIND checkKind) {
            // Used when the user declines a confirm dialog; nothing was sent to the device.
            ResultOnSendSetting result = new ResultOnSendSetting();
            result.isSuccess = false;
            result.isCanceled = true;
            result.checkKind = checkKind;
            return result;
        }

        /**
         * 処理種類と結果
         *
         * @param isSuccess 成否
         * @param checkKind 処理種類
         * @return 結果
         */
        static ResultOnSendSetting createResult(boolean isSuccess, CHECK_KIND checkKind) {
            // isCanceled and isException stay false. Within this class it is only called with
            // isSuccess true, since failures go through createException.
            ResultOnSendSetting result = new ResultOnSendSetting();
            result.isSuccess = isSuccess;
            result.checkKind = checkKind;
            return result;
        }
    }
}
