/*
 * Edits the boundary wire length and writes it to the device. When OK sends, the spin wheel's
 * value is put under Garden.area_length in a MiimoCanManager builder, and the request built from
 * it is posted on the bus as a 0xd2 request. The host is then told through
 * OnClickBoundaryWireListener. All setup happens in the ViewHolder constructor, so creating it in
 * onActivityCreated is the only setup step.
 */
package com.ralvivia.miimonitor.fragment.settings.garden;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.customviews.setting.garden.CvSpinWheelGardenWireLength;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

public class FragmentSettingGardenBoundaryWire extends Fragment {
    ViewHolder mVH;

    private OnClickBoundaryWireListener boundaryWireListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_garden_boundary_wire, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The constructor looks up the views, initialises the spin wheel and attaches the
        // listeners, so nothing else is needed here.
        mVH = new ViewHolder();
    }

    /**
     * Not static, so it can call getActivity() and read the fragment's current
     * boundaryWireListener.
     */
    private class ViewHolder {
        private CvSpinWheelGardenWireLength spin;
        private CvButtonEnableD3 btn_ok;
        private Button btn_back;

        ViewHolder() {
            spin = (CvSpinWheelGardenWireLength) getActivity().findViewById(R.id.spin_boundary_wire);
            btn_ok = (CvButtonEnableD3) getActivity().findViewById(R.id.f_sgbw_cv_ok);
            btn_back = (Button) getActivity().findViewById(R.id.btn_back);

            // The spin wheel is initialised before any listener can read its value.
            spin.initialize();

            initListener();
        }

        private void initListener() {
            btn_ok.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
                @Override
                public void onSend() {
                    // The value the wheel shows when OK is pressed is the one written.
                    int value = spin.getValue();
                    MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                    builder.put(MiimoCanPageTable.Garden.area_length, value);
                    builder.save();
                    // This fragment has no bus subscriber, so the outcome of the write is not
                    // observed here.
                    MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
                }
            });

            btn_ok.setOnAfterListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing host listener means OK still sends the value but triggers no
                    // navigation.
                    if (boundaryWireListener != null) {
                        boundaryWireListener.onClickOk();
                    }
                }
            });

            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (boundaryWireListener != null) {
                        boundaryWireListener.onClickBack();
                    }
                }
            });
        }
    }

    public void setOnClickBoundaryWireListener(OnClickBoundaryWireListener listener) {
        boundaryWireListener = listener;
    }

    /**
     * The host implements this to move on after OK or back.
     */
    public interface OnClickBoundaryWireListener {
        void onClickOk();

        void onClickBack();
    }
}
