/*
 * Edits the garden size and writes it to the device. When OK sends, the spin wheel's value is put
 * under Garden.work_area in a MiimoCanManager builder, and the request built from it is posted on
 * the bus as a 0xd2 request. OK and back then notify OnClickGardenSizeListener. The listener
 * starts as a do-nothing object, so the click handlers call it without a null check. The
 * ViewHolder constructor does all view lookup, spin wheel setup and listener wiring.
 */
package com.ralvivia.miimonitor.fragment.settings.garden;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.customviews.setting.garden.CvSpinWheelGardenSize;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

public class FragmentSettingGardenSize extends Fragment {

    private ViewHolder mVH;

    @NonNull
    private OnClickGardenSizeListener gardenSizeListener = new OnClickGardenSizeListener() {
        @Override
        public void onClickOk() {

        }

        @Override
        public void onClickBack() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_garden_size, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ViewHolder constructor performs all of the screen's setup.
        mVH = new ViewHolder();
    }

    /**
     * Not static, so it can call getActivity() and reach gardenSizeListener, which it reads at
     * click time rather than capturing.
     */
    private class ViewHolder {
        private CvSpinWheelGardenSize spin;
        private CvButtonEnableD3 btn_ok;
        private Button btn_back;

        public ViewHolder() {
            spin = (CvSpinWheelGardenSize) getActivity().findViewById(R.id.spin_garden_size);
            btn_ok = (CvButtonEnableD3) getActivity().findViewById(R.id.f_sgs_cv_ok);
            btn_back = (Button) getActivity().findViewById(R.id.btn_back);

            // The spin wheel is initialised before any listener can read its value.
            spin.initialize();

            initListener();
        }

        private void initListener() {
            btn_ok.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
                @Override
                public void onSend() {
                    int value = spin.getValue();
                    MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                    // Same write path as the boundary wire screen, using the work_area key instead
                    // of area_length.
                    builder.put(MiimoCanPageTable.Garden.work_area, value);
                    builder.save();
                    // This fragment has no bus subscriber, so the outcome of the write is not
                    // observed here.
                    MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
                }
            });
            btn_ok.setOnAfterListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No null check is made here, because the field starts as the do-nothing
                    // listener.
                    gardenSizeListener.onClickOk();
                }
            });
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gardenSizeListener.onClickBack();
                }
            });
        }
    }

    /**
     * The listener must not be null, because the click handlers call it without checking and a
     * null would throw NullPointerException on the next click.
     */
    public void setOnClickGardenSizeListener(OnClickGardenSizeListener listener) {
        this.gardenSizeListener = listener;
    }

    public interface OnClickGardenSizeListener {
        void onClickOk();
        void onClickBack();
    }
}
