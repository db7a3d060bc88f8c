/*
 * Runs the height calibration command over the event bus without a screen of its own, and reports
 * its outcome to one listener. startCalibrate posts the calibrate command, and onMiimoEvent picks
 * out the matching communication result and turns it into a CommResult. Call registerBus before
 * startCalibrate, because a result that arrives while this object is not registered is never seen.
 * Set the listener first as well, because results are dropped while it is null.
 */
package com.ralvivia.miimonitor.fragment.settings.cutting;

import android.content.Context;

import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoFunctionCommand;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

public class CalibrateManager {

    private Context mContext;

    private OnCommResult commResultListener;

    public CalibrateManager(Context context) {
        mContext = context;
    }

    /**
     * Any exception the bus throws while registering is printed and not rethrown, so a failed
     * registration is silent and no results will arrive.
     */
    public void registerBus() {
        try {
            MiimoBus.get().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterBus() {
        try {
            MiimoBus.get().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startCalibrate() {
        MiimoBus.get().post(MiimoFunctionCommand.createCalibrateHeight());
    }

    @Subscribe
    public void onMiimoEvent(WipCommunicationEvent event) {
        WipDataBasicPacket packet = event.getRequestPacket();

        if (packet == null) {
            return;
        }

        // The null check is needed because a switch on a null enum throws NullPointerException.
        if (packet.getCommand() != null) {
            switch (packet.getCommand()) {
                case D2_SEND_CAN_MESSAGE: {
                    // CAN통신결과를 처리
                    WipDataCanMessage canData = new WipDataCanMessage();
                    canData.wrap(packet.getByteArrayData());
                    byte[] canDataData = canData.getData();
                    // Only a CAN message whose payload is byte for byte equal to the calibrate
                    // command counts, so results of other CAN writes on the same bus are ignored.
                    if (!Arrays.equals(canDataData, MiimoFunctionCommand.CMD_CALIBRATE_HEIGHT)) {
                        return;
                    }

                    // A busy result is not final and is skipped. Every other result is reported,
                    // and any result other than RESULT_OK becomes isSuccess false.
                    if (commResultListener != null && event.getResult() != WipCommunicationEvent.Result.RESULT_BUSY) {
                        CommResult commResult = new CommResult();
                        commResult.isSuccess = event.getResult() == WipCommunicationEvent.Result.RESULT_OK;
                        commResultListener.onCommResult(commResult);
                    }

                }
                break;
            }
        }
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one. Passing null stops all
     * reporting.
     */
    public void setOnCommResultListener(OnCommResult listener) {
        commResultListener = listener;
    }

    public static class CommResult {
        public boolean isSuccess;
    }

    public interface OnCommResult {
        void onCommResult(CommResult result);
    }
}
