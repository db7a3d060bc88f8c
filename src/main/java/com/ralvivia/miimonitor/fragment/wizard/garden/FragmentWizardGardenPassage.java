/*
 * Lets the user pick the width of the garden passage. The ViewHolder fills a spinner with widths
 * in inches or centimetres, depending on MyLanguage. It preselects the value stored in
 * MiimoCanPageTable.Garden.setup_wizard_passage_width, which holds tens of centimetres. On OK,
 * getRawData turns the choice back into tens of centimetres. That value is put into a
 * MiimoCanManager.Builder, saved, and posted on MiimoBus as a request0xd2 built from it. The
 * listener's onClickNext runs only if all of this completes without an exception. Back only calls
 * onClickBack.
 */
package com.ralvivia.miimonitor.fragment.wizard.garden;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.common.MyLanguage;
import com.ralvivia.miimonitor.common.MyUnitConverter;
import com.ralvivia.miimonitor.customviews.CvSimpleNotice;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

import java.util.ArrayList;
import java.util.Locale;

public class FragmentWizardGardenPassage extends Fragment {

    private ViewHolder mVH;
    private OnGardenPassageListener gardenPassageListener;

    public interface OnGardenPassageListener {
        public void onClickNext();
        public void onClickBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizerd_garden_passage, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        mVH = new ViewHolder(getActivity());

        if (getActivity() instanceof ActivityManageWizard) {
            ((ActivityManageWizard) getActivity()).setStepImage(R.drawable.img_wizerd_step_3);
        }

        initListener();
    }

    private void initListener() {
        mVH.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                    // getRawData returns tens of centimetres, for example 150 cm becomes 15.
                    builder.put(MiimoCanPageTable.Garden.setup_wizard_passage_width, mVH.getRawData());
                    // The builder is saved before its request is created and posted; the order is
                    // kept as written.
                    builder.save();
                    MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                
                if (gardenPassageListener != null) {
                    gardenPassageListener.onClickNext();
                }
            }
        });

        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gardenPassageListener != null) {
                    gardenPassageListener.onClickBack();
                }
            }
        });
    }

    public void setOnGardenPassageListener(OnGardenPassageListener gardenPassageListener) {
        this.gardenPassageListener = gardenPassageListener;
    }

    private class ViewHolder {
        private Spinner spnPassage;
        private ArrayList<Integer> listSpinValue;
        private Button btn_back;
        private Button btn_ok;
        private CvSimpleNotice cvSimpleNotice;
        /**
         * Centimetre range 100 to 300 in steps of 10 gives 21 entries; inch range 40 to 120 in
         * steps of 10 gives 9.
         */
        private static final int PASSAGE_MIN_CM = 100;
        private static final int PASSAGE_MAX_CM = 300;
        private static final int PASSAGE_STEP_CM = 10;
        private static final int PASSAGE_MIN_INCH = 40;
        private static final int PASSAGE_MAX_INCH = 120;
        private static final int PASSAGE_STEP_INCH = 10;
        
        public ViewHolder(Activity activity) {
            spnPassage = (Spinner) activity.findViewById(R.id.f_wgp_spinner_passage);
            btn_back = (Button) activity.findViewById(R.id.btn_back);
            btn_ok = (Button) activity.findViewById(R.id.btn_ok);
            cvSimpleNotice = (CvSimpleNotice) activity.findViewById(R.id.f_wgp_cv_notice);
            // The notice shows the two label strings on separate lines.
            String txt = activity.getString(R.string.label_what_passage_width) + "\n";
            txt += activity.getString(R.string.label_what_passage_width_ex);
            cvSimpleNotice.setText(txt);

            // getActivity() here is the enclosing fragment's method, reachable because ViewHolder
            // is an inner, non-static class.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner);
            adapter.setDropDownViewResource(R.layout.custom_list_item);
            spnPassage.setAdapter(adapter);

            boolean isUSA = MyLanguage.isUsaMeasureSystem(getActivity());
            int start = isUSA ? PASSAGE_MIN_INCH : PASSAGE_MIN_CM;
            int end = isUSA ? PASSAGE_MAX_INCH : PASSAGE_MAX_CM;
            int size = end - start;
            int divide = isUSA ? PASSAGE_STEP_INCH : PASSAGE_STEP_CM;
            // Entry count is (end - start) / step + 1: centimetres (300-100)/10+1 = 21, giving
            // 100, 110, …, 300; inches (120-40)/10+1 = 9, giving 40, 50, …, 120.
            int _size = size / divide + 1;
            listSpinValue = new ArrayList<Integer>();
            for (int i=0; i<_size; i++) {
                listSpinValue.add(start + i*divide);
            }

            ArrayList<String> listSpinTxt = new ArrayList<String>();
            for (int i : listSpinValue) {
                // Centimetres are shown as metres with one decimal, for example 150 becomes
                // "1.5m"; inches appear as "60in". Locale.US keeps the decimal point a dot.
                listSpinTxt.add(isUSA ? String.format(Locale.US, "%din", i) : String.format(Locale.US, "%.1fm", 0.01 * i));
            }
            adapter.addAll(listSpinTxt);
            // The stored value is in tens of centimetres, so a value of 15 gives 150 cm.
            int passageCm = MiimoCanPageTable.Garden.setup_wizard_passage_width.val * 10;
            int passage = isUSA ? MyUnitConverter.SetupWizardPassage.cmToInch(passageCm) : passageCm;
            // indexOf gives -1 when the converted width is not exactly one of the list entries.
            // This happens, for example, with a stored value outside 10 to 30, or an inch
            // conversion that is not a multiple of 10.
            spnPassage.setSelection(listSpinValue.indexOf(passage));
        }

        /**
         * Inverse of the preselection: it reads the selected list value, converts inches to
         * centimetres if needed, then divides by 10.
         */
        public int getRawData() {
            // getSelectedItemPosition returns -1 when nothing is selected, and get(-1) then
            // throws; the OK handler's catch absorbs this.
            int value = listSpinValue.get(spnPassage.getSelectedItemPosition());
            if (MyLanguage.isUsaMeasureSystem(getActivity())){
                value = MyUnitConverter.SetupWizardPassage.inchToCm(value);
            }
            // Integer division truncates, for example 155 cm becomes 15. Centimetre entries are
            // multiples of 10, so only converted inch values can lose a remainder.
            value /= 10;
            return value;
        }
    }
}
