/*
 * Sends one dealer-setting CAN write through the shared request queue and reports a single outcome
 * to a listener. sendRequest posts the request list on MiimoBus and arms the object. The next
 * WipCommunicationEvent for the CAN-message command is mapped to a ResultOnSendSetting, and
 * sendResult disarms it. Events only arrive between registerBus and unregisterBus, so callers must
 * register before sending.
 */
package com.ralvivia.miimonitor.miimo;

import android.content.Context;

import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class UtilCommManagerForSettingAno {

    public static final boolean IS_LOG = true;

    private Context mContext;

    private OnSendSettingListener mOnSendSettingListener;

    /**
     * Armed by sendRequest and cleared by sendResult, so only events after a send are examined and
     * each armed send reports at most once.
     */
    private boolean isReceivable = false;

    public UtilCommManagerForSettingAno(Context context) {
        mContext = context;
    }

    public void sendRequest() {
        // Offline, nothing is sent and the listener gets a success result at once.
        if (UtilAppli.isOnline(mContext)) {
            ArrayList<MiimoRequest> retVal = new ArrayList<>();

            MiimoCanManager.Builder request = new MiimoCanManager.Builder();
            MiimoCanPageTable.DealerSetting data = MiimoCanPageTable.DealerSetting.demo_start_hour;

            // The single entry writes demo_start_hour with the value held by the enum constant
            // itself.
            request.put(data, data.val);

            retVal.addAll(MiimoRequest.request0xd2(request.create()));

            // The list goes to UtilCommFragment's queue rather than straight to the connection.
            MiimoBus.get().post(retVal);

            isReceivable = true;
        } else {
            sendResult(ResultOnSendSetting.createResult(true));
        }
    }

    @Subscribe
    public void wipCommEvent(WipCommunicationEvent event) {
        // Events that arrive while not armed are ignored, whoever sent the request.
        if (!isReceivable) {
            return;
        }
        WipDataBasicPacket request = event.getRequestPacket();
        if (request == null) {
            // An armed event with no request packet ends the send with an exception result.
            sendResult(ResultOnSendSetting.createException());
            return;
        }

        // Only CAN-message results are mapped; other commands leave the object armed.
        if (request.getCommand() == MiimoCommand.D2_SEND_CAN_MESSAGE) {
            if (event.getResult() == WipCommunicationEvent.Result.RESULT_OK) {
                sendResult(ResultOnSendSetting.createResult(true));
            } else if (event.getResult() == WipCommunicationEvent.Result.RESULT_NG) {
                ResultOnSendSetting.ErrorEvent e = ResultOnSendSetting.ErrorEvent.UNKNOWN;
                WipDataBasicPacket res = event.getResponsePacket();
                if (res != null) {
                    MiimoResponse parse = new MiimoResponse(res);
                    MiimoResponse.ResHead resHead = parse.getResponseHead();
                    if (resHead != null) {
                        // Checks run in order: an open cover wins over a pending Enter push, which
                        // wins over not being stopped; a missing response or head, or none of
                        // these, leaves UNKNOWN.
                        if(resHead.stot.contains(MiimoResponse.ResHead.STOT.OPENED_COVER)) {
                            e = ResultOnSendSetting.ErrorEvent.COVER_OPEN;
                        } else if(resHead.stot.contains(MiimoResponse.ResHead.STOT.REQUEST_PUSH_ENTER)) {
                            e = ResultOnSendSetting.ErrorEvent.LOCK_PIN;
                        } else if(!resHead.sts.contains(MiimoResponse.ResHead.STS.STOP)) {
                            e = ResultOnSendSetting.ErrorEvent.NOT_STOP;
                        }
                    }
                }
                sendResult(ResultOnSendSetting.createResult(e));
            } else if (event.getResult() == WipCommunicationEvent.Result.RESULT_ERROR) {
                sendResult(ResultOnSendSetting.createResult(ResultOnSendSetting.ErrorEvent.NO_RESPONSE));
            }
        }
    }

    private void sendResult(ResultOnSendSetting res) {
        // Cleared before the callback, so a listener may call sendRequest again from inside it and
        // stay armed.
        isReceivable = false;
        if (mOnSendSettingListener != null) {
            mOnSendSettingListener.onSendSetting(res);
        }
    }

    public void registerBus() {
        try {
            MiimoBus.get().register(this);
        } catch (Exception e) {
            UtilLogy.d(this.getClass().getSimpleName(), e.getMessage());
        }
    }

    public void unregisterBus() {
        // Otto throws on misuse such as unregistering an object that is not registered; these
        // exceptions are only logged.
        try {
            MiimoBus.get().unregister(this);
        } catch (Exception e) {
            UtilLogy.d(this.getClass().getSimpleName(), e.getMessage());
        }
    }

    public void setOnSendSettingListener(OnSendSettingListener listener) {
        this.mOnSendSettingListener = listener;
    }

    public interface OnSendSettingListener {
        void onSendSetting(ResultOnSendSetting result);
    }

    public static class ResultOnSendSetting {
        public boolean isSuccess;
        public boolean isException;
        /**
         * Stays NONE for createException and createResult(boolean), so errorEvent alone does not
         * show a failure.
         */
        public ErrorEvent errorEvent = ErrorEvent.NONE;

        public enum ErrorEvent {
            NONE,
            NOT_STOP,
            COVER_OPEN,
            LOCK_PIN,
            NO_RESPONSE,
            UNKNOWN,
        }

        public static ResultOnSendSetting createException() {
            ResultOnSendSetting r = new ResultOnSendSetting();
            r.isSuccess = false;
            // Marks an armed event that carried no request packet.
            r.isException = true;
            return r;
        }

        public static ResultOnSendSetting createResult(boolean isSuccess) {
            ResultOnSendSetting r = new ResultOnSendSetting();
            // A false result made here still has errorEvent NONE.
            r.isSuccess = isSuccess;
            return r;
        }

        public static ResultOnSendSetting createResult(ErrorEvent e) {
            ResultOnSendSetting r = new ResultOnSendSetting();
            r.errorEvent = e;
            // Success follows from the error: NONE gives true, and COVER_OPEN, for example, gives
            // isSuccess false.
            r.isSuccess = e == ErrorEvent.NONE;
            return r;
        }
    }



    private void log(String str) {
        if (IS_LOG) {
            UtilLogy.d(this.getClass().getSimpleName(), str);
        }
    }
}
