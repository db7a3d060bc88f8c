/*
 * Reads a batch of values from the device, saves them and reports the outcome on the custom view
 * bus; the fragment has no view of its own. A UtilWizardCommReadTelex with a CalcRequest starts a
 * read: the request list is posted to MiimoBus, its size becomes the expected reply count, and a
 * wait dialog is shown. Each CAN reply that passes the filters is saved through
 * MiimoCanManagerForRequest and counted. The read succeeds when the count reaches the expected
 * number and fails on a non-OK, non-busy result. The same telex class serves as start event and
 * result, told apart by whether calcRequest is set.
 */
package com.ralvivia.miimonitor.fragment.wizard.util;

import android.support.v4.app.Fragment;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManagerForRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoCanSetupWizard;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoFunctionCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class UtilFragmentWizardCommRead extends Fragment {

    /**
     * isSuccess is a Boolean, so it is null on a start event and set only on the results this
     * class posts.
     */
    public static class UtilWizardCommReadTelex {
        public Boolean isSuccess;
        public MiimoCanSetupWizard.CalcRequest calcRequest;

        public UtilWizardCommReadTelex success(boolean isSuccess) {
            this.isSuccess = isSuccess;
            return this;
        }

        public UtilWizardCommReadTelex calcRequest(MiimoCanSetupWizard.CalcRequest calcRequest) {
            this.calcRequest = calcRequest;
            return this;
        }
    }

    private static final String TAG = UtilFragmentWizardCommRead.class.getSimpleName() + UUID.randomUUID().toString();

    /**
     * Replies saved so far in the current read; compared against mMaxData after each save.
     */
    private int mCntData = 0;
    /**
     * Number of replies expected, taken from the size of the request list.
     */
    private int mMaxData = 0;

    /**
     * Starts true so device traffic is ignored until a read begins, and is set back to true by
     * either outcome.
     */
    private boolean mIsIgnoreEvent = true;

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

    @Subscribe
    public void onUtilWizardCommTelex(UtilWizardCommReadTelex telex) {
        // Result telexes this class posts on CustomViewBus come back to this handler, since it is
        // registered there too; they carry no calcRequest and so fall through here.
        if (telex.calcRequest != null) {
            this.mIsIgnoreEvent = false;
            mCntData = 0;

            ArrayList<MiimoRequest> requests = telex.calcRequest.getRequests();
            // With an empty list mMaxData is 0, and the read then ends on the first saved reply,
            // since 1 >= 0.
            mMaxData = requests.size();

            MiimoBus.get().post(requests);
            showWaitDialog();
        }
    }

    @Subscribe
    public void onWipCommEvent(WipCommunicationEvent event) {
        if(mIsIgnoreEvent) return;

        // A busy result is skipped and the next event awaited; any other non-OK result ends the
        // read as a failure.
        if (event.getResult() != WipCommunicationEvent.Result.RESULT_OK) {
            if (event.getResult() != WipCommunicationEvent.Result.RESULT_BUSY) {
                doFailure();
            }
            return;
        }
        if (event.getResponsePacket() == null) return;

        MiimoResponse response = new MiimoResponse(event.getResponsePacket());

        if (response.getCommand() != MiimoCommand.D2_SEND_CAN_MESSAGE) return;

        MiimoResponse.Res0xd2 responce = (MiimoResponse.Res0xd2) response.getResponce();
        if (responce == null) return;

        WipDataCanMessage r = responce.can;
        if (r == null) return;

        // Frames with CAN id 0x7B2, the id the calculation helper examines, are skipped and not
        // counted.
        if (r.getCanId() == 0x7B2) return;

        byte[] rdata = r.getData();

        // Also skipped: a zero first byte, the calc-request pattern the calculation helper
        // answers, and a payload equal to MONTH_TIMER_RECALC. This check reads index 0 and the
        // next reads up to index 7, so non-zero payloads must have at least 8 bytes.
        if (rdata[0] == 0) return;
        if (rdata[0] == 0x40 && rdata[1] == 0x00 && rdata[2] == 0x00 && rdata[3] == 0x00 && rdata[4] == 0x00 && rdata[7] == 0x38)
            return;  // calc request frame
        if (Arrays.equals(rdata, MiimoFunctionCommand.MONTH_TIMER_RECALC)) return;

        // Each counted frame is stored at once, so a read that later fails keeps the values
        // already saved.
        MiimoCanManagerForRequest manager = new MiimoCanManagerForRequest();
        manager.putCanValue(responce.can);
        manager.saveCanValue();

        mCntData++;
        // Example: with three requests, the third saved reply makes mCntData 3 and ends the read;
        // frames are counted without matching them to a specific request.
        if (mCntData >= mMaxData) {
            doSuccess();
        }
    }

    private void doSuccess() {
        mIsIgnoreEvent = true;
        dismissWaitDialog();

        CustomViewBus.get().post(new UtilWizardCommReadTelex().success(true));
    }

    /**
     * Unlike UtilFragmentWizardComm, failure here is reported on the bus, as a telex with
     * isSuccess false, and shows no error dialog.
     */
    private void doFailure() {
        mIsIgnoreEvent = true;
        dismissWaitDialog();

        CustomViewBus.get().post(new UtilWizardCommReadTelex().success(false));
    }

    private void showWaitDialog() {
        UtilDialog.showWaitDialog(getActivity(), getString(R.string.label_confirm), getString(R.string.msg_loading_data));
    }

    private void dismissWaitDialog() {
        UtilDialog.disWaitDialog(getActivity());
    }
}
