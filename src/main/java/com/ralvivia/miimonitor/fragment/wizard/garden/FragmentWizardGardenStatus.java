/*
 * Collects the boundary wire length and garden size from two spin wheels and sends them to the
 * mower when Next is pressed. The Next handler writes both values and zeroes every meter-kind
 * start point in one 0xD2 request posted on MiimoBus. When online, it also posts a
 * recommended-work calculation request and waits for two replies on CustomViewBus: a successful
 * calculation reply triggers a read request, and a successful read reply moves the wizard forward
 * through the listener. When offline, the handler moves forward at once. Replies are only received
 * between onResume and onPause, while the fragment is registered.
 */
package com.ralvivia.miimonitor.fragment.wizard.garden;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.setting.garden.CvSpinWheelGardenSize;
import com.ralvivia.miimonitor.customviews.setting.garden.CvSpinWheelGardenWireLength;
import com.ralvivia.miimonitor.fragment.wizard.util.UtilFragmentWizardComm;
import com.ralvivia.miimonitor.fragment.wizard.util.UtilFragmentWizardCommRead;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoCanSetupWizard;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.squareup.otto.Subscribe;

public class FragmentWizardGardenStatus extends Fragment {

    private ViewHolder mVH;
    private OnGardenSetupListener gardenSetupListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is passed to the holder so that the spinners and buttons exist before
        // the listeners are attached.
        View convertView = inflater.inflate(R.layout.fragment_wizerd_garden, container, false);
        mVH = new ViewHolder(convertView);
        // The listeners capture mVH, so they must be set up after the holder is built.
        initListener();
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof ActivityManageWizard) {
            ((ActivityManageWizard) getActivity()).setStepImage(R.drawable.img_wizerd_step_3);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause; a reply that arrives while paused is
        // not delivered here and leaves the page waiting.
        CustomViewBus.get().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CustomViewBus.get().unregister(this);
    }

    private void initListener() {
        mVH.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                    builder.put(MiimoCanPageTable.Garden.area_length, mVH.getDataWireLength());
                    builder.put(MiimoCanPageTable.Garden.work_area, mVH.getDataGardenSize());
                    // save() runs after the two garden values are put and before the start-point
                    // entries are added; create() is called only after every put.
                    builder.save();

                    // Each start point of the meter kind is reset to 0 in the same request as the
                    // new garden values.
                    for (MiimoCanPageTable.StartPoint sp : MiimoCanPageTable.StartPoint.getSpStatusArray(MiimoCanPageTable.StartPoint.SP_KIND.METER)) {
                        builder.put(sp, 0);
                    }

                    MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // The online check chooses between waiting for a recommended-work calculation
                // round trip and advancing straight away.
                if (UtilAppli.isOnline(getActivity())) {
                    UtilFragmentWizardComm.TxUtilWizardComm tx = new UtilFragmentWizardComm.TxUtilWizardComm();
                    MiimoBus.get().post(tx.calcRequest(MiimoCanSetupWizard.CalcRequest.RECOMMEND_WORK));
                } else if (gardenSetupListener != null) {
                    gardenSetupListener.onClickNext();
                }
            }
        });

        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gardenSetupListener != null) {
                    gardenSetupListener.onClickBack();
                }
            }
        });
    }

    @Subscribe
    public void onUtilWizardCommTelex(UtilFragmentWizardComm.RxUtilWizardComm event) {
        // A failed calculation reply does nothing, so the user stays on this page and can press
        // Next again.
        if (event.isSuccess) {
            UtilFragmentWizardCommRead.UtilWizardCommReadTelex tx = new UtilFragmentWizardCommRead.UtilWizardCommReadTelex();
            // The read request asks for the same RECOMMEND_WORK calculation that was requested
            // before; its reply comes back to the handler below.
            CustomViewBus.get().post(tx.calcRequest(MiimoCanSetupWizard.CalcRequest.RECOMMEND_WORK));
        }
    }

    @Subscribe
    public void onUtilWizardCommReadTelex(UtilFragmentWizardCommRead.UtilWizardCommReadTelex event) {
        // isSuccess may be null here, and null counts as not succeeded, so only an explicit true
        // advances the wizard.
        if (event.isSuccess != null && event.isSuccess) {
            if (gardenSetupListener != null) {
                gardenSetupListener.onClickNext();
            }
        }
    }

    /**
     * The listener may stay unset; every call site checks for null first.
     */
    public void setOnGardenSetupListener(OnGardenSetupListener gardenSetupListener) {
        this.gardenSetupListener = gardenSetupListener;
    }

    public interface OnGardenSetupListener {
        /**
         * 次の画面へ遷移する
         */
        void onClickNext();

        /**
         * 戻る
         */
        void onClickBack();
    }

    private class ViewHolder {

        private CvSpinWheelGardenWireLength spnWireLength;
        private CvSpinWheelGardenSize spnGardenSize;
        private Button btn_back;
        private Button btn_next;

        /**
         * The lookups use the fragment's own inflated view, not the activity, and each spinner is
         * initialized once here.
         */
        public ViewHolder(View convertView) {
            spnWireLength = (CvSpinWheelGardenWireLength) convertView.findViewById(R.id.f_wg_spinner_wireLength);
            spnGardenSize = (CvSpinWheelGardenSize) convertView.findViewById(R.id.f_wg_spinner_gardenSize);
            btn_back = (Button) convertView.findViewById(R.id.btn_back);
            btn_next = (Button) convertView.findViewById(R.id.btn_next);
            spnWireLength.initialize();
            spnGardenSize.initialize();
        }

        public int getDataWireLength() {
            return spnWireLength.getValue();
        }

        public int getDataGardenSize() {
            return spnGardenSize.getValue();
        }

    }

}
