/*
 * Runs a setup-wizard calculation over the CAN link and reports success on the custom view bus;
 * the fragment has no view of its own. While resumed it listens on both MiimoBus and
 * CustomViewBus. A TxUtilWizardComm carrying a CalcRequest starts a run by showing a wait dialog,
 * resetting state and sending the calculation request. Replies arrive as WipCommunicationEvents,
 * and only CAN frames with id 0x7B2 are examined. One byte pattern triggers an immediate status
 * query; status replies finish the run, fail it, or schedule another query 500 ms later. Success
 * posts an RxUtilWizardComm; failure shows an error dialog instead.
 */
package com.ralvivia.miimonitor.fragment.wizard.util;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoCanSetupWizard;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.squareup.otto.Subscribe;

import java.util.UUID;

public class UtilFragmentWizardComm extends Fragment {

    /**
     * Start event for a run; the fluent setter returns this so a caller can build and post it in
     * one expression.
     */
    public static class TxUtilWizardComm {
        public MiimoCanSetupWizard.CalcRequest calcRequest;

        public TxUtilWizardComm calcRequest(MiimoCanSetupWizard.CalcRequest calcRequest) {
            this.calcRequest = calcRequest;
            return this;
        }
    }

    /**
     * This fragment posts it only from doSuccess, with isSuccess true and calcRequest left null.
     */
    public static class RxUtilWizardComm {
        public boolean isSuccess;
        public MiimoCanSetupWizard.CalcRequest calcRequest;

        public RxUtilWizardComm success(boolean isSuccess) {
            this.isSuccess = isSuccess;
            return this;
        }

        public RxUtilWizardComm calcRequest(MiimoCanSetupWizard.CalcRequest calcRequest) {
            this.calcRequest = calcRequest;
            return this;
        }
    }

    private static final String TAB = "UtilFragmentWizardComm";
    /**
     * The random UUID is drawn once when the class loads, so the tag differs between process runs
     * but is shared by all instances.
     */
    private static final String TAG = UtilFragmentWizardComm.class.getSimpleName() + UUID.randomUUID().toString();

    private MiimoCanSetupWizard.CalcRequest mCalcReqest;
    /**
     * Counts FAILURE or REJECT status replies since the last reset; it is reset when a run starts
     * and by every CALC reply, and reaching 3 ends the run.
     */
    private int mCalcErrorCount = 0;

    /**
     * Gate for device events: true from a start request until doSuccess or doFailure, so other
     * traffic on the shared bus is ignored outside a run.
     */
    private boolean mIsCalculating = false;

    @Override
    public void onResume() {
        super.onResume();

        // Registering only while resumed means events posted while paused are not delivered here;
        // a run still in progress stops being tracked until the fragment resumes.
        MiimoBus.get().register(this);
        CustomViewBus.get().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MiimoBus.get().unregister(this);
        CustomViewBus.get().unregister(this);
    }

    @Subscribe
    public void onUtilWizardCommTelex(TxUtilWizardComm calc) {
        // A request without a CalcRequest is ignored entirely, with no dialog and no state change.
        if (calc.calcRequest != null) {
            showWaitDialog();

            // A second start request during a run resets the counter and gate, and later replies
            // are handled under the new run.
            mCalcErrorCount = 0;
            mIsCalculating = true;
            mCalcReqest = calc.calcRequest;

            MiimoCanSetupWizard.sendSetupWizardCalc(calc.calcRequest);
        }
    }

    @Subscribe
    public void onWipCommEvent(WipCommunicationEvent event) {
        if (!mIsCalculating) return;

        // RESULT_BUSY is ignored and the next event awaited; any other non-OK result fails the
        // run.
        if (event.getResult() != WipCommunicationEvent.Result.RESULT_OK) {
            if (event.getResult() != WipCommunicationEvent.Result.RESULT_BUSY) {
                doFailure();
            }

            return;
        }

        if (event.getResponsePacket() == null) {
            return;
        }

        MiimoResponse response = new MiimoResponse(event.getResponsePacket());

        if (response.getCommand() != MiimoCommand.D2_SEND_CAN_MESSAGE) {
            return;
        }

        MiimoResponse.Res0xd2 responce = (MiimoResponse.Res0xd2) response.getResponce();
        if (responce == null) {
            return;
        }

        WipDataCanMessage r = responce.can;
        if (r == null) {
            return;
        }

        // Only frames with CAN id 0x7B2 are examined here; UtilFragmentWizardCommRead skips
        // exactly these.
        if (r.getCanId() != 0x7B2) return;
        byte[] rdata = r.getData();

        UtilLogy.d(TAG, ">> " + r.toString());

        boolean isSendCalcStatus = false;

        // Reads indexes up to 7, so the payload must have at least 8 bytes. This pattern checks
        // bytes 0 to 4 and byte 7 but not bytes 5 and 6, and is answered at once with a status
        // query.
        if (rdata[0] == 0x40 && rdata[1] == 0x00 && rdata[2] == 0x00 && rdata[3] == 0x00 && rdata[4] == 0x00 && rdata[7] == 0x38) {

            UtilLogy.d(TAG, ">> receives request calc");

            MiimoCanSetupWizard.sendSetupWizardCalcStatus();

        } else if (rdata[0] == 0x40 && rdata[1] == 0x38 && rdata[4] == 0x00 && rdata[5] == 0x00 && rdata[6] == 0x00 && rdata[7] == 0x00) {

            // Second pattern: byte 0 is 0x40, byte 1 is 0x38 and bytes 4 to 7 are zero; byte 2
            // carries the status code and byte 3 is not checked.
            UtilLogy.d(TAG, ">> receives calc status");

            // If get yields null for the code in byte 2, the run fails at once instead of polling.
            MiimoCanSetupWizard.CalcResponse resp = MiimoCanSetupWizard.CalcResponse.get(rdata[2]);
            if (resp == null) {
                doFailure();
                return;
            }

            switch (resp) {
                case COMPLETE:
                    doSuccess();
                    break;

                case CALC:
                    // A CALC reply keeps polling and clears the error count, so only consecutive
                    // FAILURE or REJECT replies count toward the limit.
                    isSendCalcStatus = true;
                    mCalcErrorCount = 0;
                    break;

                case FAILURE:
                case REJECT: {
                    mCalcErrorCount++;
                    // Example: FAILURE, REJECT, FAILURE brings the count to 3 and ends the run,
                    // while FAILURE, CALC, FAILURE leaves it at 1 and polling continues.
                    if (mCalcErrorCount >= 3) {
                        doFailure();
                        return;
                    }

                    isSendCalcStatus = true;
                }
                break;

                default:
                    // Any other status keeps polling without touching the error count.
                    isSendCalcStatus = true;
                    break;
            }

            if (isSendCalcStatus) {
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one. The query goes out 500 ms later; ten CALC replies in a row thus
                // take about 5 seconds of polling.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MiimoCanSetupWizard.sendSetupWizardCalcStatus();
                    }
                }, 500);
            }
        }
    }

    /**
     * Clears the gate before posting, so frames arriving after completion are ignored.
     */
    private void doSuccess() {
        mIsCalculating = false;
        dismissWaitDialog();

        CustomViewBus.get().post(new RxUtilWizardComm().success(true));
    }

    /**
     * Failure only shows the error dialog; nothing is posted on the bus, so a subscriber waiting
     * for RxUtilWizardComm receives no reply for this run.
     */
    private void doFailure() {
        dismissWaitDialog();
        showErrorDialog();

        mIsCalculating = false;
    }

    private void showWaitDialog() {
        UtilDialog.showWaitDialog(getActivity());
    }

    private void showErrorDialog() {
        UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_failed_to_saved));
    }

    private void dismissWaitDialog() {
        UtilDialog.disWaitDialog(getActivity());
    }
}
